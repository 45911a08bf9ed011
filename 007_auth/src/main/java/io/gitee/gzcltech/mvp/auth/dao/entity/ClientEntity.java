/*
 * Maps one row of tb_uc_client for MyBatis-Flex. Each field is bound to its column by @Column, and
 * the audit and soft-delete columns come from EntityCommon. ClientEntityTableDef lists the same
 * column names for building queries against this table.
 */
package io.gitee.gzcltech.mvp.auth.dao.entity;

import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;

/**
 * 客户端信息 实体类。
 *
 */
@Table(value = "tb_uc_client")
public class ClientEntity extends EntityCommon {
    /**
     * Generated by the database (KeyType.Auto), so a new object can be inserted with a null id.
     */
    @Id(keyType = KeyType.Auto)
    private Integer id;

    @Column("openid")
    private String openid;

    @Column("secret")
    private String secret;

    @Column("allow_url")
    private String allowUrl;

    @Column("scopes")
    private String scopes;

    /**
     * Boxed, so a row without a value reads as null rather than 0.
     */
    @Column("scope_timeout")
    private Integer scopeTimeout;

    public Integer getId() {
        return id;
    }

    public String getOpenid() {
        return openid;
    }

    public String getSecret() {
        return secret;
    }

    public String getAllowUrl() {
        return allowUrl;
    }

    public String getScopes() {
        return scopes;
    }

    public Integer getScopeTimeout() {
        return scopeTimeout;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setAllowUrl(String allowUrl) {
        this.allowUrl = allowUrl;
    }

    public void setScopes(String scopes) {
        this.scopes = scopes;
    }

    public void setScopeTimeout(Integer scopeTimeout) {
        this.scopeTimeout = scopeTimeout;
    }

    @Override
    public String toString() {
        // Nests EntityCommon's own toString inside super=(...), so the audit columns print before
        // this class's fields.
        return "ClientEntity(super=" + super.toString() + ", id=" + this.getId() + ", openid=" + this.getOpenid() + ", secret=" + this.getSecret() + ", allowUrl=" + this.getAllowUrl() + ", scopes=" + this.getScopes() + ", scopeTimeout=" + this.getScopeTimeout() + ")";
    }
}
