/*
 * Builds the extends clause for each kind of generated class, or an empty string when that class
 * extends nothing. A non-empty clause starts with a space so it can follow the class name
 * directly. Entity, mapper and service clauses use names built by Table and the mybatis-flex
 * configs. Cache and type-adapter clauses use the domain class name from the DomainConfig custom
 * config.
 */
package io.gitee.gzcltech.mvp.codegen.enums;

import com.mybatisflex.codegen.config.ControllerConfig;
import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.config.MapperConfig;
import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.codegen.generator.DomainConfig;

/**
 * 继承类型
 */
public enum ClassExtendsEnum {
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
            // With active record the entity extends Model of itself, for example Model<SysUser>.
            // Otherwise the result of Table.buildExtends(false) is returned unchanged.
            if (globalConfig.isWithActiveRecord()) {
                return " extends Model<" + table.buildEntityClassName() + ">";
            } else {
                return table.buildExtends(false);
            }
        } else if (this == MAPPER) {
            MapperConfig mapperConfig = globalConfig.getMapperConfig();
            return " extends " + mapperConfig.buildSuperClassName() + "<" + table.buildEntityClassName() + ">";
        } else if (this == TABLE_DEF) {
            return " extends TableDef";
        } else if (this == SERVICE) {
            return " extends IService<" + table.buildEntityClassName() + ">";
        } else if (this == SERVICE_IMPL) {
           // The generic arguments are mapper first, then entity: mapper SysUserMapper and entity
           // SysUser give " extends ServiceImpl<SysUserMapper, SysUser>".
           return " extends ServiceImpl<" + table.buildMapperClassName() + ", " + table.buildEntityClassName() + ">";
        } else if (this == CONTROLLER) {
            ControllerConfig controllerConfig = globalConfig.getControllerConfig();
            // Without a configured superclass this branch falls through to the empty result.
            if (controllerConfig.getSuperClass() != null) {
                return " extends " + controllerConfig.buildSuperClassName();
            }
        } else if (this == CACHE_SERVICE) {
            // Requires a DomainConfig registered under __domain. The cache base class is
            // parameterised by the domain class, not by the entity.
            DomainConfig domainConfig = (DomainConfig) globalConfig.getCustomConfig("__domain");
            return " extends AbstractCache<" + domainConfig.buildClassName(table) + ">";
        }else if (this == TYPE_ADAPTER) {
            DomainConfig domainConfig = (DomainConfig) globalConfig.getCustomConfig("__domain");
            return " extends TypeAdapter<" + domainConfig.buildClassName(table) + ">";
        }

        return "";
    }
}
