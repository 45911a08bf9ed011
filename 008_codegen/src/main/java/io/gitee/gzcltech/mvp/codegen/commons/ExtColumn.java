/*
 * Wraps a mybatis-flex Column together with its Table and the ExtGlobalConfig, so templates can
 * read column facts through getters. Most getters delegate straight to the Column. The property
 * type getters remap Date and Long to String, and the Real variants return the unmapped type. The
 * default-value and domain-base checks consult the per-column and domain settings in the global
 * config.
 */
package io.gitee.gzcltech.mvp.codegen.commons;

import com.mybatisflex.codegen.config.ColumnConfig;
import com.mybatisflex.codegen.entity.Column;
import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.codegen.config.DomainConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;

public class ExtColumn {

    private final Column column;

    private final ExtGlobalConfig extGlobalConfig;

    private final Table table;

    public ExtColumn(Table table, Column column, ExtGlobalConfig extGlobalConfig) {
        this.column = column;
        this.table = table;
        this.extGlobalConfig = extGlobalConfig;
    }

    public String getComment() {
        // A blank database comment falls back to the Java property name.
        if (InternalUtil.isBlank(column.getComment())) {
            return column.getProperty();
        }
        return column.getComment();
    }

    public String getName() {
        return column.getName();
    }

    public String getProperty() {
        return column.getProperty();
    }

    public String getPropertySimpleType() {
        String propertyType = column.getPropertyType();
        // Date and Long properties are reported as String. A column whose property type is
        // java.lang.Long yields "String" here, while getRealPropertySimpleType still yields
        // "Long".
        if ("java.util.Date".equals(propertyType) || "java.lang.Long".equals(propertyType)) {
            return "String";
        }
        return column.getPropertySimpleType();
    }

    public String getPropertyType() {
        String propertyType = column.getPropertyType();
        if ("java.util.Date".equals(propertyType) || "java.lang.Long".equals(propertyType)) {
            return "java.lang.String";
        }
        return propertyType;
    }

    public String getRealPropertySimpleType() {
        return column.getPropertySimpleType();
    }

    public String getRealPropertyType() {
        return column.getPropertyType();
    }

    public String getPropertyDefaultValue() {
        return column.getPropertyDefaultValue();
    }

    public String getGetterMethod() {
        return column.getterMethod();
    }

    public String getSetterMethod() {
        return column.setterMethod();
    }

    public boolean isNoNulls() {
        // JDBC reports columnNoNulls as 0, so only that nullability code counts as NOT NULL;
        // nullable and unknown codes give false.
        return column.getNullable().intValue()==0;
    }

    public boolean isPrimaryKey() {
        return column.isPrimaryKey();
    }

    public String getRawType() {
        return column.getRawType();
    }

    public int getRawLength() {
        return column.getRawLength();
    }

    public String getTableDefFieldName() {
        return extGlobalConfig.getTableDefConfig().buildFieldName(getProperty());
    }

    public boolean isDefaultColumn() {
        return column.isDefaultColumn();
    }

    public String getAnnotations() {
        return column.buildAnnotations();
    }

    public Boolean getAutoIncrement() {
        return column.getAutoIncrement();
    }

    public boolean isHavePropertyDefaultValue() {
        // True when the column has a property default, or when a ColumnConfig for this table and
        // column sets an insert value.
        ColumnConfig columnConfig = extGlobalConfig.getColumnConfig(this.table.getName(), column.getName());
        if (columnConfig != null) {
            return columnConfig.getOnInsertValue()!=null || column.getPropertyDefaultValue()!=null;
        }
        return column.getPropertyDefaultValue()!=null;
    }

    public boolean isDomainBase() {
        DomainConfig domainConfig = extGlobalConfig.getDomainConfig();
        if (domainConfig.isBaseGenerateEnable()) {
            // Compares against getPropertyType, the remapped type, so a Long or Date column only
            // matches a base field whose class name is java.lang.String. Both the class name and
            // the property name are matched ignoring case.
            return domainConfig.getBaseFields().stream().anyMatch(s -> s.getFullClassName().equalsIgnoreCase(getPropertyType())
                    && s.getName().equalsIgnoreCase(getProperty()));
        }
        return false;
    }
}
