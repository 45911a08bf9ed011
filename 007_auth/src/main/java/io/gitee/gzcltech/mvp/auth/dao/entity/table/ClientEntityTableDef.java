/*
 * Describes tb_uc_client for MyBatis-Flex query building. The static CLIENT_ENTITY instance offers
 * one QueryColumn per column, each bound to itself, plus ALL_COLUMNS for * and DEFAULT_COLUMNS
 * listing all thirteen named columns. Calling as returns a separate aliased def, cached per alias,
 * whose columns are bound to that aliased def.
 */
package io.gitee.gzcltech.mvp.auth.dao.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

/**
 * 客户端信息 表定义层。
 *
 */
public class ClientEntityTableDef extends TableDef {

    /**
     * 客户端信息
     */
    public static final ClientEntityTableDef CLIENT_ENTITY = new ClientEntityTableDef();


    public final QueryColumn ID = new QueryColumn(this, "id");

    public final QueryColumn OPENID = new QueryColumn(this, "openid");

    public final QueryColumn SCOPES = new QueryColumn(this, "scopes");

    public final QueryColumn SECRET = new QueryColumn(this, "secret");

    public final QueryColumn ALLOW_URL = new QueryColumn(this, "allow_url");

    public final QueryColumn CREATED_BYID = new QueryColumn(this, "created_byid");

    public final QueryColumn CREATED_DATE = new QueryColumn(this, "created_date");

    public final QueryColumn DELETED_BYID = new QueryColumn(this, "deleted_byid");

    public final QueryColumn DELETED_DATE = new QueryColumn(this, "deleted_date");

    public final QueryColumn DELETED_FLAG = new QueryColumn(this, "deleted_flag");

    public final QueryColumn UPDATED_BYID = new QueryColumn(this, "updated_byid");

    public final QueryColumn UPDATED_DATE = new QueryColumn(this, "updated_date");

    /**
     * Instance fields initialize in declaration order, so every named column must stay above
     * DEFAULT_COLUMNS; moving one below it would leave a null in that array.
     */
    public final QueryColumn SCOPE_TIMEOUT = new QueryColumn(this, "scope_timeout");

    /**
     * 所有字段。
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * 默认字段。
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, OPENID, SCOPES, SECRET, ALLOW_URL, CREATED_BYID, CREATED_DATE, DELETED_BYID, DELETED_DATE, DELETED_FLAG, UPDATED_BYID, UPDATED_DATE, SCOPE_TIMEOUT};

    /**
     * Builds the unaliased def with an empty schema; CLIENT_ENTITY is made this way.
     */
    public ClientEntityTableDef() {
        super("", "tb_uc_client");
    }

    private ClientEntityTableDef(String schema, String name, String alisa) {
        super(schema, name, alisa);
    }

    /**
     * 使用别名。
     *
     * @param alias 别名
     * @return 带上别名的 ClientEntityTableDef
     */
    @Override
    public ClientEntityTableDef as(String alias) {
        // The key joins the schema-qualified table name and the alias, so calling as("c") twice
        // hands back the def cached for that key instead of building a new one.
        String key = getNameWithSchema() + "." + alias;
        return getCache(key, k -> new ClientEntityTableDef("", "tb_uc_client", alias));
    }

}
