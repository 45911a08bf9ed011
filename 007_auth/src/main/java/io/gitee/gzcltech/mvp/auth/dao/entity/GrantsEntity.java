/*
 * Maps one row of tb_uc_grants. A grant ties a client and a user, by their integer ids, to a scope
 * string and an expiry date, with audit columns inherited from EntityCommon. GrantsEntityTableDef
 * gives the matching query columns.
 */
package io.gitee.gzcltech.mvp.auth.dao.entity;

import com.mybatisflex.annotation.Column;
import com.mybatisflex.annotation.Id;
import com.mybatisflex.annotation.KeyType;
import com.mybatisflex.annotation.Table;

import java.util.Date;

/**
 * 应用授权 实体类。
 *
 */
@Table(value = "tb_uc_grants")
public class GrantsEntity extends EntityCommon{
    /**
     * Long, unlike the Integer client id; the database assigns it on insert.
     */
    @Id(keyType = KeyType.Auto)
    private Long id;

    /**
     * Same type as ClientEntity.id; this class holds only the number and enforces no link between
     * the rows.
     */
    @Column("client_id")
    private Integer clientId;

    @Column("user_id")
    private Integer userId;

    @Column("scope")
    private String scope;

    /**
     * Stored as given; nothing here compares it with the current time.
     */
    @Column("expired_date")
    private Date expiredDate;

    public Long getId() {
        return id;
    }

    public Integer getClientId() {
        return clientId;
    }

    public Integer getUserId() {
        return userId;
    }

    public String getScope() {
        return scope;
    }

    public Date getExpiredDate() {
        return expiredDate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setExpiredDate(Date expiredDate) {
        this.expiredDate = expiredDate;
    }

    @Override
    public String toString() {
        return "GrantsEntity(super=" + super.toString() + ", id=" + this.getId() + ", clientId=" + this.getClientId() + ", userId=" + this.getUserId() + ", scope=" + this.getScope() + ", expiredDate=" + this.getExpiredDate() + ")";
    }
}
