/*
 * Builds the set of fully qualified class names that a generated source file of each artifact kind
 * must import, given a table, the generator's global configuration and the table's simplified
 * columns. The public get call picks one private builder per constant. Each builder returns an
 * unsorted list that may repeat names, and get sorts it and removes the repeats. Builders that
 * refer to other generated classes form those names from ClassPackageEnum and ClassNameEnum with
 * the same table and configuration. The custom configuration keys read here, such as
 * __cacheService and __infraImplService, are the same keys those enums read.
 */
package io.gitee.gzcltech.mvp.codegen.enums;

import com.mybatisflex.codegen.config.ControllerConfig;
import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.config.MapperConfig;
import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.config.ServiceConfig;
import com.mybatisflex.codegen.config.ServiceImplConfig;
import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.codegen.commons.SimpleColumn;
import io.gitee.gzcltech.mvp.codegen.generator.CacheServiceConfig;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceImplConfig;
import io.gitee.gzcltech.mvp.shaded.org.apache.commons.lang3.StringUtils;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * One constant per generated artifact kind. The same thirteen names appear in ClassNameEnum and
 * ClassPackageEnum, and get has a branch for every one of them.
 */
public enum ClassImportEnum {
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
     * Dispatches on this constant to the matching builder, then sorts the names lexically and
     * collects them into a LinkedHashSet, which keeps that sorted order while dropping repeats.
     * For example, [lombok.Getter, java.io.Serial, java.io.Serial] becomes [java.io.Serial,
     * lombok.Getter]. The cols list is read only by DOMAIN, INFRA_SERVICE_IMPL and TYPE_ADAPTER,
     * and DOMAIN does not read table.
     */
    public Set<String> get(Table table, GlobalConfig globalConfig, List<SimpleColumn> cols) {
        List<String> classes = new ArrayList<>();
        if (this == ENTITY) {
            classes.addAll(entity(table, globalConfig, false));
        } else if (this == ENTITY_BASE) {
            classes.addAll(entity(table, globalConfig, true));
        } else if (this == MAPPER) {
            classes.addAll(mapper(table, globalConfig));
        } else if (this == TABLE_DEF) {
            classes.addAll(tableDef(globalConfig, table));
        } else if (this == SERVICE) {
            classes.addAll(service(table, globalConfig));
        } else if (this == SERVICE_IMPL) {
            classes.addAll(serviceImpl(table, globalConfig));
        } else if (this == DOMAIN) {
            classes.addAll(domains(globalConfig, cols));
        } else if (this == INFRA_SERVICE) {
            classes.addAll(infraService(table, globalConfig));
        } else if (this == CONTROLLER) {
            classes.addAll(controller(table, globalConfig));
        } else if (this == VALIDATOR) {
            classes.addAll(validators(table, globalConfig));
        } else if (this == CACHE_SERVICE) {
            classes.addAll(cacheService(table, globalConfig));
        } else if (this == INFRA_SERVICE_IMPL) {
            classes.addAll(infraServiceImpl(table, globalConfig, cols));
        } else if (this == TYPE_ADAPTER) {
            classes.addAll(typeAdapter(table, globalConfig, cols));
        }

        // 每个类生成的import包要排序和去重
        return classes.stream()
                .sorted()
                .collect(Collectors.toCollection(LinkedHashSet::new));

    }

    /**
     * Imports for an entity class, or for its base class when isBase is true. The table's own
     * buildImports(isBase) supplies the column-driven names, and this method adds the ones implied
     * by the entity configuration switches.
     */
    private List<String> entity(Table table, GlobalConfig globalConfig, boolean isBase) {
        EntityConfig entityConfig = globalConfig.getEntityConfig();
        // Wrapping the result in a new ArrayList lets the additions below go ahead without writing
        // into the collection that buildImports returned.
        List<String> classes = new ArrayList<>(table.buildImports(isBase));

        if (entityConfig.isWithActiveRecord()) {
            classes.add("com.mybatisflex.core.activerecord.Model");
        }

        // java.io.Serial exists only from JDK 14 on, so the import is added for a configured
        // version of 14 or higher; with 11 it is left out.
        if (entityConfig.getJdkVersion() >= 14) {
            classes.add("java.io.Serial");
        }

        if (entityConfig.isWithLombok()) {
            classes.add("lombok.Getter");
            classes.add("lombok.Setter");
            classes.add("lombok.ToString");
            // Accessors is added only when Lombok and active record are both on; with Lombok off
            // it is skipped even for active-record entities.
            if (entityConfig.isWithActiveRecord()) {
                classes.add("lombok.experimental.Accessors");
            }
        }

        return classes;
    }

