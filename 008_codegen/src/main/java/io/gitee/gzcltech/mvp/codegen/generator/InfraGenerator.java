/*
 * Writes the infrastructure layer for each table, each class into its own package: the
 * implementation class, a cache class when the table enables caching, and a converter. On this
 * generator's first table it also writes three shared classes: ConverterBase, QueryRequestHelper
 * and InitMyBatisFlexComponent. Every file goes through generateInternal. It resolves the path,
 * keeps existing files unless infra override is on, and renders the named template. The model
 * holds class names, the cache key, the primary key type and the deleted column names.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.commons.ExtTable;
import io.gitee.gzcltech.mvp.codegen.commons.NewClassImport;
import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtPackageConfig;
import io.gitee.gzcltech.mvp.codegen.config.InfraConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfraGenerator extends AbstractGenerator implements IGenerator {

    private static final String TEMPLATE = "infra.ftl";

    public InfraGenerator() {
        this(TEMPLATE);
    }

    public InfraGenerator(String templatePath) {
        super(templatePath);
    }

    @Override
    protected void generate0(Table table, ExtGlobalConfig extGlobalConfig) {
        InfraConfig infraConfig = extGlobalConfig.getInfraConfig();
        if (!infraConfig.isGenerateEnable()) {
            return;
        }
        NewClassImport classImport = NewClassImport.create(table, extGlobalConfig);
        ExtTable newTable = ExtTable.create(table, extGlobalConfig);
        ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();
        // The implementation gets the API infra class name as superClass. ApiInfraGenerator writes
        // a class with that same name for the same table.
        generateInternal(newTable, extGlobalConfig, newTable.buildInfraClassName(), getTemplatePath(), classImport.infra(),
                newTable.buildApiInfraClassName(), extPackageConfig.getInfraImplPackage());
        // BizGenerator adds cacheClassName under this same condition, so the two stay consistent.
        if (newTable.isEnableCache()) {
            generateInternal(newTable, extGlobalConfig, newTable.buildCacheClassName(), "cache.ftl", classImport.cache(),
                    null, extPackageConfig.getInfraCachePackage());
        }
        generateInternal(newTable, extGlobalConfig, newTable.buildConverterClassName(), "converter.ftl", classImport.converter(),
                null, extPackageConfig.getInfraConvertPackage());
        // executed is false only during this instance's first generate0, so these
        // table-independent classes are rendered with the first table's model and imports.
        if (!executed) {
            // ConverterBase goes into the same converter package as the per-table converters.
            generateInternal(newTable, extGlobalConfig, "ConverterBase", "converterBase.ftl", Collections.emptyList(),
                    null, extPackageConfig.getInfraConvertPackage());
            generateInternal(newTable, extGlobalConfig, "QueryRequestHelper", "queryRequestHelper.ftl", classImport.queryRequestHelper(),
                    null, extPackageConfig.getInfraCommonsPackage());
            generateInternal(newTable, extGlobalConfig, "InitMyBatisFlexComponent", "initMyBatisFlexComponent.ftl", Collections.emptyList(),
                    null, extPackageConfig.getInfraComponentsPackage());
        }
    }


    private void generateInternal(ExtTable extTable, ExtGlobalConfig extGlobalConfig, String className, String templateName, List<String> importClasses,
                                  String superClass, String packageName) {
        ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();
        extGlobalConfig.getEntityConfig();
        InfraConfig infraConfig = extGlobalConfig.getInfraConfig();
        extGlobalConfig.getCacheConfig();
        Table table = extTable.unwapper();
        String path = packageName.replace(".", File.separator);
        // Package dots become separators under the ext config's source dir, so "a.b" plus "X"
        // gives sourceDir/a/b/X.java on Unix.
        Path file = Paths.get(extGlobalConfig.getSourceDir(), path, className + ".java");
        // An existing file is kept unless the infra override flag is set.
        if (Files.exists(file) && !infraConfig.isOverride()) {
            return;
        }
        Map<String, Object> params = new HashMap<>(8);
        params.put("table", table);
        params.put("extTable", extTable);
        params.put("packageName", packageName);
        params.put("importClasses", importClasses);
        params.put("className", className);
        params.put("superClass", superClass);
        params.put("domainClassName", extTable.buildDomainClassName());
        // The entity and mapper names come from the wrapped library Table, while the other class
        // names come from the ExtTable wrapper.
        params.put("entityClassName", table.buildEntityClassName());
        params.put("dateFormatter", extGlobalConfig.getDateFormatter());
        // The infraClassName key holds the API infra class name, the same value BizGenerator puts
        // under that key.
        params.put("infraClassName", extTable.buildApiInfraClassName());
        params.put("cacheKey", extTable.buildCacheKey());
        params.put("pkClassType", extTable.getPkClassType());
        params.put("deletedColumnNames", infraConfig.getDeletedColumnNames());
        // cacheClassName is absent for tables without caching.
        if (extTable.isEnableCache()) {
            params.put("cacheClassName", extTable.buildCacheClassName());
        }
        params.put("mapperClassName", table.buildMapperClassName());
        params.put("converterClassName", extTable.buildConverterClassName());
        params.put("javadocConfig", extGlobalConfig.getJavadocConfig());
        // Custom entries go in last and replace any same-named keys set above.
        params.putAll(extGlobalConfig.getCustomConfig());
        extGlobalConfig.getTemplateConfig().getTemplate().generate(params, templateName, file.toFile());
        System.out.println(className + " ---> " + file);
    }
}
