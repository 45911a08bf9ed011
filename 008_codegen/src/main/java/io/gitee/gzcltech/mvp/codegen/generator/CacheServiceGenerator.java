/*
 * Renders one cache service source file per table from a FreeMarker template, but only when the
 * cache config exists, is enabled, and lists that table. After the checks pass, it builds a
 * GeneratorHandler with the CACHE_SERVICE file kind and the matching package, import, annotation,
 * name, extends, implements and comment enums. It then passes three extra template parameters.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.enums.ClassAnnotationEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassCommentEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassExtendsEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassImplementsEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassImportEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassNameEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassPackageEnum;
import io.gitee.gzcltech.mvp.codegen.enums.JavaFileEnum;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CacheService生成器：只负责CacheService文件的生成逻辑
 */
public class CacheServiceGenerator implements IGenerator {
    // CacheService模板文件名（适配FreeMarker）
    private static final String TEMPLATE = "cacheService.ftl";
    // 模板文件路径（默认使用TEMPLATE）
    private String templatePath = TEMPLATE;

    @Override
    public String getTemplatePath() {
        return templatePath;
    }

    /**
     * Replaces the default "cacheService.ftl" for all later generate calls on this instance.
     */
    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    /**
     * The checks run from cheapest to most specific: config presence and enable flag, then a
     * non-empty table list, then a name match. Any failing check returns silently.
     */
    @Override
    public void generate(Table table, GlobalConfig globalConfig) {
        // 仅当开启CacheService生成时才执行
        CacheServiceConfig cacheServiceConfig = (CacheServiceConfig) globalConfig.getCustomConfig(CacheServiceConfig.NAME);
        // A missing registration and a disabled flag are treated the same way: nothing is
        // generated.
        if (cacheServiceConfig == null || !cacheServiceConfig.isGenerateEnable()) {
            return;
        }
        // 检查当前表是否在需要缓存的列表中
        List<String> cacheTables = cacheServiceConfig.getCacheTables();
        if (cacheTables == null || cacheTables.isEmpty()) {
            return;
        }
        // A table matches if the list holds its exact name, or holds an entry equal ignoring case
        // to the name with underscores removed. Example: table "sys_user" matches "sys_user",
        // "SysUser" or "sysuser". It does not match "SYS_USER", because that entry fails the exact
        // check and still contains an underscore.
        String newName = table.getName().replace("_", "");
        boolean contains = cacheTables.contains(table.getName());
        if (!contains && cacheTables.stream().noneMatch(s -> s.equalsIgnoreCase(newName))) {
            return;
        }
        // 获取InfraService配置，用于获取Service类名
        InfraServiceConfig infraServiceConfig =
                (InfraServiceConfig) globalConfig.getCustomConfig("__infraService");
        GeneratorHandler handler = new GeneratorHandler(
                table,
                globalConfig,
                JavaFileEnum.CACHE_SERVICE,
                cacheServiceConfig.isOverwriteEnable(),
                ClassPackageEnum.CACHE_SERVICE,
                ClassImportEnum.CACHE_SERVICE,
                ClassAnnotationEnum.CACHE_SERVICE,
                ClassNameEnum.CACHE_SERVICE,
                ClassExtendsEnum.CACHE_SERVICE,
                ClassImplementsEnum.CACHE_SERVICE,
                ClassCommentEnum.CACHE_SERVICE
        );
        Map<String, Object> params = new HashMap<>();
        // The service class name comes from the config registered under "__infraService". That
        // config is dereferenced without a null check, so it must be registered whenever cache
        // generation is enabled.
        params.put("serviceClassName", infraServiceConfig.buildClassName(table));
        // The strategy enum is passed as its name string, for example "DB_FIRST".
        params.put("cacheStrategy", cacheServiceConfig.getCacheStrategy().name());
        // A null springEnabled is passed as false, so the template always receives a primitive
        // boolean.
        params.put("springEnabled", cacheServiceConfig.getSpringEnabled() != null && cacheServiceConfig.getSpringEnabled());
        handler.generate(templatePath, params);
    }
}
