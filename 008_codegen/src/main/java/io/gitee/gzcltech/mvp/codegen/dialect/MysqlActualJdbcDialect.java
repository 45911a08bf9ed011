/*
 * Builds the MySQL column query for the dialect above.
 */
package io.gitee.gzcltech.mvp.codegen.dialect;

import com.mybatisflex.core.util.StringUtil;

/**
 * MySQL 下属性名直接取字段名（首字母小写）的方言
 */
public class MysqlActualJdbcDialect extends DefaultActualJdbcDialect {

    @Override
    protected String forBuildColumnsSql(String schema, String tableName) {
        // E.g. schema "test" and table "cg_order" give SELECT * FROM `test`.`cg_order` WHERE 1 =
        // 2, which returns no rows but full column metadata; without a schema only the table is
        // quoted.
        return "SELECT * FROM `" + (StringUtil.hasText(schema) ? schema + "`.`" : "") + tableName + "` WHERE 1 = 2";
    }
}
