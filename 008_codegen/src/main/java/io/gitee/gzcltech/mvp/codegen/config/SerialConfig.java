/*
 * Supplies the class-name rule for serial classes, taking the entity name from a mybatis-flex
 * Table.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.entity.Table;

public class SerialConfig extends BaseConfig<SerialConfig> {

    /**
     * {EntityJavaFileName}Serial
     *
     * @param table 表信息
     * @return 类名
     */
    public String buildClassName(Table table) {
        return table.getEntityJavaFileName() + "Serial";
    }

}
