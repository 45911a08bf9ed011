/*
 * For each table, writes the business implementation class and an Excel upload listener, each into
 * its own package. On this generator's first table it also writes a shared ExcelExportHelper.
 * generateInternal takes the target package as an argument and builds a wider template model. That
 * model holds the names of the API infra, converter, listener and optional cache classes that the
 * generated code refers to.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.commons.ExtTable;
import io.gitee.gzcltech.mvp.codegen.commons.NewClassImport;
import io.gitee.gzcltech.mvp.codegen.config.BizConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtPackageConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizGenerator extends AbstractGenerator implements IGenerator {


    private static final String TEMPLATE = "biz.ftl";

    public BizGenerator() {
        this(TEMPLATE);
    }

    public BizGenerator(String templatePath) {
        super(templatePath);
    }

    @Override
    protected void generate0(Table table, ExtGlobalConfig extGlobalConfig) {
        BizConfig bizConfig = extGlobalConfig.getBizConfig();
        if (!bizConfig.isGenerateEnable()) {
            return;
        }
        NewClassImport classImport = NewClassImport.create(table, extGlobalConfig);
        ExtTable newTable = ExtTable.create(table, extGlobalConfig);
        ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();
        // The biz class gets the API biz class name as its superClass. ApiBizGenerator writes a
        // class with that same name for the same table.
        generateInternal(newTable, extGlobalConfig, newTable.buildBizClassName(), getTemplatePath(), classImport.biz(),
                newTable.buildApiBizClassName(), extPackageConfig.getBizImplPackage());
        generateInternal(newTable, extGlobalConfig, newTable.buildExcelUploadListenerClassName(), "excelUploadListener.ftl", classImport.excelUploadListener(),
                null, extPackageConfig.getBizListenerPackage());
        // Runs only while executed is false, that is, during this instance's first generate0. An
        // existing file still follows the biz override flag.
        if (!executed) {
            generateInternal(newTable, extGlobalConfig, "ExcelExportHelper", "excelExportHelper.ftl", classImport.excelExportHelper(),
                    null, extPackageConfig.getBizCommonsPackage());
        }
    }

    private void generateInternal(ExtTable extTable, ExtGlobalConfig extGlobalConfig, String className, String templateName, List<String> importClasses,
                                  String superClass, String packageName) {
        ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();
        extGlobalConfig.getEntityConfig();
        BizConfig bizConfig = extGlobalConfig.getBizConfig();
        Table table = extTable.unwapper();
        // For example, package "a.b" and class name "X" give sourceDir/a/b/X.java on Unix.
        String path = packageName.replace(".", File.separator);
        Path file = Paths.get(extGlobalConfig.getSourceDir(), path, className + ".java");
        // An existing file is kept unless the biz override flag is set.
        if (Files.exists(file) && !bizConfig.isOverride()) {
            return;
        }
        Map<String, Object> params = new HashMap<>(16);
        params.put("extTable", extTable);
        params.put("table", table);
        params.put("packageName", packageName);
        params.put("importClasses", importClasses);
        params.put("className", className);
        params.put("superClass", superClass);
        params.put("domainClassName", extTable.buildDomainClassName());
        params.put("entityClassName", extTable.buildEntityClassName());
        // apiInfraClassName and the later infraClassName hold the same value, so templates can use
        // either key.
        params.put("apiInfraClassName", extTable.buildApiInfraClassName());
        params.put("dateFormatter", extGlobalConfig.getDateFormatter());
        params.put("javadocConfig", extGlobalConfig.getJavadocConfig());
        params.put("infraClassName", extTable.buildApiInfraClassName());
        params.put("converterClassName", extTable.buildConverterClassName());
        params.put("excelUploadExcelListenerClassName", extTable.buildExcelUploadListenerClassName());
        // cacheClassName is present only for cache-enabled tables, the same condition under which
        // InfraGenerator writes the cache class.
        if (extTable.isEnableCache()) {
            params.put("cacheClassName", extTable.buildCacheClassName());
        }
        // Added last, so custom entries replace any same-named keys set above.
        params.putAll(extGlobalConfig.getCustomConfig());
        extGlobalConfig.getTemplateConfig().getTemplate().generate(params, templateName, file.toFile());
        System.out.println(className + " ---> " + file);
    }
}
