/*
 * Base for generators plugged into the MyBatis-Flex code generator. generate fetches the extended
 * configuration stored under the custom key "ext", hands it to the subclass's generate0, and then
 * marks this instance as having run. Subclasses read that flag to write shared, table-independent
 * classes only while handling their first table.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;

abstract class AbstractGenerator implements IGenerator {

    private String templatePath;

    /**
     * Stays false until a generate0 call on this instance has returned, which separates the first
     * table from later ones.
     */
    protected volatile boolean executed;

    public AbstractGenerator(String templatePath) {
        this.templatePath = templatePath;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    protected String buildSwagger(EntityConfig config) {
        if (config.isWithSwagger() && config.getSwaggerVersion() != null) {
            return config.getSwaggerVersion().getName();
        }
        return "UNKNOWN";
    }

    @Override
    public void generate(Table table, GlobalConfig globalConfig) {
        // A missing "ext" entry skips the table and leaves executed false. A value of any other
        // type fails the cast.
        ExtGlobalConfig extGlobalConfig = (ExtGlobalConfig) globalConfig.getCustomConfig("ext");
        if (extGlobalConfig == null) {
            return;
        }
        generate0(table, extGlobalConfig);
        executed = true;
    }


    protected abstract void generate0(Table table, ExtGlobalConfig extGlobalConfig);
}
