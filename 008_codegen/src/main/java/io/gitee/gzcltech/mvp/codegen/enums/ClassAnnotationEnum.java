/*
 * Builds the class-level annotation lines for each kind of generated class from the table and the
 * mybatis-flex GlobalConfig. get branches on the constant, and each branch reads only the config
 * flags it needs. Kinds with no branch, such as SERVICE, TABLE_DEF, VALIDATOR or TYPE_ADAPTER, get
 * an empty list.
 */
package io.gitee.gzcltech.mvp.codegen.enums;

import com.mybatisflex.codegen.config.ControllerConfig;
import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.config.MapperConfig;
import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.codegen.generator.CacheServiceConfig;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceImplConfig;
import io.gitee.gzcltech.mvp.shaded.com.google.common.base.CaseFormat;
import io.gitee.gzcltech.mvp.shaded.org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 注解类型
 */
public enum ClassAnnotationEnum {
    /**
     * The same thirteen constants, in the same order, appear in ClassCommentEnum, ClassExtendsEnum
     * and ClassImplementsEnum.
     */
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
     * Returns a new list on every call, never null and possibly empty, with entries in the order
     * they are added below.
     */
    public List<String> get(Table table, GlobalConfig globalConfig) {
        List<String> annotations = new ArrayList<>();

        EntityConfig entityConfig = globalConfig.getEntityConfig();
        if (this == ENTITY
                || this == ENTITY_BASE) {
            // Lombok annotations are added only when Lombok is on. With active record, ToString
            // also includes superclass fields and setters become chainable.
            if (entityConfig.isWithLombok()) {
                annotations.add("@Getter");
                annotations.add("@Setter");

                if (entityConfig.isWithActiveRecord()) {
                    annotations.add("@ToString(callSuper = true)");
                    annotations.add("@Accessors(chain = true)");
                } else {
                    annotations.add("@ToString");
                }
            }

            // The table annotation goes on the entity only when no base class is generated.
            // removeEnd strips one trailing newline so the entry stays a single line.
            if (!entityConfig.isWithBaseClassEnable()) {
                annotations.add(StringUtils.removeEnd(table.buildTableAnnotation(), "\n"));
            }
        } else if (this == MAPPER) {
            MapperConfig mapperConfig = globalConfig.getMapperConfig();
            if (mapperConfig.isMapperAnnotation()) {
                annotations.add("@Mapper");
            }

            Map<String, Object> customConfig = globalConfig.getCustomConfig();
            // Only the presence of the mapperDataSourceName key is checked, and its value goes
            // into the quotes as-is: ds2 gives @UseDataSource("ds2").
            if (customConfig.containsKey("mapperDataSourceName")) {
                annotations.add("@UseDataSource(\"" + customConfig.get("mapperDataSourceName") + "\")");
            }
        } else if (this == SERVICE_IMPL) {
            annotations.add("@Service");
        } else if (this == INFRA_SERVICE_IMPL) {
            // Requires an InfraServiceImplConfig registered under __infraImplService. A null
            // springEnabled counts as off, so only an explicit true adds @Service.
            InfraServiceImplConfig infraServiceImplConfig = (InfraServiceImplConfig) globalConfig.getCustomConfig("__infraImplService");
            if (infraServiceImplConfig.getSpringEnabled() != null
                    && infraServiceImplConfig.getSpringEnabled()) {
                annotations.add("@Service");
            }
        } else if (this == CACHE_SERVICE) {
            // The cache service follows the same rule, read from __cacheService.
            CacheServiceConfig cacheServiceConfig = (CacheServiceConfig) globalConfig.getCustomConfig("__cacheService");
            if (cacheServiceConfig.getSpringEnabled() != null
                    && cacheServiceConfig.getSpringEnabled()) {
                annotations.add("@Service");
            }
        } else if (this == DOMAIN) {
            if (entityConfig.isWithLombok()) {
                annotations.add("@Getter");
                annotations.add("@Setter");
                annotations.add("@ToString");
            }

            // FOX gives @ApiModel and DOC gives @Schema, both labelled with the
            // ClassNameEnum.DOMAIN name. Any other Swagger version adds nothing.
            if (entityConfig.isWithSwagger()) {
                if (entityConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.FOX) {
                    annotations.add("@ApiModel(\"" + ClassNameEnum.DOMAIN.get(table, globalConfig) + "\")");
                } else if (entityConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.DOC) {
                    annotations.add("@Schema(description = \"" + ClassNameEnum.DOMAIN.get(table, globalConfig) + "\")");
                }
            }
        } else if (this == CONTROLLER) {
            // 生成类注解
            ControllerConfig controllerConfig = globalConfig.getControllerConfig();
            if (controllerConfig.isRestStyle()) {
                annotations.add("@RestController");
            }
            String path;
            if (controllerConfig.getRequestMappingPrefix() != null) {
                // The entity class name is converted from UpperCamel to lower-hyphen and may get a
                // prefix: entity SysUser with prefix api yields @RequestMapping("/api/sys-user"),
                // and with no prefix @RequestMapping("/sys-user").
                path = controllerConfig.getRequestMappingPrefix() + "/" + CaseFormat.UPPER_CAMEL.converterTo(CaseFormat.LOWER_HYPHEN).convert(table.buildEntityClassName());
            } else {
                path = CaseFormat.UPPER_CAMEL.converterTo(CaseFormat.LOWER_HYPHEN).convert(table.buildEntityClassName());
            }
            annotations.add("@RequestMapping(\"/" + path + "\")");

            if (entityConfig.isWithSwagger()) {
                if (entityConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.FOX) {
                    annotations.add("@Api(\"" + ClassNameEnum.ENTITY.get(table, globalConfig) + "的API接口\")");
                } else if (entityConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.DOC) {
                    annotations.add("@Tag(name = \"" + ClassNameEnum.ENTITY.get(table, globalConfig) + "的API接口\")");
                }
            }
        }

        return annotations;
    }
}
