/*
 * Writes one DomainCheck.java into the configured domain package from the domainCheck.ftl
 * template. It does nothing when API biz generation is off, or when the file exists and override
 * is not allowed.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

public class DomainCheckGenerator extends AbstractOnceGenerator implements IGenerator {

    private static final String TEMPLATE = "domainCheck.ftl";

    public DomainCheckGenerator() {
        this(TEMPLATE);
    }

    public DomainCheckGenerator(String templatePath) {
        super(templatePath);
    }

    @Override
    protected void generate0(Table table, ExtGlobalConfig extGlobalConfig) {
        // Gated by the API biz settings, not by a setting of its own.
        if (!extGlobalConfig.getApiBizConfig().isGenerateEnable()) {
            return;
        }
        String packageName = extGlobalConfig.getExtPackageConfig().getDomainPackage();
        // E.g. source dir "/out" and package "com.example.shop.domains" give
        // /out/com/example/shop/domains/DomainCheck.java.
        Path file = Paths.get(extGlobalConfig.getPackageConfig().getSourceDir(), packageName.replace(".", "/"), "DomainCheck.java");
        if (!extGlobalConfig.getApiBizConfig().isOverride() && Files.exists(file)) {
            return;
        }
        // The template only receives these two values, and the class name is fixed.
        Map<String, Object> params = Map.of("packageName", packageName, "className", "DomainCheck");
        extGlobalConfig.getTemplateConfig().getTemplate().generate(params, getTemplatePath(), file.toFile());
        System.out.println("DomainCheck ---> " + file);
    }
}
