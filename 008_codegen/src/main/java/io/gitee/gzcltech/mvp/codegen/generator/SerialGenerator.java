/*
 * Renders one serial class per table into the configured serial package, plus a shared
 * DomainSerialBase class. Output needs both the domain switch and the serial switch on. The base
 * class comes from serialBase.ftl and is rendered only while the inherited executed flag is false,
 * whereas the per-table class is rendered on every call. Both go through generateInternal, which
 * skips existing files unless override is set.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.commons.ExtTable;
import io.gitee.gzcltech.mvp.codegen.commons.NewClassImport;
import io.gitee.gzcltech.mvp.codegen.config.DomainConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtPackageConfig;
import io.gitee.gzcltech.mvp.codegen.config.SerialConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SerialGenerator extends AbstractGenerator implements IGenerator {
    public static final String TEMPLATE = "serial.ftl";

    public SerialGenerator() {
        this(TEMPLATE);
    }

    public SerialGenerator(String templatePath) {
        super(templatePath);
    }

    @Override
    protected void generate0(Table table, ExtGlobalConfig extGlobalConfig) {
        SerialConfig serialConfig = extGlobalConfig.getSerialConfig();
        DomainConfig domainConfig = extGlobalConfig.getDomainConfig();
        if (domainConfig.isGenerateEnable() && serialConfig.isGenerateEnable()) {
            ExtTable extTable = ExtTable.create(table, extGlobalConfig);
            NewClassImport classImport = NewClassImport.create(table, extGlobalConfig);
            // The per-table class uses this generator's template path, so a subclass built with
            // another template changes only this class, not the base class.
            generateInternal(extTable, extTable.buildSerialClassName(), getTemplatePath(), extGlobalConfig, classImport.serial());
            if (!executed) {
                generateInternal(extTable, "DomainSerialBase", "serialBase.ftl", extGlobalConfig, classImport.serialBase());
            }
        }
    }

    public void generateInternal(ExtTable extTable, String className, String templateName, ExtGlobalConfig extGlobalConfig, List<String> importClasses) {
        ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();
        PackageConfig packageConfig = extGlobalConfig.getPackageConfig();
        Table table = extTable.unwapper();
        SerialConfig serialConfig = extGlobalConfig.getSerialConfig();
        String packageName = extPackageConfig.getSerialPackage();
        // The package maps to a directory by replacing dots with "/", so "a.b.serial" becomes
        // a/b/serial under the source directory.
        String path = packageName.replace(".", "/");
        Path file = Paths.get(packageConfig.getSourceDir(), path, className + ".java");
        // With override off, an existing file is kept and rendering is skipped.
        if (!serialConfig.isOverride() && Files.exists(file)) {
            return;
        }
        Map<String, Object> params = new HashMap<>(4);
        params.put("table", table);
        params.put("extTable", extTable);
        params.put("packageName", packageName);
        params.put("className", className);
        params.put("importClasses", importClasses);
        // The template receives the matching domain class name. The base class call also passes
        // the current table's name.
        params.put("domainsClassName", extTable.buildDomainClassName());
        params.put("javadocConfig", extGlobalConfig.getJavadocConfig());
        // Custom config keys go in last and replace any built-in parameter of the same name,
        // including table or className.
        params.putAll(extGlobalConfig.getCustomConfig());
        extGlobalConfig.getTemplateConfig().getTemplate().generate(params, templateName, file.toFile());
        System.out.println(className + " ---> " + file);
    }
}
