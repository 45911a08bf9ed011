/*
 * Builds the implements clause, led by a space, for each kind of generated class. Kinds without a
 * branch, and a cache service without Spring, get an empty string.
 */
package io.gitee.gzcltech.mvp.codegen.enums;

import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.codegen.generator.CacheServiceConfig;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceConfig;

/**
 * 类上实现的接口
 */
public enum ClassImplementsEnum {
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

    public String get(Table table, GlobalConfig globalConfig) {
        if (this ==ENTITY || this == ENTITY_BASE) {
            return table.buildImplements();
        }else if (this == SERVICE_IMPL) {
            return " implements " + table.buildServiceClassName();
        }else if (this == INFRA_SERVICE_IMPL) {
            // Requires an InfraServiceConfig registered under __infraService. The clause names the
            // infra service interface that this config builds for the table.
            InfraServiceConfig infraServiceConfig = (InfraServiceConfig) globalConfig.getCustomConfig("__infraService");
            return " implements " + infraServiceConfig.buildClassName(table);
        }else if (this == CACHE_SERVICE) {
            CacheServiceConfig cacheServiceConfig = (CacheServiceConfig) globalConfig.getCustomConfig("__cacheService");
            // Mirrors the @Service rule in ClassAnnotationEnum: only an explicit true adds
            // Spring's InitializingBean, and null or false gives no clause.
            if (cacheServiceConfig.getSpringEnabled() != null
                    && cacheServiceConfig.getSpringEnabled()){
                return " implements InitializingBean";
            }
        }

        return "";
    }
}
