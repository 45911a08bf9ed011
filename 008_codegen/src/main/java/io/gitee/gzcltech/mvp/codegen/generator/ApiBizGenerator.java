/*
 * For each table, writes an API business-service class into the configured API biz package. On
 * this generator's first table it also writes two shared Excel callback classes. generate0 checks
 * the enable switch, builds the table wrapper and the import lists, then calls generateInternal
 * once per output class. generateInternal resolves the target file, keeps existing files unless
 * override is on, fills the template model and renders the named template.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.commons.ExtTable;
import io.gitee.gzcltech.mvp.codegen.commons.NewClassImport;
import io.gitee.gzcltech.mvp.codegen.config.ApiBizConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtPackageConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class ApiBizGenerator extends AbstractGenerator implements IGenerator {

    /**
     * Default template for the per-table class; the one-argument constructor replaces it.
     */
    public static final String TEMPLATE = "apiBiz.ftl";

    public ApiBizGenerator() {
        this(TEMPLATE);
    }

    public ApiBizGenerator(String templatePath) {
        super(templatePath);
    }

    @Override
    protected void generate0(Table table, ExtGlobalConfig extGlobalConfig) {
        ApiBizConfig apiBizConfig = extGlobalConfig.getApiBizConfig();
        if (!apiBizConfig.isGenerateEnable()) {
            return;
        }
        NewClassImport classImport = NewClassImport.create(table, extGlobalConfig);
        ExtTable extTable = ExtTable.create(table, extGlobalConfig);
        // The super class is passed as its simple name, so a configured com.x.BaseBiz becomes
        // "BaseBiz". It is null when none is configured.
        generateInternal(extTable, extGlobalConfig, extTable.buildApiBizClassName(), getTemplatePath(), classImport.apiBiz(), Optional.ofNullable(apiBizConfig.getSuperClass()).map(Class::getSimpleName).orElse(null));
        // executed is still false only during this instance's first generate0, so these shared
        // classes are written once, with the first table's wrapper in their model.
        if (!executed) {
            generateInternal(extTable, extGlobalConfig, "ExcelUploadCallbackBizService", "excelUploadCallbackBizService.ftl", classImport.excelUploadCallbackBizService(), null);
            generateInternal(extTable, extGlobalConfig, "ExcelDownloadBizCallback", "excelDownloadBizCallback.ftl", Collections.emptyList(), null);
        }
    }

    private void generateInternal(ExtTable extTable, ExtGlobalConfig extGlobalConfig, String className, String templateName, List<String> importClasses, String superClass) {
        ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();
        extGlobalConfig.getEntityConfig();
        PackageConfig packageConfig = extGlobalConfig.getPackageConfig();
        ApiBizConfig apiBizConfig = extGlobalConfig.getApiBizConfig();
        Table table = extTable.unwapper();
        String packageName = extPackageConfig.getApiBizPackage();
        // Package dots become path separators, so "a.b.c" becomes "a/b/c" on Unix. The file goes
        // under the package config's source dir as className + ".java".
        String path = packageName.replace(".", File.separator);
        Path file = Paths.get(packageConfig.getSourceDir(), path, className + ".java");
        // An existing file is kept unless the API biz override flag is set, and this also holds
        // for the shared callback classes.
        if (Files.exists(file) && !apiBizConfig.isOverride()) {
            return;
        }
        Map<String, Object> params = new HashMap<>(8);
        params.put("packageName", packageName);
        params.put("importClasses", importClasses);
        params.put("className", className);
        params.put("superClass", superClass);
        params.put("domainClassName", extTable.buildDomainClassName());
        params.put("extTable", extTable);
        params.put("table", table);
        params.put("javadocConfig", extGlobalConfig.getJavadocConfig());
        // Custom config entries are added last, so any entry whose key matches one set above
        // replaces that value.
        params.putAll(extGlobalConfig.getCustomConfig());
        extGlobalConfig.getTemplateConfig().getTemplate().generate(params, templateName, file.toFile());
        System.out.println(className + " ---> " + file);
    }

}
