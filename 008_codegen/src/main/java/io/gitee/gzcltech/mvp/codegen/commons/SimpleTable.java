/*
 * Holds one table's domain class name and type adapter class name; Generators.allTypeAdapters
 * fills one per table and passes the list to the template as "tables".
 */
package io.gitee.gzcltech.mvp.codegen.commons;

public class SimpleTable {

    private String domainClassName;
    private String typeAdapterClassName;

    public String getDomainClassName() {
        return domainClassName;
    }

    public String getTypeAdapterClassName() {
        return typeAdapterClassName;
    }

    public void setDomainClassName(String domainClassName) {
        this.domainClassName = domainClassName;
    }

    public void setTypeAdapterClassName(String typeAdapterClassName) {
        this.typeAdapterClassName = typeAdapterClassName;
    }
}
