/*
 * Holds the settings used to name the infrastructure implementation classes generated for a table,
 * with fluent setters that return this so calls can be chained. The build methods put the
 * configured prefix in front of the table's entity Java file name and add a suffix after it. Only
 * buildClassName uses classSuffix; the converter and cache names use fixed suffixes.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.entity.Table;
import lombok.Getter;

@Getter
public class InfraConfig extends BaseConfig<InfraConfig> {

    private String sourceDir;
    /**
     * 实现类类名前缀
     */
    private String classPrefix = "";

    /**
     * 实现类类名后缀
     */
    private String classSuffix = "InfraServiceImpl";

    /**
     * 实现类父类
     */
    private Class<?> superClass;

    /**
     * 是否生成实现类 Example 查询对象缓存
     */
    private boolean cacheExample = false;

    private String deletedColumnNames="deleted_date";




    public InfraConfig setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
        return this;
    }

    public InfraConfig setClassPrefix(String classPrefix) {
        this.classPrefix = classPrefix;
        return this;
    }

    public InfraConfig setClassSuffix(String classSuffix) {
        this.classSuffix = classSuffix;
        return this;
    }

    public InfraConfig setSuperClass(Class<?> superClass) {
        this.superClass = superClass;
        return this;
    }

    public InfraConfig setCacheExample(boolean cacheExample) {
        this.cacheExample = cacheExample;
        return this;
    }

    public InfraConfig setDeletedColumnNames(String deletedColumnNames) {
        this.deletedColumnNames = deletedColumnNames;
        return this;
    }

    /**
     * With the default empty prefix and a table whose entity Java file name is User, this returns
     * UserInfraServiceImpl.
     */
    public String buildClassName(Table table) {
        return this.classPrefix + table.getEntityJavaFileName() + classSuffix;
    }


    /**
     * classSuffix is ignored here: with prefix Acme and entity file name User the result is
     * AcmeUserConverter.
     */
    public String buildConvertClassName(Table table) {
        return this.classPrefix + table.getEntityJavaFileName() + "Converter";
    }

    /**
     * 构建缓存类名
     *
     * @param table 表结构
     * @return 缓存类名
     */
    public String buildCacheClassName(Table table) {
        // Also ignores classSuffix, so entity file name User with an empty prefix gives UserCache.
        return this.classPrefix + table.getEntityJavaFileName() + "Cache";
    }


}
