/*
 * Fluent settings for a generated infrastructure service: a source directory, a class name prefix
 * and suffix, and an optional super class. The generate and override switches are inherited from
 * BaseConfig. Every setter returns this, so calls chain.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.entity.Table;

public class ApiInfraConfig extends BaseConfig<ApiInfraConfig> {
    /**
     * Has no default and stays null until setSourceDir is called.
     */
    private String sourceDir;
    private String classPrefix = "";
    private String classSuffix = "InfraService";
    private Class<?> superClass;

    public ApiInfraConfig setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
        return this;
    }

    public ApiInfraConfig setClassPrefix(String classPrefix) {
        this.classPrefix = classPrefix;
        return this;
    }

    public ApiInfraConfig setClassSuffix(String classSuffix) {
        this.classSuffix = classSuffix;
        return this;
    }

    public ApiInfraConfig setSuperClass(Class<?> superClass) {
        this.superClass = superClass;
        return this;
    }

    /**
     * Goes through the getters, so with the defaults entity User becomes UserInfraService.
     */
    public String buildClassName(Table table) {
        return getClassPrefix() + table.getEntityJavaFileName() + getClassSuffix();
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public String getClassPrefix() {
        return classPrefix;
    }

    public String getClassSuffix() {
        return classSuffix;
    }

    public Class<?> getSuperClass() {
        return superClass;
    }
}
