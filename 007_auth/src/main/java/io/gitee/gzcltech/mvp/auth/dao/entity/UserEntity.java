/*
 * Maps one row of tb_uc_user to a MyBatis-Flex entity with a database-generated integer key and
 * five string columns, plus whatever EntityCommon adds. toString includes the superclass text and
 * every field except loginPassword.
 */
package io.gitee.gzcltech.mvp.auth.dao.entity;

import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;

/**
 * 用户信息 实体类。
 *
 */
@Table(value = "tb_uc_user")
public class UserEntity extends EntityCommon {
    /**
     * KeyType.Auto leaves the key to the database, so the field stays null on a new entity until
     * it is set.
     */
    @Id(keyType = KeyType.Auto)
    private Integer id;

    @Column("name")
    private String name;

    @Column("org_path")
    private String orgPath;

    @Column("tenant_id")
    private String tenantId;

    @Column("login_name")
    private String loginName;

    /**
     * Holds the column value as read or written; this class neither encodes nor compares it.
     */
    @Column("login_password")
    private String loginPassword;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getOrgPath() {
        return orgPath;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getLoginPassword() {
        return loginPassword;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrgPath(String orgPath) {
        this.orgPath = orgPath;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setLoginPassword(String loginPassword) {
        this.loginPassword = loginPassword;
    }

    @Override
    public String toString() {
        // loginPassword is not part of this string, so logging an entity does not print that
        // column.
        return "UserEntity(super=" + super.toString() + ", id=" + this.getId() + ", name=" + this.getName() + ", orgPath=" + this.getOrgPath() + ", tenantId=" + this.getTenantId() + ", loginName=" + this.getLoginName() + ")";
    }
}