    /**
     * Imports for the table-definition class, which refers to the entity by its fully qualified
     * name built from ClassPackageEnum.ENTITY and ClassNameEnum.ENTITY. For example, package
     * com.demo.entity and class SysUser give com.demo.entity.SysUser.
     */
    private List<String> tableDef(GlobalConfig globalConfig, Table table) {
        EntityConfig entityConfig = globalConfig.getEntityConfig();
        List<String> classes = new ArrayList<>();
        classes.add("com.mybatisflex.core.query.QueryColumn");
        classes.add("com.mybatisflex.core.table.TableDef");
        // Same JDK 14 rule as for the entity: Serial is imported only for version 14 or higher.
        if (entityConfig.getJdkVersion() >= 14) {
            classes.add("java.io.Serial");
        }
        classes.add("com.mybatisflex.core.row.Row");
        classes.add("java.util.function.Function");
        classes.add(ClassPackageEnum.ENTITY.get(table, globalConfig) + "." + ClassNameEnum.ENTITY.get(table, globalConfig));
        return classes;
    }
    
    /**
     * Imports for the Gson type adapter of the domain class. These are fixed shaded Gson reader
     * and writer types, IOException, the domain class itself and each column's domain property
     * type that needs an import.
     */
    private List<String> typeAdapter(Table table, GlobalConfig globalConfig, List<SimpleColumn> cols) {
        List<String> classes = new ArrayList<>();
        classes.add("io.gitee.gzcltech.mvp.shaded.com.google.gson.TypeAdapter");
        classes.add("io.gitee.gzcltech.mvp.shaded.com.google.gson.stream.JsonReader");
        classes.add("io.gitee.gzcltech.mvp.shaded.com.google.gson.stream.JsonToken");
        classes.add("io.gitee.gzcltech.mvp.shaded.com.google.gson.stream.JsonWriter");
        classes.add("java.io.IOException");
        classes.add(ClassPackageEnum.DOMAIN.get(table, globalConfig) + "." + ClassNameEnum.DOMAIN.get(table, globalConfig));
        // 过滤基本类型
        for (SimpleColumn column : cols) {
            String domainPropertyType = column.getDomainPropertyType();
            // Types under java.lang. are visible without an import and byte[] is an array type
            // that cannot be imported, so both are skipped. For example, java.lang.String is
            // dropped while java.math.BigDecimal is kept. Repeated types are left for get to
            // collapse.
            if (domainPropertyType.startsWith("java.lang.") || domainPropertyType.startsWith("byte[]")) {
                continue;
            }
            classes.add(column.getDomainPropertyType());
        }
        return classes;
    }
    
    /**
     * Imports for the domain class, driven by its columns plus the Lombok and Swagger switches of
     * the entity configuration; no table is needed here.
     */
    private List<String> domains(GlobalConfig globalConfig, List<SimpleColumn> cols) {
        EntityConfig entityConfig = globalConfig.getEntityConfig();
        List<String> classes = new ArrayList<>();
        for (SimpleColumn column : cols) {
            String domainPropertyType = column.getDomainPropertyType();
            // Same skip rule as in typeAdapter: java.lang. types and byte[] need no import.
            if (!domainPropertyType.startsWith("java.lang.") && !domainPropertyType.startsWith("byte[]")) {
                classes.add(column.getDomainPropertyType());
            }

            // 日期默认值
            if (StringUtils.isNotBlank(column.getPropertyDefaultValue())) {
                // DateTimeFormatter is added only when a column has a non-blank default value and
                // its entity property type is java.util.Date, java.time.LocalDate or
                // java.time.LocalDateTime. This test reads getPropertyType, not the domain type
                // checked above. A null or blank default adds nothing.
                if (Date.class.getName().equals(column.getPropertyType()) || LocalDate.class.getName().equals(column.getPropertyType()) || LocalDateTime.class.getName().equals(column.getPropertyType())) {
                    classes.add(DateTimeFormatter.class.getName());
                }
            }
        }

        if (entityConfig.isWithLombok()) {
            classes.add("lombok.Getter");
            classes.add("lombok.Setter");
            classes.add("lombok.ToString");
        }
        // FOX selects the io.swagger.annotations model annotations and DOC selects the OpenAPI v3
        // Schema annotation. Any other version adds nothing, even with Swagger enabled.
        if (entityConfig.isWithSwagger()) {
            if (entityConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.FOX) {
                classes.add("io.swagger.annotations.ApiModel");
                classes.add("io.swagger.annotations.ApiModelProperty");
            } else if (entityConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.DOC) {
                classes.add("io.swagger.v3.oas.annotations.media.Schema");
            }
        }
        return classes;
    }


