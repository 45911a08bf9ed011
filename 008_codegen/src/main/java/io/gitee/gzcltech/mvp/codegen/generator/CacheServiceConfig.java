/*
 * Holds the options for generating a per-table cache service class. CacheServiceGenerator and
 * JavaFileEnum.CACHE_SERVICE both fetch it from GlobalConfig under NAME. Setters return this so
 * configuration can be chained. buildPackageName and buildClassName derive the target package and
 * class name, falling back to defaults when no package name is set.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.codegen.enums.CacheStrategyEnum;

import java.util.List;

/**
 * 基础设施层Cache服务配置
 */
public class CacheServiceConfig {
    /**
     * Key under which an instance must be registered as a GlobalConfig custom config. The
     * generator skips generation when nothing is found under it, while JavaFileEnum dereferences
     * the lookup directly.
     */
    public static final String NAME = "__cacheService";
    // 是否生成CacheService
    private boolean generateEnable;
    // 是否覆盖原来的文件
    private boolean overwriteEnable;
    // CacheService存放的源码目录
    private String sourceDir;
    // 自定义包名字
    private String packageName;
    // 前缀
    private String classPrefix = "";
    // 后缀
    private String classSuffix = "CacheService";
    // 指定需要生成缓存Service的表名，为空时不生成
    private List<String> cacheTables;
    // 是否启用Spring注解
    private Boolean springEnabled = true;
    // 缓存策略
    private CacheStrategyEnum cacheStrategy = CacheStrategyEnum.DB_FIRST;

    /**
     * Only a null packageName triggers the default, so an empty string set by the caller is
     * returned as is. Example: base package "a.b" with no package name gives "a.b.cache.service".
     */
    public String buildPackageName(PackageConfig packageConfig) {
        if (packageName != null) {
            return packageName;
        }
        String basePackage = packageConfig.getBasePackage();
        return basePackage + ".cache.service";
    }

    /**
     * The name is prefix, then the table's entity file name, then suffix. With the defaults "" and
     * "CacheService", entity "User" becomes "UserCacheService". JavaFileEnum appends ".java" to
     * this name for the file path.
     */
    public String buildClassName(Table table) {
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

    /**
     * When this list is null or empty, the generator returns without writing anything for any
     * table.
     */
    public List<String> getCacheTables() {
        return cacheTables;
    }

    /**
     * May be null. The generator turns null into false before passing it to the template.
     */
    public Boolean getSpringEnabled() {
        return springEnabled;
    }

    /**
     * The enum constant's name() string is what reaches the template, "DB_FIRST" by default.
     */
    public CacheStrategyEnum getCacheStrategy() {
        return cacheStrategy;
    }

    public CacheServiceConfig setGenerateEnable(boolean generateEnable) {
        this.generateEnable = generateEnable;
        return this;
    }

    public CacheServiceConfig setOverwriteEnable(boolean overwriteEnable) {
        this.overwriteEnable = overwriteEnable;
        return this;
    }

    public CacheServiceConfig setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
        return this;
    }

    public CacheServiceConfig setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public CacheServiceConfig setClassPrefix(String classPrefix) {
        this.classPrefix = classPrefix;
        return this;
    }

    public CacheServiceConfig setClassSuffix(String classSuffix) {
        this.classSuffix = classSuffix;
        return this;
    }

    public CacheServiceConfig setCacheTables(List<String> cacheTables) {
        this.cacheTables = cacheTables;
        return this;
    }

    public CacheServiceConfig setSpringEnabled(Boolean springEnabled) {
        this.springEnabled = springEnabled;
        return this;
    }

    public CacheServiceConfig setCacheStrategy(CacheStrategyEnum cacheStrategy) {
        this.cacheStrategy = cacheStrategy;
        return this;
    }
}
