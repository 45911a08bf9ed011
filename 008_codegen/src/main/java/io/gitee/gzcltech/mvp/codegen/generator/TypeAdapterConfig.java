/*
 * Holds the settings for the type adapter generator: on/off and overwrite switches, the source
 * directory, the package, and the class name prefix and suffix. It is stored in the global custom
 * config under NAME, where TypeAdapterGenerator reads it back. buildPackageName and buildClassName
 * combine these settings with the package config or table to give the package and class name of
 * the generated file. Setters return this so settings can be chained.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.entity.Table;

/**
 *
 * TypeAdapter 配置
 *
 */
public class TypeAdapterConfig {

    /**
     * Custom config key; its "__" prefix keeps NewMapperXmlGenerator from passing this object to
     * the mapper XML template.
     */
    public static final String NAME = "__type_adapter";

    /**
     * 是否生成
     */
    private boolean generateEnable;
    /**
     * 是否覆盖
     */
    private boolean overwriteEnable;

    /**
     * TypeAdapter 源码目录
     */
    private String sourceDir;

    /**
     * TypeAdapter 所在包名
     */
    private String packageName;

    /**
     * 类名前缀
     */
    private String classPrefix = "";

    /**
     * 类名后缀
     */
    private String classSuffix = "TypeAdapter";

    /**
     * Default parts for the aggregate class name, prefix "All" and an empty suffix; this class
     * only stores and returns them.
     */
    private String allClassPrefix = "All";

    private String allClassSuffix = "";

    public TypeAdapterConfig() {
    }

    /**
     * An explicit packageName wins; when it is null ".gson" is appended to the base package, so
     * base "com.demo" yields "com.demo.gson".
     */
    public String buildPackageName(PackageConfig packageConfig) {
        if (this.packageName != null) {
            return this.packageName;
        }
        return packageConfig.getBasePackage() + ".gson";
    }

    /**
     * Joins prefix, entity Java file name and suffix; with the defaults an entity file name "User"
     * gives "UserTypeAdapter".
     */
    public String buildClassName(Table table) {
        //gen entity class name
        String entityJavaFileName = table.getEntityJavaFileName();
        return getClassPrefix() + entityJavaFileName + getClassSuffix();
    }

    /**
     * generateEnable starts false, so nothing is generated until setGenerateEnable(true) is
     * called.
     */
    public boolean isGenerateEnable() {
        return generateEnable;
    }

    public boolean isOverwriteEnable() {
        return overwriteEnable;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassPrefix() {
        return classPrefix;
    }

    public String getClassSuffix() {
        return classSuffix;
    }

    public String getAllClassPrefix() {
        return allClassPrefix;
    }

    public String getAllClassSuffix() {
        return allClassSuffix;
    }

    public TypeAdapterConfig setGenerateEnable(boolean generateEnable) {
        this.generateEnable = generateEnable;
        return this;
    }

    public TypeAdapterConfig setOverwriteEnable(boolean overwriteEnable) {
        this.overwriteEnable = overwriteEnable;
        return this;
    }

    public TypeAdapterConfig setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
        return this;
    }

    public TypeAdapterConfig setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public TypeAdapterConfig setClassPrefix(String classPrefix) {
        this.classPrefix = classPrefix;
        return this;
    }

    public TypeAdapterConfig setClassSuffix(String classSuffix) {
        this.classSuffix = classSuffix;
        return this;
    }

    public TypeAdapterConfig setAllClassPrefix(String allClassPrefix) {
        this.allClassPrefix = allClassPrefix;
        return this;
    }

    public TypeAdapterConfig setAllClassSuffix(String allClassSuffix) {
        this.allClassSuffix = allClassSuffix;
        return this;
    }
}
