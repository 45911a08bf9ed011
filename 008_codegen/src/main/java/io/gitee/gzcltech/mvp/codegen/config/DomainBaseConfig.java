/*
 * Collects typed field definitions for a shared domain base class, together with an overwrite
 * flag. setField turns either a fully qualified class name or a short type alias into a Field with
 * a package and a simple class name. It appends to a list that is created lazily, so getFields
 * returns null until the first call.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import io.gitee.gzcltech.mvp.codegen.commons.Field;

import java.util.ArrayList;
import java.util.List;

public class DomainBaseConfig {
    private boolean overwriteEnable;
    private List<Field> fields;

    public boolean isOverwriteEnable() {
        return overwriteEnable;
    }

    public DomainBaseConfig setOverwriteEnable(boolean overwriteEnable) {
        this.overwriteEnable = overwriteEnable;
        return this;
    }

    public List<Field> getFields() {
        return fields;
    }

    public DomainBaseConfig setField(String fullClassName, String name) {
        if (fields == null) {
            fields = new ArrayList<>();
        }


        Field field = new Field();
        field.setName(name);

        // A null type leaves the package and class unset, but the field is still added with its
        // name.
        if (fullClassName != null) {
            // A dot marks a qualified name: everything before the last dot becomes the package, so
            // java.math.BigDecimal gives package java.math and class BigDecimal.
            int index = fullClassName.lastIndexOf('.');
            if (index > -1) {
                field.setPackageName(fullClassName.substring(0, index));
                field.setClassName(fullClassName.substring(index + 1));
            } else {

                // Aliases match case-insensitively and map primitives to wrapper names, so int
                // gives Integer. Unknown names without a dot are kept as written.
                if ("int".equalsIgnoreCase(fullClassName)) {
                    field.setClassName("Integer");
                } else if ("long".equalsIgnoreCase(fullClassName)) {
                    field.setClassName("Long");
                } else if ("short".equalsIgnoreCase(fullClassName)) {
                    field.setClassName("Short");
                } else if ("float".equalsIgnoreCase(fullClassName)) {
                    field.setClassName("Float");
                } else if ("double".equalsIgnoreCase(fullClassName)) {
                    field.setClassName("Double");
                } else if ("string".equalsIgnoreCase(fullClassName)) {
                    field.setClassName("String");
                } else if ("boolean".equalsIgnoreCase(fullClassName) || "bool".equalsIgnoreCase(fullClassName)) {
                    field.setClassName("Boolean");
                } else if ("date".equalsIgnoreCase(fullClassName)) {
                    field.setClassName("Date");
                } else {
                    field.setClassName(fullClassName);
                }


                // Only the date alias goes to java.util; every other undotted name, including
                // unknown ones, is placed in java.lang.
                if ("date".equalsIgnoreCase(fullClassName)) {
                    field.setPackageName("java.util");
                } else {
                    field.setPackageName("java.lang");
                }
            }
        }
        fields.add(field);
        return this;
    }

}
