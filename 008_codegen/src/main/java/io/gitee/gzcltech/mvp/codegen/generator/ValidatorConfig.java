/*
 * Holds the settings for the validator generator: switches, source directory, package, class name
 * prefix and suffix, and a date pattern. It lives in the global custom config under NAME and is
 * read back by ValidatorGenerator, which passes the date pattern to the template. buildPackageName
 * and buildClassName derive the package and class name. Setters return this for chaining.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.entity.Table;

/**
 *
 * Validator 配置
 *
 */
public class ValidatorConfig {

    /**
     * Custom config key; the "__" prefix keeps NewMapperXmlGenerator from copying this object into
     * the mapper XML template parameters.
     */
    public static final String NAME = "__validator";

    /**
     * 是否生成 Validator
     */
    private boolean generateEnable;
    /**
     * 是否覆盖 Validator
     */
    private boolean overwriteEnable;

    /**
     * Validator 源码目录
     */
    private String sourceDir;

    /**
     * Validator 所在包名
     */
    private String packageName;

    /**
     * Validator 类名前缀
     */
    private String classPrefix = "";

    /**
     * Validator 类名后缀
     */
    private String classSuffix = "Validator";

    /**
     * Date-time pattern handed to the validator template as dateFormatter; this class neither
     * parses nor checks it.
     */
    private String dateFormatter = "yyyy-MM-dd HH:mm:ss";

    public ValidatorConfig() {
    }

    /**
     * Returns packageName when set; otherwise ".validators" is appended to the base package, so
     * "com.demo" becomes "com.demo.validators".
     */
    public String buildPackageName(PackageConfig packageConfig) {
        if (this.packageName != null) {
            return this.packageName;
        }
        return packageConfig.getBasePackage() + ".validators";
    }

    /**
     * Prefix, entity Java file name and suffix are concatenated; the defaults turn "User" into
     * "UserValidator".
     */
    public String buildClassName(Table table) {
        //gen entity class name
        String entityJavaFileName = table.getEntityJavaFileName();
        return getClassPrefix() + entityJavaFileName + getClassSuffix();
    }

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

    public String getDateFormatter() {
        return dateFormatter;
    }

    public ValidatorConfig setGenerateEnable(boolean generateEnable) {
        this.generateEnable = generateEnable;
        return this;
    }

    public ValidatorConfig setOverwriteEnable(boolean overwriteEnable) {
        this.overwriteEnable = overwriteEnable;
        return this;
    }

    public ValidatorConfig setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
        return this;
    }

    public ValidatorConfig setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public ValidatorConfig setClassPrefix(String classPrefix) {
        this.classPrefix = classPrefix;
        return this;
    }

    public ValidatorConfig setClassSuffix(String classSuffix) {
        this.classSuffix = classSuffix;
        return this;
    }

    public ValidatorConfig setDateFormatter(String dateFormatter) {
        this.dateFormatter = dateFormatter;
        return this;
    }
}
