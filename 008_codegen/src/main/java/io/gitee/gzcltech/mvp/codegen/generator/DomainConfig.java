/*
 * Holds the options for generating a per-table domain class. DomainGenerator and
 * JavaFileEnum.DOMAIN fetch it from GlobalConfig under NAME. Setters return this for chaining, and
 * the two build methods derive package and class name from defaults.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.entity.Table;

public class DomainConfig {
    /**
     * Key for registering this object as a GlobalConfig custom config. DomainGenerator skips
     * generation when nothing is registered under it.
     */
    public static final String NAME = "__domain";

    // 是否生成Domain
    private boolean generateEnable;

    // 是否覆盖原来的文件
    private boolean overwriteEnable;

    // Domain存放的源码目录
    private String sourceDir;

    // 自定义包名字
    private String packageName;

    // 前缀
    private String classPrefix = "";

    // 后缀
    private String classSuffix = "Domain";

    /**
     * Only null triggers the default, so an explicitly set empty string is kept. Example: base
     * package "a.b" gives "a.b.domains".
     */
    public String buildPackageName(PackageConfig packageConfig) {
        if (packageName != null) {
            return packageName;
        }
        String basePackage = packageConfig.getBasePackage();
        return basePackage + ".domains";
    }


    /**
     * Prefix plus entity file name plus suffix. With the defaults, entity "User" becomes
     * "UserDomain".
     */
    public String buildClassName(Table table) {
        String entityJavaFileName = table.getEntityJavaFileName();
        return getClassPrefix() + entityJavaFileName + getClassSuffix();
    }

    /**
     * When false, DomainGenerator returns before building a handler.
     */
    public boolean isGenerateEnable() {
        return generateEnable;
    }

    public boolean isOverwriteEnable() {
        return overwriteEnable;
    }

    /**
     * A null or blank value makes JavaFileEnum fall back to the package config's source directory.
     */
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

    public DomainConfig setGenerateEnable(boolean generateEnable) {
        this.generateEnable = generateEnable;
        return this;
    }

    public DomainConfig setOverwriteEnable(boolean overwriteEnable) {
        this.overwriteEnable = overwriteEnable;
        return this;
    }

    public DomainConfig setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
        return this;
    }

    public DomainConfig setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public DomainConfig setClassPrefix(String classPrefix) {
        this.classPrefix = classPrefix;
        return this;
    }

    public DomainConfig setClassSuffix(String classSuffix) {
        this.classSuffix = classSuffix;
        return this;
    }
}
