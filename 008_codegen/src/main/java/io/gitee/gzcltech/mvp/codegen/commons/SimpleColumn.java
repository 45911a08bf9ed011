/*
 * Plain mutable holder for one column's values, with one getter and one setter per field and no
 * checks or conversions. Every field starts as null, including the Integer and Boolean wrappers,
 * so code that reads an object filled only in part must handle null values.
 */
package io.gitee.gzcltech.mvp.codegen.commons;

import java.util.List;

public class SimpleColumn {

    private String name;
    private String property;
    private String propertyType;
    private String comment;
    /**
     * An Integer and not a Boolean; it stays null until set.
     */
    private Integer nullable;
    /**
     * Like autoIncrement, noNulls, defaultColumn and converter, this Boolean wrapper stays null
     * until set, so writing something like if (col.getPrimaryKey()) throws NullPointerException
     * when it was never set.
     */
    private Boolean primaryKey;
    private Boolean autoIncrement;
    private Boolean noNulls;
    private String rawType;
    /**
     * Also a wrapper; reading it as int before it is set throws NullPointerException.
     */
    private Integer rawLength;
    private String fieldName;
    private Boolean defaultColumn;
    private String setterMethod;
    private String getterMethod;
    /**
     * Holds a single String, while domainAnnotations below holds a list of entries.
     */
    private String annotations;
    private String propertyDefaultValue;
    private String propertySimpleType;
    private String domainPropertyType;
    private String domainPropertySimpleType;
    private String domainPropertyDefaultValue;
    private Boolean converter;
    private List<String> domainAnnotations;

    public String getName() {
        return name;
    }

    public String getProperty() {
        return property;
    }

    public String getPropertyType() {
        return propertyType;
    }

    public String getComment() {
        return comment;
    }

    public Integer getNullable() {
        return nullable;
    }

    /**
     * Uses the get prefix, which JavaBeans introspection needs for a Boolean wrapper because is
     * works only for primitive boolean, so bean-based readers see this value as the property
     * primaryKey.
     */
    public Boolean getPrimaryKey() {
        return primaryKey;
    }

    public Boolean getAutoIncrement() {
        return autoIncrement;
    }

    public Boolean getNoNulls() {
        return noNulls;
    }

    public String getRawType() {
        return rawType;
    }

    public Integer getRawLength() {
        return rawLength;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Boolean getDefaultColumn() {
        return defaultColumn;
    }

    public String getSetterMethod() {
        return setterMethod;
    }

    public String getGetterMethod() {
        return getterMethod;
    }

    public String getAnnotations() {
        return annotations;
    }

    public String getPropertyDefaultValue() {
        return propertyDefaultValue;
    }

    public String getPropertySimpleType() {
        return propertySimpleType;
    }

    public String getDomainPropertyType() {
        return domainPropertyType;
    }

    public String getDomainPropertySimpleType() {
        return domainPropertySimpleType;
    }

    public String getDomainPropertyDefaultValue() {
        return domainPropertyDefaultValue;
    }

    public Boolean getConverter() {
        return converter;
    }

    /**
     * Returns the stored list itself and not a copy, so changes made through it are seen by every
     * holder of this object.
     */
    public List<String> getDomainAnnotations() {
        return domainAnnotations;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public void setPropertyType(String propertyType) {
        this.propertyType = propertyType;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setNullable(Integer nullable) {
        this.nullable = nullable;
    }

    public void setPrimaryKey(Boolean primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void setAutoIncrement(Boolean autoIncrement) {
        this.autoIncrement = autoIncrement;
    }

    public void setNoNulls(Boolean noNulls) {
        this.noNulls = noNulls;
    }

    public void setRawType(String rawType) {
        this.rawType = rawType;
    }

    public void setRawLength(Integer rawLength) {
        this.rawLength = rawLength;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setDefaultColumn(Boolean defaultColumn) {
        this.defaultColumn = defaultColumn;
    }

    public void setSetterMethod(String setterMethod) {
        this.setterMethod = setterMethod;
    }

    public void setGetterMethod(String getterMethod) {
        this.getterMethod = getterMethod;
    }

    public void setAnnotations(String annotations) {
        this.annotations = annotations;
    }

    public void setPropertyDefaultValue(String propertyDefaultValue) {
        this.propertyDefaultValue = propertyDefaultValue;
    }

    public void setPropertySimpleType(String propertySimpleType) {
        this.propertySimpleType = propertySimpleType;
    }

    public void setDomainPropertyType(String domainPropertyType) {
        this.domainPropertyType = domainPropertyType;
    }

    public void setDomainPropertySimpleType(String domainPropertySimpleType) {
        this.domainPropertySimpleType = domainPropertySimpleType;
    }

    public void setDomainPropertyDefaultValue(String domainPropertyDefaultValue) {
        this.domainPropertyDefaultValue = domainPropertyDefaultValue;
    }

    public void setConverter(Boolean converter) {
        this.converter = converter;
    }

    /**
     * Stores the caller's list reference as it is; later changes to that list show up here, and
     * null is accepted.
     */
    public void setDomainAnnotations(List<String> domainAnnotations) {
        this.domainAnnotations = domainAnnotations;
    }
}
