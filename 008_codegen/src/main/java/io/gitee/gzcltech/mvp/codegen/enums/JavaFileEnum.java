/*
 * Works out where each kind of generated Java source file is written on disk, given a table and
 * the global code generator configuration. fullpath picks a source root, turns a dotted package
 * name into directory segments, and appends a class name derived from the table plus ".java". For
 * the root, the per-kind config's sourceDir is used when it is not blank, otherwise the package
 * config's sourceDir. Built-in kinds read mybatis-flex config objects and Table name builders.
 * Custom kinds fetch their config object from GlobalConfig by string key and ask it for package
 * and class name. Generators such as CacheServiceGenerator and DomainGenerator hand one of these
 * constants to GeneratorHandler.
 */
package io.gitee.gzcltech.mvp.codegen.enums;

import com.mybatisflex.codegen.config.ControllerConfig;
import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.config.MapperConfig;
import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.config.ServiceConfig;
import com.mybatisflex.codegen.config.ServiceImplConfig;
import com.mybatisflex.codegen.config.TableDefConfig;
import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.codegen.generator.CacheServiceConfig;
import io.gitee.gzcltech.mvp.codegen.generator.DomainConfig;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceConfig;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceImplConfig;
import io.gitee.gzcltech.mvp.codegen.generator.TypeAdapterConfig;
import io.gitee.gzcltech.mvp.codegen.generator.ValidatorConfig;
import io.gitee.gzcltech.mvp.shaded.org.apache.commons.lang3.StringUtils;

import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Java文件类型枚举：负责各类生成文件的路径规则
 */
public enum JavaFileEnum {
    /**
     * ENTITY, ENTITY_BASE, MAPPER, TABLE_DEF, SERVICE, SERVICE_IMPL and CONTROLLER take their
     * package from PackageConfig getters and their class name from Table build methods. DOMAIN
     * instead reads a custom config registered under DomainConfig.NAME and uses that config's
     * buildPackageName and buildClassName.
     */
    ENTITY, ENTITY_BASE, MAPPER, TABLE_DEF, SERVICE, SERVICE_IMPL, DOMAIN, CONTROLLER,
    /**
     * All four kinds on this line read a custom config from GlobalConfig. INFRA_SERVICE uses the
     * key "__infraService", INFRA_SERVICE_IMPL uses "__infraImplService", VALIDATOR uses
     * "__validator", CACHE_SERVICE uses CacheServiceConfig.NAME and TYPE_ADAPTER uses
     * "__type_adapter". Each result is cast and dereferenced without a null check, so the matching
     * config must be registered before fullpath is called for that constant.
     */
    INFRA_SERVICE, INFRA_SERVICE_IMPL, VALIDATOR, CACHE_SERVICE, TYPE_ADAPTER, ;

