/*
 * For each table, writes an API infrastructure class into the API infra package. On this
 * generator's first table it also writes a shared PageInfraResult class. The protected generate0
 * decides what to write, and a private six-argument overload with the same name renders each file.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.commons.ExtTable;
import io.gitee.gzcltech.mvp.codegen.commons.NewClassImport;
import io.gitee.gzcltech.mvp.codegen.config.ApiInfraConfig;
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

public class ApiInfraGenerator extends AbstractGenerator implements IGenerator {

    private static final String TEMPLATE = "apiInfra.ftl";

    public ApiInfraGenerator() {
        this(TEMPLATE);
    }

    public ApiInfraGenerator(String templatePath) {
        super(templatePath);
    }

    @Override
    protected void generate0(Table table, ExtGlobalConfig extGlobalConfig) {
        ApiInfraConfig apiInfraConfig = extGlobalConfig.getApiInfraConfig();
        if (!apiInfraConfig.isGenerateEnable()) {
            return;
        }
        ExtTable extTable = ExtTable.create(table, extGlobalConfig);
        NewClassImport classImport = NewClassImport.create(table, extGlobalConfig);
        // Simple name of the configured super class, or null when none is set.
        String superClass = Optional.ofNullable(apiInfraConfig.getSuperClass()).map(Class::getSimpleName).orElse(null);
        generate0(extTable, extGlobalConfig, extTable.buildApiInfraClassName(), getTemplatePath(), classImport.apiInfra(), superClass);
        // Runs only during this instance's first generate0, because the base class sets executed
        // after it returns.
        if (!executed) {
            generate0(extTable, extGlobalConfig, "PageInfraResult", "pageResult.ftl", Collections.emptyList(), null);
        }
    }

    private void generate0(ExtTable extTable, ExtGlobalConfig extGlobalConfig, String className, String templateName, List<String> importClasses, String superClass) {
        ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();
        extGlobalConfig.getEntityConfig();
        ApiInfraConfig apiInfraConfig = extGlobalConfig.getApiInfraConfig();
        String packageName = extPackageConfig.getApiInfraPackage();
        String path = packageName.replace(".", File.separator);
        // The root is the ext config's source dir, whereas ApiBizGenerator takes its root from the
        // package config.
        Path file = Paths.get(extGlobalConfig.getSourceDir(), path, className + ".java");
        // An existing file is kept unless the API infra override flag is set.
        if (Files.exists(file) && !apiInfraConfig.isOverride()) {
            return;
        }
        Map<String, Object> params = new HashMap<>(8);
        params.put("table", extTable.unwapper());
        params.put("extTable", extTable);
        params.put("packageName", packageName);
        params.put("importClasses", importClasses);
        params.put("className", className);
        params.put("superClass", superClass);
        params.put("domainClassName", extTable.buildDomainClassName());
        params.put("javadocConfig", extGlobalConfig.getJavadocConfig());
        // Custom entries go in last and replace any same-named keys set above.
        params.putAll(extGlobalConfig.getCustomConfig());
        extGlobalConfig.getTemplateConfig().getTemplate().generate(params, templateName, file.toFile());
        System.out.println(className + " ---> " + file);
    }
}
