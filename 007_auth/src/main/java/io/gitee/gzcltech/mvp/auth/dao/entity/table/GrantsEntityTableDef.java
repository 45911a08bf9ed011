/*
 * Describes tb_uc_grants for MyBatis-Flex queries in the same shape as the client def.
 * GRANTS_ENTITY is the shared unaliased instance, each QueryColumn is bound to the def that owns
 * it, and DEFAULT_COLUMNS lists all twelve named columns.
 */
package io.gitee.gzcltech.mvp.auth.dao.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

/**
 * 应用授权 表定义层。
 *
 */
public class GrantsEntityTableDef extends TableDef {

    /**
     * 应用授权
     */
    public static final GrantsEntityTableDef GRANTS_ENTITY = new GrantsEntityTableDef();


    public final QueryColumn ID = new QueryColumn(this, "id");

    public final QueryColumn SCOPE = new QueryColumn(this, "scope");

    public final QueryColumn USER_ID = new QueryColumn(this, "user_id");

    public final QueryColumn CLIENT_ID = new QueryColumn(this, "client_id");

    public final QueryColumn CREATED_BYID = new QueryColumn(this, "created_byid");

    public final QueryColumn CREATED_DATE = new QueryColumn(this, "created_date");

    public final QueryColumn DELETED_BYID = new QueryColumn(this, "deleted_byid");

    public final QueryColumn DELETED_DATE = new QueryColumn(this, "deleted_date");

    public final QueryColumn DELETED_FLAG = new QueryColumn(this, "deleted_flag");

    public final QueryColumn EXPIRED_DATE = new QueryColumn(this, "expired_date");

    public final QueryColumn UPDATED_BYID = new QueryColumn(this, "updated_byid");

    /**
     * Last named column; DEFAULT_COLUMNS below reads these fields while it is being built, so new
     * columns belong above it.
     */
    public final QueryColumn UPDATED_DATE = new QueryColumn(this, "updated_date");

    /**
     * 所有字段。
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * 默认字段。
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, SCOPE, USER_ID, CLIENT_ID, CREATED_BYID, CREATED_DATE, DELETED_BYID, DELETED_DATE, DELETED_FLAG, EXPIRED_DATE, UPDATED_BYID, UPDATED_DATE};

    public GrantsEntityTableDef() {
        super("", "tb_uc_grants");
    }

    /**
     * Only as() uses this constructor; the public one leaves the alias unset.
     */
    private GrantsEntityTableDef(String schema, String name, String alisa) {
        super(schema, name, alisa);
    }

    /**
     * 使用别名。
     *
     * @param alias 别名
     * @return 带上别名的 GrantsEntityTableDef
     */
    @Override
    public GrantsEntityTableDef as(String alias) {
        String key = getNameWithSchema() + "." + alias;
        // The factory runs only for an alias key that is not cached yet. It hardcodes the empty
        // schema and the table name instead of reading them from this def.
        return getCache(key, k -> new GrantsEntityTableDef("", "tb_uc_grants", alias));
    }

}