    /**
     * 生成Java文件的完整路径
     *
     * @param table        数据表信息
     * @param globalConfig 全局配置
     * @return 文件完整路径
     */
    public Path fullpath(Table table, GlobalConfig globalConfig) {
        // The package config supplies both the fallback source directory used by every branch and
        // the package names used by the built-in kinds.
        PackageConfig packageConfig = globalConfig.getPackageConfig();
        // The entity source directory, entity package path and entity class name are computed
        // before the branch. Every constant therefore evaluates them, even though only ENTITY and
        // ENTITY_BASE use them.
        EntityConfig entityConfig = globalConfig.getEntityConfig();
        // 获取实体类配置源码目录（优先实体类配置，其次取包配置源码目录）
        String entitySourceDir = StringUtils.isNotBlank(entityConfig.getSourceDir())
                ? entityConfig.getSourceDir()
                : packageConfig.getSourceDir();
        // 实体类包路径（包路径转文件路径：.替换为/）
        String entityPackagePath = packageConfig.getEntityPackage().replace(".", "/");
        // 实体类名称
        String entityClassName = table.buildEntityClassName();
        // The package path is built with String.replace, which swaps every literal dot, and
        // Paths.get joins the segments. Example: entity sourceDir blank, package sourceDir
        // "/p/src", entity package "a.b.entity", class "User" gives /p/src/a/b/entity/User.java.
        // For ENTITY_BASE with base suffix "Base" and a blank base package, the path becomes
        // /p/src/a/b/entity/base/UserBase.java. If the base package is "a.b.base", the path is
        // /p/src/a/b/base/UserBase.java instead.
        if (this == ENTITY) {
            // 实体类文件路径：源码目录/包路径/实体类名.java
            return Paths.get(entitySourceDir, entityPackagePath, entityClassName + ".java");
        } else if (this == ENTITY_BASE) {
            // 基础实体类名称（实体类名+后缀）
            String baseEntityClassName = table.buildEntityClassName() + entityConfig.getWithBaseClassSuffix();
            // 如果配置了基础实体类包则使用，否则默认在实体类包下的base目录
            if (StringUtils.isNotBlank(entityConfig.getWithBasePackage())) {
                // 基础实体类文件路径：源码目录/配置包路径/基础类名.java
                return Paths.get(
                        entitySourceDir, entityConfig.getWithBasePackage().replace(".", "/"), baseEntityClassName + ".java");
            } else {
                // 基础实体类文件路径：源码目录/实体类包路径/base/基础类名.java
                return Paths.get(entitySourceDir, entityPackagePath, "base", baseEntityClassName + ".java");
            }
        } else if (this == MAPPER) {
            // Mapper配置
            MapperConfig mapperConfig = globalConfig.getMapperConfig();
            // Mapper源码目录（优先Mapper配置，其次取包配置源码目录）
            String mapperSourceDir = StringUtils.isNotBlank(mapperConfig.getSourceDir())
                    ? mapperConfig.getSourceDir()
                    : packageConfig.getSourceDir();
            // Mapper包路径（包路径转文件路径：.替换为/）
            String mapperPackagePath = packageConfig.getMapperPackage().replace(".", "/");
            // Mapper类名
            String mapperClassName = table.buildMapperClassName();
            // Mapper文件路径：源码目录/包路径/Mapper类名.java
            return Paths.get(mapperSourceDir, mapperPackagePath, mapperClassName + ".java");
        } else if (this == TABLE_DEF) {
            // TableDef表定义类配置
            TableDefConfig tableDefConfig = globalConfig.getTableDefConfig();
            // TableDef源码目录（优先TableDef配置，其次取包配置源码目录）
            String tableDefSourceDir = StringUtils.isNotBlank(tableDefConfig.getSourceDir())
                    ? tableDefConfig.getSourceDir()
                    : packageConfig.getSourceDir();
            // TableDef包路径（包路径转文件路径：.替换为/）
            String tableDefPackagePath = packageConfig.getTableDefPackage().replace(".", "/");
            // TableDef类名
            String tableDefClassName = table.buildTableDefClassName();
            // TableDef文件路径：源码目录/包路径/TableDef类名.java
            return Paths.get(tableDefSourceDir, tableDefPackagePath, tableDefClassName + ".java");
        } else if (this == SERVICE) {
            // Service配置
            ServiceConfig serviceConfig = globalConfig.getServiceConfig();
            // Service源码目录（优先Service配置，其次取包配置源码目录）
            String serviceSourceDir = StringUtils.isNotBlank(serviceConfig.getSourceDir())
                    ? serviceConfig.getSourceDir()
                    : packageConfig.getSourceDir();
            // Service包路径（包路径转文件路径：.替换为/）
            String servicePackagePath = packageConfig.getServicePackage().replace(".", "/");
            // Service类名
            String serviceClassName = table.buildServiceClassName();
            // Service文件路径：源码目录/包路径/Service类名.java
            return Paths.get(serviceSourceDir, servicePackagePath, serviceClassName + ".java");
        } else if (this == SERVICE_IMPL) {
            // ServiceImpl配置
            ServiceImplConfig serviceImplConfig = globalConfig.getServiceImplConfig();
            // ServiceImpl源码目录（优先ServiceImpl配置，其次取包配置源码目录）
            String serviceImplSourceDir = StringUtils.isNotBlank(serviceImplConfig.getSourceDir())
                    ? serviceImplConfig.getSourceDir()
                    : packageConfig.getSourceDir();
            // ServiceImpl包路径（包路径转文件路径：.替换为/）
            String serviceImplPackagePath = packageConfig.getServiceImplPackage().replace(".", "/");
            // ServiceImpl类名
            String serviceImplClassName = table.buildServiceImplClassName();
            // ServiceImpl文件路径：源码目录/包路径/ServiceImpl类名.java
            return Paths.get(serviceImplSourceDir, serviceImplPackagePath, serviceImplClassName + ".java");
        } else if (this == DOMAIN) {
            // Domain配置
            DomainConfig domainConfig = (DomainConfig) globalConfig.getCustomConfig(DomainConfig.NAME);
            // Domain源码目录（优先Domain配置，其次取包配置源码目录）
            String domainSourceDir = StringUtils.isNotBlank(domainConfig.getSourceDir())
                    ? domainConfig.getSourceDir()
                    : packageConfig.getSourceDir();
            // Domain包路径（包路径转文件路径：.替换为/）
            String domainPackagePath = domainConfig.buildPackageName(packageConfig).replace(".", "/");
            // Domain类名
            String domainClassName = domainConfig.buildClassName(table);
            // Domain文件路径：源码目录/包路径/Domain类名.java
            return Paths.get(domainSourceDir, domainPackagePath, domainClassName + ".java");
        } else if (this == CONTROLLER) {
            // Controller配置
            ControllerConfig controllerConfig = globalConfig.getControllerConfig();
            // Controller源码目录（优先Controller配置，其次取包配置源码目录）
            String controllerSourceDir = StringUtils.isNotBlank(controllerConfig.getSourceDir())
                    ? controllerConfig.getSourceDir()
                    : packageConfig.getSourceDir();
            // Controller包路径（包路径转文件路径：.替换为/）
            String controllerPackagePath = packageConfig.getControllerPackage().replace(".", "/");
            // Controller类名
            String controllerClassName = table.buildControllerClassName();
            // Controller文件路径：源码目录/包路径/Controller类名.java
            return Paths.get(controllerSourceDir, controllerPackagePath, controllerClassName + ".java");
        } else if (this == INFRA_SERVICE) {
            // InfraService配置
            InfraServiceConfig infraServiceConfig =
                    (InfraServiceConfig) globalConfig.getCustomConfig("__infraService");
            // InfraService源码目录（优先InfraService配置，其次取包配置源码目录）
            String infraServiceSourceDir = StringUtils.isNotBlank(infraServiceConfig.getSourceDir())
                    ? infraServiceConfig.getSourceDir()
                    : packageConfig.getSourceDir();
            // InfraService包路径（包路径转文件路径：.替换为/）
            String infraServicePackagePath = infraServiceConfig.buildPackageName(packageConfig).replace(".", "/");
            // InfraService类名
            String infraServiceClassName = infraServiceConfig.buildClassName(table);
            // InfraService文件路径：源码目录/包路径/InfraService类名.java
            return Paths.get(infraServiceSourceDir, infraServicePackagePath, infraServiceClassName + ".java");
        } else if (this == INFRA_SERVICE_IMPL) {
            // InfraServiceImpl配置
            InfraServiceImplConfig infraServiceImplConfig =
                    (InfraServiceImplConfig) globalConfig.getCustomConfig("__infraImplService");
            // InfraServiceImpl源码目录（优先InfraServiceImpl配置，其次取包配置源码目录）
            String infraServiceImplSourceDir = StringUtils.isNotBlank(infraServiceImplConfig.getSourceDir())
                    ? infraServiceImplConfig.getSourceDir()
                    : packageConfig.getSourceDir();
            // InfraServiceImpl包路径（包路径转文件路径：.替换为/）
            String infraServiceImplPackagePath =
                    infraServiceImplConfig.buildPackageName(packageConfig).replace(".", "/");
            // InfraServiceImpl类名
            String infraServiceImplClassName = infraServiceImplConfig.buildClassName(table);
            // InfraServiceImpl文件路径：源码目录/包路径/InfraServiceImpl类名.java
            return Paths.get(infraServiceImplSourceDir, infraServiceImplPackagePath, infraServiceImplClassName + ".java");
        } else if (this == VALIDATOR) {
            // Validator配置
            ValidatorConfig validatorConfig = (ValidatorConfig) globalConfig.getCustomConfig("__validator");
            // Validator源码目录（优先Validator配置，其次取包配置源码目录）
            String validatorSourceDir = StringUtils.isNotBlank(validatorConfig.getSourceDir())
                    ? validatorConfig.getSourceDir()
                    : packageConfig.getSourceDir();
            // Validator包路径（包路径转文件路径：.替换为/）
            String validatorPackagePath = validatorConfig.buildPackageName(packageConfig).replace(".", "/");
            // Validator类名
            String validatorClassName = validatorConfig.buildClassName(table);
            // Validator文件路径：源码目录/包路径/Validator类名.java
            return Paths.get(validatorSourceDir, validatorPackagePath, validatorClassName + ".java");
        } else if (this == CACHE_SERVICE) {
            // CacheService配置
            CacheServiceConfig cacheServiceConfig =
                    (CacheServiceConfig) globalConfig.getCustomConfig(CacheServiceConfig.NAME);
            // CacheService源码目录（优先CacheService配置，其次取包配置源码目录）
            String cacheServiceSourceDir = StringUtils.isNotBlank(cacheServiceConfig.getSourceDir())
                    ? cacheServiceConfig.getSourceDir()
                    : packageConfig.getSourceDir();
            // CacheService包路径（包路径转文件路径：.替换为/）
            String cacheServicePackagePath =
                    cacheServiceConfig.buildPackageName(packageConfig).replace(".", "/");
            // CacheService类名
            String cacheServiceClassName = cacheServiceConfig.buildClassName(table);
            // CacheService文件路径：源码目录/包路径/CacheService类名.java
            return Paths.get(cacheServiceSourceDir, cacheServicePackagePath, cacheServiceClassName + ".java");
        } else if (this == TYPE_ADAPTER) {
            // TypeAdapter配置
            TypeAdapterConfig typeAdapterConfig = (TypeAdapterConfig) globalConfig.getCustomConfig("__type_adapter");
            // TypeAdapter源码目录（优先TypeAdapter配置，其次取包配置源码目录）
            String typeAdapterSourceDir = StringUtils.isNotBlank(typeAdapterConfig.getSourceDir())
                    ? typeAdapterConfig.getSourceDir()
                    : packageConfig.getSourceDir();
            // TypeAdapter包路径（包路径转文件路径：.替换为/）
            String typeAdapterPackagePath = typeAdapterConfig.buildPackageName(packageConfig).replace(".", "/");
            // TypeAdapter类名
            String typeAdapterClassName = typeAdapterConfig.buildClassName(table);
            // TypeAdapter文件路径：源码目录/包路径/TypeAdapter类名.java
            return Paths.get(typeAdapterSourceDir, typeAdapterPackagePath, typeAdapterClassName + ".java");
        }
        // This line is reached only by a constant that has no branch above. Every one of the
        // thirteen current constants has a branch, so a newly added constant throws
        // IllegalStateException here until a branch is written for it.
        throw new IllegalStateException("JavaFileEnum");
    }
}
