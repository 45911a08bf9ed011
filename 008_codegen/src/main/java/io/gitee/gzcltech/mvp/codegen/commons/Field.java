/*
 * Plain mutable holder for a field's name plus the package and simple class name of its type, all
 * filled through setters.
 */
package io.gitee.gzcltech.mvp.codegen.commons;

/**
 * 带类型的字段
 */
public class Field {

    private String name;

    private String packageName;

    private String className;

    /**
     * Joins package and class with a dot, e.g. "java.util" and "Date" give "java.util.Date".
     */
    public String getFullClassName() {
        return packageName + "." + className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
