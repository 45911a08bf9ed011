/*
 * Settings for generated domain classes, each named from the table's entity file name plus Domain.
 * Besides the inherited generate and override switches, it records an optional super class, a
 * separate switch for base generation and a list of base field definitions. The typed shortcuts
 * pass an alias to setField, which resolves the package and class the same way DomainBaseConfig
 * does and appends to a list created on first use.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.codegen.commons.Field;

import java.util.ArrayList;
import java.util.List;

public class DomainConfig extends BaseConfig<DomainConfig> {
    /**
     * Kept apart from the inherited generate switch and set only through enableBaseGenerate.
     */
    private boolean baseGenerateEnable;
    private Class<?> superClass;
    private List<Field> baseFields;

    public DomainConfig setSuperClass(Class<?> superClass) {
        this.superClass = superClass;
        return this;
    }

    public DomainConfig enableBaseGenerate() {
        this.baseGenerateEnable = true;
        return this;
    }


    /**
     * The shortcuts only pass an alias: setField turns string into java.lang.String, bool into
     * java.lang.Boolean, int into java.lang.Integer and long into java.lang.Long.
     */
    public DomainConfig setStringField(String name) {
        return setField("string", name);
    }

    public DomainConfig setBooleanField(String name) {
        return setField("bool", name);
    }

    public DomainConfig setIntField(String name) {
        return setField("int", name);
    }

    public DomainConfig setLongField(String name) {
        return setField("long", name);

    }

    public DomainConfig setField(String fullClassName, String name) {
        if (baseFields == null) {
            baseFields = new ArrayList<>();
        }


        Field field = new Field();
        field.setName(name);

        if (fullClassName != null) {
            // Qualified names split at the last dot, so java.time.LocalDate gives package
            // java.time and class LocalDate.
            int index = fullClassName.lastIndexOf('.');
            if (index > -1) {
                field.setPackageName(fullClassName.substring(0, index));
                field.setClassName(fullClassName.substring(index + 1));
            } else {

                // Aliases match case-insensitively. An undotted name outside this set is kept
                // verbatim and still gets package java.lang.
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


                // Date is the only alias mapped outside java.lang, to java.util.
                if ("date".equalsIgnoreCase(fullClassName)) {
                    field.setPackageName("java.util");
                } else {
                    field.setPackageName("java.lang");
                }
            }
        }
        baseFields.add(field);
        return this;
    }


    /**
     * There is no prefix or suffix option here, so entity Order always gives OrderDomain.
     */
    public String buildClassName(Table table) {
        return table.getEntityJavaFileName() + "Domain";
    }

    /**
     * Returns null when no super class was set.
     */
    public String buildSuperClassName() {
        if (superClass != null) {
            return superClass.getSimpleName();
        }
        return null;
    }

    public boolean isBaseGenerateEnable() {
        return baseGenerateEnable;
    }

    public Class<?> getSuperClass() {
        return superClass;
    }

    /**
     * Stays null until setField or one of the shortcuts is called.
     */
    public List<Field> getBaseFields() {
        return baseFields;
    }
}
