/*
 * Resolves the simple class name of each generated artifact for a table. Built-in MyBatis-Flex
 * artifacts take their names from the Table's build methods. The project's own artifacts read a
 * config object stored in the global custom configuration under a fixed key and let it build the
 * name. ClassImportEnum joins these names with ClassPackageEnum packages to form imports.
 */
package io.gitee.gzcltech.mvp.codegen.enums;

import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.codegen.generator.CacheServiceConfig;
import io.gitee.gzcltech.mvp.codegen.generator.DomainConfig;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceConfig;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceImplConfig;
import io.gitee.gzcltech.mvp.codegen.generator.TypeAdapterConfig;
import io.gitee.gzcltech.mvp.codegen.generator.ValidatorConfig;

public enum ClassNameEnum {
    ENTITY,
    ENTITY_BASE,
    MAPPER,
    TABLE_DEF,
    SERVICE,
    SERVICE_IMPL,
    DOMAIN,
    CONTROLLER,
    INFRA_SERVICE,
    INFRA_SERVICE_IMPL,
    VALIDATOR,
    CACHE_SERVICE,
    TYPE_ADAPTER,
    ;

    /**
     * The entity configuration is read up front, although only ENTITY_BASE uses it.
     */
    public String get(Table table, GlobalConfig globalConfig) {
        EntityConfig entityConfig = globalConfig.getEntityConfig();

        if (this == ENTITY) {
            return table.buildEntityClassName();
        } else if (this == ENTITY_BASE) {
            // The base class name is the entity name plus the configured suffix; for example,
            // SysUser with suffix Base gives SysUserBase.
            return table.buildEntityClassName() + entityConfig.getWithBaseClassSuffix();
        } else if (this == MAPPER) {
            return table.buildMapperClassName();
        } else if (this == TABLE_DEF) {
            return table.buildTableDefClassName();
        } else if (this == SERVICE) {
            return table.buildServiceClassName();
        } else if (this == SERVICE_IMPL) {
            return table.buildServiceImplClassName();
        } else if (this == DOMAIN) {
            // Each custom branch casts the entry stored under its key, so an entry of the wrong
            // type throws ClassCastException. The keys match those read in ClassPackageEnum.
            DomainConfig domainConfig = (DomainConfig) globalConfig.getCustomConfig("__domain");
            return domainConfig.buildClassName(table);
        } else if (this == CONTROLLER) {
            return table.buildControllerClassName();
        } else if (this == INFRA_SERVICE) {
            InfraServiceConfig infraServiceConfig = (InfraServiceConfig) globalConfig.getCustomConfig("__infraService");
            return infraServiceConfig.buildClassName(table);
        } else if (this == INFRA_SERVICE_IMPL) {
            InfraServiceImplConfig infraServiceImplConfig = (InfraServiceImplConfig) globalConfig.getCustomConfig("__infraImplService");
            return infraServiceImplConfig.buildClassName(table);
        } else if (this == VALIDATOR) {
            ValidatorConfig validatorConfig = (ValidatorConfig) globalConfig.getCustomConfig("__validator");
            return validatorConfig.buildClassName(table);
        } else if (this == CACHE_SERVICE) {
            CacheServiceConfig cacheServiceConfig = (CacheServiceConfig) globalConfig.getCustomConfig("__cacheService");
            return cacheServiceConfig.buildClassName(table);
        } else if (this == TYPE_ADAPTER) {
            TypeAdapterConfig typeAdapterConfig = (TypeAdapterConfig) globalConfig.getCustomConfig("__type_adapter");
            return typeAdapterConfig.buildClassName(table);
        }

        // Every current constant returns above, so this point is reached only by a constant added
        // without a branch.
        throw new IllegalStateException("ClassNameEnum");
    }

}
