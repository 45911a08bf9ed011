/*
 * Shared audit columns recording who created, updated and deleted a row and when, plus a deleted
 * flag. Each field maps to a snake_case column through MyBatis-Flex @Column, and any subclass
 * inherits these mappings.
 */
package io.gitee.gzcltech.mvp.models.entity;

import com.mybatisflex.annotation.Column;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.Date;

@ToString
public class EntityBase  {
    @Column(value = "created_byid")
    @Getter
    @Setter
    private String createdByid;
    @Column(value = "created_date")
    @Getter
    @Setter
    private Date createdDate;
    @Column(value = "updated_byid")
    @Getter
    @Setter
    private String updatedByid;
    @Column(value = "updated_date")
    @Getter
    @Setter
    private Date updatedDate;
    @Column(value = "deleted_byid")
    @Getter
    @Setter
    private String deletedByid;
    @Column(value = "deleted_date")
    @Getter
    @Setter
    private Date deletedDate;
    /**
     * A Boolean wrapper, so null stays distinct from false and readers must allow for it.
     */
    @Column(value = "deleted_flag")
    @Getter
    @Setter
    private Boolean deletedFlag;



}
