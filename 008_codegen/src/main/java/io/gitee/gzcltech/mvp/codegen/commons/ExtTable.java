/*
 * Adapts a mybatis-flex Table for templates. Built through create, it precomputes ExtColumn
 * wrappers for both the table's column order and its sorted order. Naming methods either delegate
 * to the Table or ask the matching sub-config of ExtGlobalConfig to build a class name from the
 * Table. The cache, key and table-def helpers read that same shared config. Primary-key helpers
 * mix the Table's key-name set with each ExtColumn's isPrimaryKey flag.
 */
package io.gitee.gzcltech.mvp.codegen.commons;

import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.shaded.com.google.common.base.CaseFormat;
import io.gitee.gzcltech.mvp.codegen.config.CacheConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;

import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ExtTable {
    private final  Table table;
    private final List<ExtColumn> columns ;
    private final List<ExtColumn> sortedColumns;

    private final ExtGlobalConfig extGlobalConfig;


    /**
     * Both column lists are built once here, so later changes to the Table's columns are not seen
     * through getColumns or getSortedColumns.
     */
    private ExtTable(Table tab, ExtGlobalConfig config) {
        this.table = tab;
        this.columns = initColumns(tab, config);
        this.sortedColumns = initSortedColumns(tab, config);
        this.extGlobalConfig = config;
    }

    private List<ExtColumn> initColumns(Table tab, ExtGlobalConfig config) {
        return tab.getColumns().stream().map(s -> new ExtColumn(tab, s, config))
                .collect(Collectors.toList());
    }

    private List<ExtColumn> initSortedColumns(Table tab, ExtGlobalConfig config) {
        return tab.getSortedColumns().stream().map(s -> new ExtColumn(tab, s, config))
                .collect(Collectors.toList());
    }




    public boolean isEnableCache() {
        CacheConfig cacheConfig = extGlobalConfig.getCacheConfig();
        // Caching needs generation enabled, exactly one primary key, and the table name or the
        // lowercased class name in the configured list. For example, class SysUser matches the
        // list entry sysuser.
        if (cacheConfig.isGenerateEnable()) {
            if (getPrimaryKeys().size()==1) {
                return cacheConfig.getTableOrClasses().contains(getName()) ||
                        cacheConfig.getTableOrClasses().contains(getClassName().toLowerCase());
            }
            return false ;
        }
        return false;
    }

    public String getComment() {
        // A blank table comment falls back to the full name.
        if (InternalUtil.isBlank(this.table.getComment())) {
            return this.getFullName();
        }
        return this.table.getComment();
    }

    public String getName() {
        return this.table.getName();
    }

    public String getFullName() {
        // Prefixes the entity file name with the schema and a dot when a schema is set; schema
        // demo and entity file name Order give demo.Order.
        if (InternalUtil.isBlank(this.table.getSchema())) {
            return this.table.getEntityJavaFileName();
        }
        return this.table.getSchema() + "." + this.table.getEntityJavaFileName();
    }


    public String getWebPath() {
        // Converts camel humps to hyphens, lowers the first char, and turns the schema dot into a
        // path separator. A full name such as demo.orderItem becomes /demo/order-item.
        String newName = CaseFormat.LOWER_CAMEL.to(CaseFormat.LOWER_HYPHEN, getFullName());
        return "/"+ InternalUtil.lowerFirst(newName).replace('.','/');
    }


    public List<ExtColumn> getColumns() {
        return this.columns;
    }


    public Table unwapper(){
        return this.table;
    }

    public String getSchema() {
        // An absent schema comes back as an empty string rather than null.
        return Optional.ofNullable(this.table.getSchema()).orElse("");
    }

    public String getClassName() {
        return this.table.getEntityJavaFileName();
    }


    public Set<String> getPrimaryKeys() {
        return this.table.getPrimaryKeys();
    }

    public List<ExtColumn> getPrimaryColumns(){
        // Keeps table column order and relies on each column's own primary-key flag, not on
        // getPrimaryKeys.
        return this.columns.stream().filter(ExtColumn::isPrimaryKey).collect(Collectors.toList());
    }


    public boolean isOnePk() {
        return getPrimaryKeys().size() == 1;
    }

    public String getPkClassType() {
        // With a single key, returns the remapped simple type of the first primary column, so a
        // Long key gives "String". It returns "" when no column carries the key flag. Zero or
        // several keys give null.
        if (isOnePk()) {
            return getPrimaryColumns().stream().findFirst().map(ExtColumn::getPropertySimpleType).orElse("");
        }
        return null;
    }

    public String getPkColumnNames() {
        // Joined with commas and no spaces, e.g. tenant_id,user_id; empty when there is no primary
        // column.
        return getPrimaryColumns().stream().map(ExtColumn::getName).collect(Collectors.joining(","));
    }

    public String getCacheClassName() {
        return buildCacheClassName();
    }



    public List<ExtColumn> getSortedColumns() {
        return sortedColumns;
    }



    public String getTableDefAllColumns() {
        return extGlobalConfig.getTableDefConfig().buildFieldName("allColumns");

    }

    public String getTableDefDefaultColumns() {
        return extGlobalConfig.getTableDefConfig().buildFieldName("defaultColumns");
    }

    public String getTableDefInstanceName() {
        // Runs the entity class name plus the configured instance suffix through the table-def
        // field naming rule.
        return extGlobalConfig.getTableDefConfig().buildFieldName(buildEntityClassName() + extGlobalConfig.getTableDefConfig().getInstanceSuffix());
    }

    public String getTableDef() {
        return buildTableDefClassName();
    }


    public String buildDomainClassName() {
        return extGlobalConfig.getDomainConfig().buildClassName(this.table);
    }

    public String buildEntityClassName() {
        return table.buildEntityClassName();
    }


    public String buildTableDefClassName() {
        return table.buildTableDefClassName();
    }

    public String buildMapperClassName() {
        return table.buildMapperClassName();
    }

    @Deprecated
    public String buildServiceClassName() {
        return table.buildServiceClassName();
    }

    @Deprecated
    public String buildServiceImplClassName() {
        return table.buildServiceImplClassName();
    }


    public String buildControllerClassName() {
        return table.buildControllerClassName();
    }

    public String buildApiBizClassName() {
        return this.extGlobalConfig.getApiBizConfig().buildClassName(this.table);
    }

    public String buildApiInfraClassName() {
        return  this.extGlobalConfig.getApiInfraConfig().buildClassName(this.table);
    }

    public String buildCacheKey() {
        return this.extGlobalConfig.getCacheConfig().key(this.table);
    }

    public String buildBizClassName() {
        return this.extGlobalConfig.getBizConfig().buildClassName(this.table);
    }

    public String buildInfraClassName() {
        return this.extGlobalConfig.getInfraConfig().buildClassName(this.table);
    }

    public String buildConverterClassName() {
        return this.extGlobalConfig.getInfraConfig().buildConvertClassName(this.table);
    }

    public String buildCacheClassName(){
        return this.extGlobalConfig.getInfraConfig().buildCacheClassName(this.table);
    }

    public String buildValidatorClassName() {
        return this.extGlobalConfig.getValidatorConfig().buildClassName(this.table);
    }

    public String buildSerialClassName() {
        // Not config-driven: always the domain class name with Serial appended.
        return buildDomainClassName()+"Serial";
    }

    public String buildExcelUploadListenerClassName() {
        return this.extGlobalConfig.getBizConfig().buildExcelUploadListenerClassName(this.table);
    }



    /**
     * This is the only way to build an instance, since the constructor is private.
     */
    public static ExtTable create(Table table, ExtGlobalConfig config) {
        return new ExtTable(table, config);
    }
}
