/*
 * Derives names for a generated biz service implementation and for its companion converter and
 * Excel upload listener, all from one prefix plus the table's entity file name. Full names join a
 * package and a simple class name with a dot.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.entity.Table;

public class BizConfig extends BaseConfig<BizConfig> {
    private String classPrefix = "";
    private String classSuffix = "BizServiceImpl";

    public BizConfig setClassPrefix(String classPrefix) {
        this.classPrefix = classPrefix;
        return this;
    }

    public BizConfig setClassSuffix(String classSuffix) {
        this.classSuffix = classSuffix;
        return this;
    }

    public String buildClassName(Table table) {
        return classPrefix + table.getEntityJavaFileName() + classSuffix;
    }

    public String buildConvertClassName(Table table) {

        // Uses the same prefix but a fixed Converter suffix, ignoring classSuffix.
        return classPrefix + table.getEntityJavaFileName() + "Converter";
    }

    public String buildExcelUploadListenerClassName(Table table) {
        return classPrefix + table.getEntityJavaFileName() + "ExcelUploadListener";
    }

    /**
     * Example: with an empty prefix, package a.b and entity User give a.b.UserConverter.
     */
    public String buildFullConvertClassName(String packageName, Table table) {

        return String.join(".", packageName, buildConvertClassName(table));
    }

    /**
     * Joins the two parts unchanged, so a.b and Foo give a.b.Foo.
     */
    public String buildFullCommonsClassName(String packageName, String className) {
        return String.join(".", packageName, className);
    }

    public String getClassPrefix() {
        return classPrefix;
    }

    public String getClassSuffix() {
        return classSuffix;
    }
}
