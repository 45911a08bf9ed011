/*
 * Holds fluent settings for a generated biz-service class. Each setter returns this so calls can
 * be chained, and the generate and override switches come from BaseConfig. The class name is built
 * by placing the table's entity file name between a prefix and a suffix.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.entity.Table;

public class ApiBizConfig extends BaseConfig<ApiBizConfig> {
    private Class<?> superClass;
    private String classPrefix = "";
    private String classSuffix = "BizService";

    public ApiBizConfig setSuperClass(Class<?> superClass) {
        this.superClass = superClass;
        return this;
    }

    public ApiBizConfig setClassPrefix(String classPrefix) {
        this.classPrefix = classPrefix;
        return this;
    }

    public ApiBizConfig setClassSuffix(String classSuffix) {
        this.classSuffix = classSuffix;
        return this;
    }

    /**
     * With the defaults, "" + "User" + "BizService" gives UserBizService.
     */
    public String buildClassName(Table table) {
        return classPrefix + table.getEntityJavaFileName() + classSuffix;
    }

    /**
     * Returns null when no super class was set, so callers must handle its absence.
     */
    public String buildSuperClassName() {
        if (superClass != null) {
            return superClass.getSimpleName();
        }
        return null;
    }

    public Class<?> getSuperClass() {
        return superClass;
    }

    public String getClassPrefix() {
        return classPrefix;
    }

    public String getClassSuffix() {
        return classSuffix;
    }
}