    /**
     * Imports for the mapper interface: an optional Mapper annotation, an optional data-source
     * annotation, the configured mapper superclass and the entity it is typed with.
     */
    private List<String> mapper(Table table, GlobalConfig globalConfig) {
        List<String> classes = new ArrayList<>();

        MapperConfig mapperConfig = globalConfig.getMapperConfig();
        if (mapperConfig.isMapperAnnotation()) {
            classes.add("org.apache.ibatis.annotations.Mapper");
        }

        // Only the presence of this key in the custom configuration matters here, not its value.
        if (globalConfig.getCustomConfig().containsKey("mapperDataSourceName")) {
            classes.add("com.mybatisflex.annotation.UseDataSource");
        }

        // The superclass import is added unconditionally here, unlike in the controller, where it
        // depends on a configured superclass.
        classes.add(mapperConfig.buildSuperClassImport());
        classes.add(ClassPackageEnum.ENTITY.get(table, globalConfig) + "." + ClassNameEnum.ENTITY.get(table, globalConfig));
        return classes;
    }

    /**
     * Imports for the YAVI validator of the domain class, which needs the domain class's fully
     * qualified name.
     */
    private List<String> validators(Table table, GlobalConfig globalConfig) {
        List<String> classes = new ArrayList<>();
        classes.add("am.ik.yavi.core.Validator");
        classes.add("am.ik.yavi.core.Constraint");
        classes.add("io.gitee.gzcltech.mvp.errors.yavi.Validators");
        classes.add(ClassPackageEnum.DOMAIN.get(table, globalConfig) + "." + ClassNameEnum.DOMAIN.get(table, globalConfig));
        return classes;
    }

    /**
     * Imports for the controller: fixed request and response models, Spring web and SLF4J types,
     * and the domain, validator and infra service classes it wires together, followed by
     * annotations chosen by configuration.
     */
    private List<String> controller(Table table, GlobalConfig globalConfig) {
        List<String> classes = new ArrayList<>();
        EntityConfig entityConfig = globalConfig.getEntityConfig();
        ControllerConfig controllerConfig = globalConfig.getControllerConfig();

        classes.add("io.gitee.gzcltech.mvp.errors.ResponseHelper");
        classes.add("io.gitee.gzcltech.mvp.models.result.PageResult");
        classes.add("io.gitee.gzcltech.mvp.models.rest.BaseResponse");
        classes.add("io.gitee.gzcltech.mvp.models.rest.ListResponse");
        classes.add("io.gitee.gzcltech.mvp.models.rest.ObjectResponse");
        classes.add("io.gitee.gzcltech.mvp.models.rest.PageResponse");
        classes.add("io.gitee.gzcltech.mvp.models.rest.QueryRequest");
        classes.add("io.gitee.gzcltech.mvp.models.rest.PageRequest");
        classes.add("io.gitee.gzcltech.mvp.models.rest.BatchRequest");

        classes.add("org.springframework.beans.factory.annotation.Autowired");
        classes.add("io.gitee.gzcltech.mvp.errors.yavi.Validators");
        classes.add("java.util.List");
        // These three generated classes are resolved through ClassPackageEnum and ClassNameEnum,
        // which read them from the __domain, __validator and __infraService custom configuration
        // entries.
        classes.add(ClassPackageEnum.DOMAIN.get(table, globalConfig) + "." + ClassNameEnum.DOMAIN.get(table, globalConfig));
        classes.add(ClassPackageEnum.VALIDATOR.get(table, globalConfig) + "." + ClassNameEnum.VALIDATOR.get(table, globalConfig));
        classes.add(ClassPackageEnum.INFRA_SERVICE.get(table, globalConfig) + "." + ClassNameEnum.INFRA_SERVICE.get(table, globalConfig));
        classes.add("org.springframework.web.bind.annotation.GetMapping");
        classes.add("org.springframework.web.bind.annotation.PathVariable");
        classes.add("org.springframework.web.bind.annotation.PostMapping");
        classes.add("org.springframework.web.bind.annotation.RequestBody");
        classes.add("org.springframework.web.bind.annotation.RequestMapping");

        classes.add("org.slf4j.Logger");
        classes.add("org.slf4j.LoggerFactory");

        if (controllerConfig.isRestStyle()) {
            classes.add("org.springframework.web.bind.annotation.RestController");
        }

        // A superclass import is added only when a superclass is configured.
        if (controllerConfig.getSuperClass() != null) {
            classes.add(controllerConfig.buildSuperClassImport());
        }

        // FOX adds the io.swagger.annotations API annotations and DOC adds the OpenAPI v3 Tag,
        // Operation and Parameter annotations. Any other version adds nothing.
        if (entityConfig.isWithSwagger()) {
            if (entityConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.FOX) {
                classes.add("io.swagger.annotations.Api");
                classes.add("io.swagger.annotations.ApiOperation");
                classes.add("io.swagger.annotations.ApiParam");
            } else if (entityConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.DOC) {
                classes.add("io.swagger.v3.oas.annotations.tags.Tag");
                classes.add("io.swagger.v3.oas.annotations.Operation");
                classes.add("io.swagger.v3.oas.annotations.Parameter");
            }
        }
        return classes;
    }

