/*
 * Describes tb_uc_user for MyBatis-Flex queries. USER_ENTITY is the shared unaliased instance, and
 * each of its thirteen named QueryColumns, from id and login_name to tenant_id and org_path, is
 * bound to it. As in the other defs, as() gives cached aliased copies.
 */
package io.gitee.gzcltech.mvp.auth.dao.entity.table;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.table.TableDef;

/**
 * 用户信息 表定义层。
 *
 */
public class UserEntityTableDef extends TableDef {

    /**
     * 用户信息
     */
    public static final UserEntityTableDef USER_ENTITY = new UserEntityTableDef();


    public final QueryColumn ID = new QueryColumn(this, "id");

    public final QueryColumn NAME = new QueryColumn(this, "name");

    public final QueryColumn ORG_PATH = new QueryColumn(this, "org_path");

    public final QueryColumn TENANT_ID = new QueryColumn(this, "tenant_id");

    public final QueryColumn LOGIN_NAME = new QueryColumn(this, "login_name");

    public final QueryColumn CREATED_BYID = new QueryColumn(this, "created_byid");

    public final QueryColumn CREATED_DATE = new QueryColumn(this, "created_date");

    public final QueryColumn DELETED_BYID = new QueryColumn(this, "deleted_byid");

    public final QueryColumn DELETED_DATE = new QueryColumn(this, "deleted_date");

    public final QueryColumn DELETED_FLAG = new QueryColumn(this, "deleted_flag");

    public final QueryColumn UPDATED_BYID = new QueryColumn(this, "updated_byid");

    public final QueryColumn UPDATED_DATE = new QueryColumn(this, "updated_date");

    /**
     * Also part of DEFAULT_COLUMNS, so a query that selects the default columns reads
     * login_password along with the rest.
     */
    public final QueryColumn LOGIN_PASSWORD = new QueryColumn(this, "login_password");

    /**
     * 所有字段。
     */
    public final QueryColumn ALL_COLUMNS = new QueryColumn(this, "*");

    /**
     * 默认字段。
     */
    public final QueryColumn[] DEFAULT_COLUMNS = new QueryColumn[]{ID, NAME, ORG_PATH, TENANT_ID, LOGIN_NAME, CREATED_BYID, CREATED_DATE, DELETED_BYID, DELETED_DATE, DELETED_FLAG, UPDATED_BYID, UPDATED_DATE, LOGIN_PASSWORD};

    /**
     * Unaliased def with an empty schema, the form that USER_ENTITY holds.
     */
    public UserEntityTableDef() {
        super("", "tb_uc_user");
    }

    private UserEntityTableDef(String schema, String name, String alisa) {
        super(schema, name, alisa);
    }

    /**
     * 使用别名。
     *
     * @param alias 别名
     * @return 带上别名的 UserEntityTableDef
     */
    @Override
    public UserEntityTableDef as(String alias) {
        // Aliased defs are cached by table name plus alias, so each alias yields one shared
        // UserEntityTableDef whose columns are bound to it.
        String key = getNameWithSchema() + "." + alias;
        return getCache(key, k -> new UserEntityTableDef("", "tb_uc_user", alias));
    }

}
