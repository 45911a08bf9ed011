/*
 * Resolves the package of each generated artifact. Built-in artifacts read their package straight
 * from the MyBatis-Flex PackageConfig. The project's own artifacts hand that PackageConfig to a
 * config object stored in the global custom configuration under a fixed key. ClassImportEnum
 * appends ClassNameEnum names to these packages to form fully qualified imports.
 */
package io.gitee.gzcltech.mvp.codegen.enums;

import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.codegen.generator.CacheServiceConfig;
import io.gitee.gzcltech.mvp.codegen.generator.DomainConfig;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceConfig;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceImplConfig;
import io.gitee.gzcltech.mvp.codegen.generator.TypeAdapterConfig;
import io.gitee.gzcltech.mvp.codegen.generator.ValidatorConfig;

public enum ClassPackageEnum {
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
     * No branch reads the table argument; the package depends only on the configuration.
     */
    public String get(Table table, GlobalConfig globalConfig) {
        PackageConfig packageConfig = globalConfig.getPackageConfig();
        if (this == ENTITY) {
            return packageConfig.getEntityPackage();
        } else if (this == ENTITY_BASE) {
            String baseClassPackage = globalConfig.getEntityConfig().getWithBasePackage();
            // A configured base package is used only when it is non-blank after trimming. Null,
            // empty or whitespace falls back to the entity package plus .base; for example,
            // com.demo.entity gives com.demo.entity.base.
            if (baseClassPackage != null && !baseClassPackage.trim().isEmpty()) {
                return baseClassPackage;
            }
            return packageConfig.getEntityPackage() + ".base";
        } else if (this == MAPPER) {
            return packageConfig.getMapperPackage();
        } else if (this == TABLE_DEF) {
            return packageConfig.getTableDefPackage();
        } else if (this == SERVICE) {
            return packageConfig.getServicePackage();
        } else if (this == SERVICE_IMPL) {
            return packageConfig.getServiceImplPackage();
        } else if (this == DOMAIN) {
            // Custom branches cast the entry under their key, so an entry of the wrong type throws
            // ClassCastException. These keys must match those read by ClassNameEnum and
            // ClassImportEnum.
            DomainConfig domainConfig = (DomainConfig) globalConfig.getCustomConfig("__domain");
            return domainConfig.buildPackageName(packageConfig);
        } else if (this == CONTROLLER) {
            return packageConfig.getControllerPackage();
        } else if (this == INFRA_SERVICE) {
            InfraServiceConfig infraServiceConfig = (InfraServiceConfig) globalConfig.getCustomConfig("__infraService");
            return infraServiceConfig.buildPackageName(packageConfig);
        } else if (this == INFRA_SERVICE_IMPL) {
            InfraServiceImplConfig infraServiceImplConfig = (InfraServiceImplConfig) globalConfig.getCustomConfig("__infraImplService");
            return infraServiceImplConfig.buildPackageName(packageConfig);
        } else if(this == VALIDATOR){
            ValidatorConfig validatorConfig = (ValidatorConfig) globalConfig.getCustomConfig("__validator");
            return validatorConfig.buildPackageName(packageConfig);
        } else if(this == CACHE_SERVICE){
            CacheServiceConfig cacheServiceConfig = (CacheServiceConfig) globalConfig.getCustomConfig("__cacheService");
            return cacheServiceConfig.buildPackageName(packageConfig);
        }  else if(this == TYPE_ADAPTER){
            TypeAdapterConfig typeAdapterConfig = (TypeAdapterConfig) globalConfig.getCustomConfig("__type_adapter");
            return typeAdapterConfig.buildPackageName(packageConfig);
        }
        // All thirteen constants return earlier, so the global base package is reached only by a
        // constant added without a branch.
        return globalConfig.getBasePackage();
    }

}