    /**
     * Imports for the cache service, which uses AbstractCache, Redisson map loader and writer
     * types, MessagePack packing types and standard collections. Spring types are added only when
     * enabled.
     */
    private List<String> cacheService(Table table, GlobalConfig globalConfig) {
        List<String> classes = new ArrayList<>();
        // The __cacheService entry must be a CacheServiceConfig, or the cast throws
        // ClassCastException. The name and package enums read the same entry.
        CacheServiceConfig cacheServiceConfig = (CacheServiceConfig) globalConfig.getCustomConfig("__cacheService");

        classes.add(ClassPackageEnum.DOMAIN.get(table, globalConfig) + "." + ClassNameEnum.DOMAIN.get(table, globalConfig));
        classes.add(ClassPackageEnum.INFRA_SERVICE.get(table, globalConfig) + "." + ClassNameEnum.INFRA_SERVICE.get(table, globalConfig));

        classes.add("io.gitee.gzcltech.mvp.redisclient.cache.AbstractCache");
        classes.add("io.gitee.gzcltech.mvp.redisclient.cache.CacheStrategyEnum");
        classes.add("org.msgpack.core.MessageBufferPacker");
        classes.add("org.msgpack.core.MessagePack");
        classes.add("org.msgpack.core.MessageUnpacker");
        classes.add("org.msgpack.value.ImmutableValue");
        classes.add("org.msgpack.value.Value");
        classes.add("org.msgpack.value.ValueFactory");
        classes.add("org.redisson.api.map.MapLoader");
        classes.add("org.redisson.api.map.MapWriter");

        classes.add("org.slf4j.Logger");
        classes.add("org.slf4j.LoggerFactory");
        // Spring enablement is a nullable Boolean and null counts as disabled, so only an explicit
        // true adds the Autowired, Service and InitializingBean imports.
        if (cacheServiceConfig.getSpringEnabled() != null && cacheServiceConfig.getSpringEnabled()) {
            classes.add("org.springframework.beans.factory.annotation.Autowired");
            classes.add("org.springframework.stereotype.Service");
            classes.add("org.springframework.beans.factory.InitializingBean");
        }
        classes.add("java.io.IOException");
        classes.add("java.util.ArrayList");
        classes.add("java.util.Collection");
        classes.add("java.util.List");
        classes.add("java.util.Map");
        classes.add("java.util.Optional");
        return classes;
    }

    /**
     * Imports for the infra service interface: the domain class plus fixed paging, query and batch
     * request types. infraServiceImpl reuses this list as its starting point.
     */
    private List<String> infraService(Table table, GlobalConfig globalConfig) {
        List<String> classes = new ArrayList<>();
        classes.add(ClassPackageEnum.DOMAIN.get(table, globalConfig) + "." + ClassNameEnum.DOMAIN.get(table, globalConfig));
        classes.add("java.util.List");
        classes.add("io.gitee.gzcltech.mvp.models.rest.PageRequest");
        classes.add("io.gitee.gzcltech.mvp.models.result.PageResult");
        classes.add("io.gitee.gzcltech.mvp.models.rest.QueryRequest");
        classes.add("io.gitee.gzcltech.mvp.models.rest.BatchRequest");
        return classes;
    }

