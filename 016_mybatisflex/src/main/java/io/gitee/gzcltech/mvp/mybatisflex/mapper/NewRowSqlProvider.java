/*
 * Builds the SQL for NewRowMapper.updateEntitySelective. It reads the entity from the $$entity
 * parameter, which must match the mapper's @Param name. It then asks the MyBatis-Flex dialect for
 * an UPDATE whose true flag requests the selective form, and writes the matching bind values back
 * into the same map under $$sql_args.
 */
package io.gitee.gzcltech.mvp.mybatisflex.mapper;

import com.mybatisflex.core.dialect.DialectFactory;
import com.mybatisflex.core.exception.FlexAssert;
import com.mybatisflex.core.table.TableInfo;
import com.mybatisflex.core.table.TableInfoFactory;
import com.mybatisflex.core.util.ArrayUtil;
import com.mybatisflex.core.util.ClassUtil;

import java.util.Map;

/**
 * 升级base mapper处理空值对update选项
 * <p>Mybatis-Flex：https://gitee.com/mybatis-flex/mybatis-flex
 *
 *
 */
public class NewRowSqlProvider {

    public static String updateEntitySelective(Map params) {
        Object entity = getEntity(params);
        FlexAssert.notNull(entity, "entity can not be null");
        TableInfo tableInfo = TableInfoFactory.ofEntityClass(ClassUtil.getUsefulClass(entity.getClass()));
        // The update listener runs before the SQL and arguments are built, so fields it sets are
        // included.
        tableInfo.invokeOnUpdateListener(entity);
        String sql = DialectFactory.getDialect().forUpdateEntity(tableInfo, entity, true);
        Object[] updateValues = tableInfo.buildUpdateSqlArgs(entity, true, false);
        Object[] primaryValues = tableInfo.buildPkSqlArgs(entity);
        Object[] tenantIdArgs = tableInfo.buildTenantIdArgs();
        FlexAssert.assertAreNotNull(primaryValues, "The value of primary key must not be null, entity[%s]", entity);
        // Argument order must follow the placeholder order in the SQL: SET values first, then
        // primary keys, then tenant ids.
        setSqlArgs(params, ArrayUtil.concat(updateValues, primaryValues, tenantIdArgs));
        return sql;
    }

    private static Object getEntity(Map params) {
        return params.get("$$entity");
    }

    private static void setSqlArgs(Map params, Object[] args) {
        params.put("$$sql_args", args);
    }

}
