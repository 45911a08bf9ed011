/*
 * Base class whose seven fields map the shared audit columns, recording who acted and when for
 * create, update and delete, plus a soft-delete flag. ClientEntity and GrantsEntity inherit them,
 * and each TableDef repeats these column names. Every field is a reference type, so a column left
 * empty reads as null.
 */
package io.gitee.gzcltech.mvp.auth.dao.entity;

import com.mybatisflex.annotation.Column;

import java.util.Date;

public class EntityCommon {
    @Column("created_byid")
    private String createdByid;

    @Column("created_date")
    private Date createdDate;

    @Column("updated_byid")
    private String updatedByid;

    @Column("updated_date")
    private Date updatedDate;

    @Column("deleted_byid")
    private String deletedByid;

    @Column("deleted_date")
    private Date deletedDate;

    /**
     * Boxed, so a row may hold null as well as true or false; nothing in this class sets or checks
     * it.
     */
    @Column("deleted_flag")
    private Boolean deletedFlag;

    public String getCreatedByid() {
        return createdByid;
    }

    /**
     * Returns the stored Date itself, not a copy, so a caller that changes it also changes the
     * entity; the other Date getters behave the same way.
     */
    public Date getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedByid() {
        return updatedByid;
    }

    public Date getUpdatedDate() {
        return updatedDate;
    }

    public String getDeletedByid() {
        return deletedByid;
    }

    public Date getDeletedDate() {
        return deletedDate;
    }

    public Boolean getDeletedFlag() {
        return deletedFlag;
    }

    public void setCreatedByid(String createdByid) {
        this.createdByid = createdByid;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public void setUpdatedByid(String updatedByid) {
        this.updatedByid = updatedByid;
    }

    public void setUpdatedDate(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setDeletedByid(String deletedByid) {
        this.deletedByid = deletedByid;
    }

    public void setDeletedDate(Date deletedDate) {
        this.deletedDate = deletedDate;
    }

    public void setDeletedFlag(Boolean deletedFlag) {
        this.deletedFlag = deletedFlag;
    }

    @Override
    public String toString() {
        // Subclass toString methods embed this text inside super=(...).
        return "EntityCommon(createdByid=" + this.getCreatedByid() + ", createdDate=" + this.getCreatedDate() + ", updatedByid=" + this.getUpdatedByid() + ", updatedDate=" + this.getUpdatedDate() + ", deletedByid=" + this.getDeletedByid() + ", deletedDate=" + this.getDeletedDate() + ", deletedFlag=" + this.getDeletedFlag() + ")";
    }
}