    /**
     * Imports for the infra service implementation: everything the interface imports, plus
     * MyBatis-Flex query and paging types, the entity, mapper and interface classes, and
     * conditional Spring and date-helper imports.
     */
    private List<String> infraServiceImpl(Table table, GlobalConfig globalConfig, List<SimpleColumn> cols) {
        List<String> classes = new ArrayList<>();
        classes.addAll(infraService(table, globalConfig));
        // The __infraImplService entry must be an InfraServiceImplConfig, or the cast throws
        // ClassCastException. It is the same key that ClassNameEnum and ClassPackageEnum use for
        // INFRA_SERVICE_IMPL.
        InfraServiceImplConfig infraServiceImplConfig = (InfraServiceImplConfig) globalConfig.getCustomConfig("__infraImplService");
        classes.add("com.mybatisflex.core.paginate.Page");
        classes.add("com.mybatisflex.core.query.QueryWrapper");
        classes.add("com.mybatisflex.core.BaseMapper");
        classes.add("com.mybatisflex.core.row.Db");
        classes.add("com.mybatisflex.core.util.SqlUtil");
        classes.add("io.gitee.gzcltech.mvp.models.result.Results");
        classes.add("java.util.Optional");
        classes.add("java.util.stream.Collectors");
        classes.add("java.util.Arrays");
        classes.add("java.util.Collections");
        classes.add("io.gitee.gzcltech.mvp.mybatisflex.QueryRequestHelper");
        // Same null-as-false rule as for the cache service: only an explicit true adds the Spring
        // Service and Autowired imports.
        if (infraServiceImplConfig.getSpringEnabled() != null && infraServiceImplConfig.getSpringEnabled()) {
            classes.add("org.springframework.stereotype.Service");
            classes.add("org.springframework.beans.factory.annotation.Autowired");
        }
        classes.add(ClassPackageEnum.ENTITY.get(table, globalConfig) + "." + ClassNameEnum.ENTITY.get(table, globalConfig));
        classes.add(ClassPackageEnum.MAPPER.get(table, globalConfig) + "." + ClassNameEnum.MAPPER.get(table, globalConfig));
        classes.add(ClassPackageEnum.INFRA_SERVICE.get(table, globalConfig) + "." + ClassNameEnum.INFRA_SERVICE.get(table, globalConfig));


        // ModelUtils is added once if any column's property type is java.util.Date, LocalDate or
        // LocalDateTime. The break stops the scan at the first such column, and a table without
        // date columns adds nothing.
        for (SimpleColumn col : cols) {
            if (Date.class.getName().equals(col.getPropertyType()) || LocalDate.class.getName().equals(col.getPropertyType()) || LocalDateTime.class.getName().equals(col.getPropertyType())) {
                classes.add("io.gitee.gzcltech.mvp.models.ModelUtils");
                break;
            }
        }


        return classes;
    }


    /**
     * Imports for the service interface: the configured service superclass and the entity class.
     */
    private List<String> service(Table table, GlobalConfig globalConfig) {
        List<String> classes = new ArrayList<>();
        ServiceConfig serviceConfig = globalConfig.getServiceConfig();
        classes.add(serviceConfig.buildSuperClassImport());
        classes.add(ClassPackageEnum.ENTITY.get(table, globalConfig) + "." + ClassNameEnum.ENTITY.get(table, globalConfig));
        return classes;
    }

    /**
     * Imports for the service implementation: the configured superclass, the entity, the mapper,
     * the service interface and Spring's Service annotation.
     */
    private List<String> serviceImpl(Table table, GlobalConfig globalConfig) {
        List<String> classes = new ArrayList<>();
        PackageConfig packageConfig = globalConfig.getPackageConfig();
        ServiceImplConfig serviceImplConfig = globalConfig.getServiceImplConfig();
        classes.add(serviceImplConfig.buildSuperClassImport());
        classes.add(ClassPackageEnum.ENTITY.get(table, globalConfig) + "." + ClassNameEnum.ENTITY.get(table, globalConfig));
        // ClassPackageEnum.ENTITY and ClassNameEnum.ENTITY return getEntityPackage and
        // buildEntityClassName, so this yields the same string as the line above, and get keeps
        // one copy.
        classes.add(packageConfig.getEntityPackage() + "." + table.buildEntityClassName());
        // Built directly from the package config and the table, which gives the same result as
        // ClassPackageEnum.MAPPER with ClassNameEnum.MAPPER.
        classes.add(packageConfig.getMapperPackage() + "." + table.buildMapperClassName());
        classes.add(packageConfig.getServicePackage() + "." + table.buildServiceClassName());
        classes.add("org.springframework.stereotype.Service");
        return classes;
    }

}
