/*
 * Renders the Spring application entry classes chosen in the main config, plus a Swagger
 * configuration class when entity Swagger output is on. generate0 checks the main switch, and the
 * table-level generateInternal decides which classes to emit. The five-argument generateInternal
 * resolves the target package and file, skips an existing file unless override is set, builds the
 * template parameters and renders the template. The package comes from resolvePackage, which
 * prefers an explicit main package and otherwise uses the parent of the configured base package.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.commons.NewClassImport;
import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtPackageConfig;
import io.gitee.gzcltech.mvp.codegen.config.MainConfig;
import io.gitee.gzcltech.mvp.codegen.config.PomXmlConfig;
import io.gitee.gzcltech.mvp.codegen.config.ProjectConfig;
import io.gitee.gzcltech.mvp.codegen.config.SwaggerConfig;
import io.gitee.gzcltech.mvp.codegen.exceptions.CodegenConfigException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class MainGenerator extends AbstractOnceGenerator implements IGenerator {
    private static final String TEMPLATE_MAIN = "main.ftl";

    public MainGenerator() {
        this(TEMPLATE_MAIN);
    }

    public MainGenerator(String templatePath) {
        super(templatePath);
    }


    //====================================
    // 模板生成
    //====================================


    @Override
    protected void generate0(Table table, ExtGlobalConfig extGlobalConfig) {
        MainConfig mainConfig = extGlobalConfig.getMainConfig();
        if (mainConfig.isGenerateEnable()) {
            generateInternal(table, extGlobalConfig);
        }
    }

    /**
     * Each enabled flag adds one class, so several entry classes can be written in one run.
     * BootMain and BootWebMain share mainSpringboot.ftl and differ only in the import list passed
     * to the template.
     */
    public void generateInternal(Table table, ExtGlobalConfig extGlobalConfig) {
        MainConfig mainConfig = extGlobalConfig.getMainConfig();
        NewClassImport classImport = NewClassImport.create(table, extGlobalConfig);
        if (mainConfig.isSpringbootEnable()) {
            generateInternal(extGlobalConfig, "BootMain", "mainSpringboot.ftl", null, classImport.mainSpringboot());
        }
        if (mainConfig.isSpringbootWebEnable()) {
            generateInternal(extGlobalConfig, "BootWebMain", "mainSpringboot.ftl", null, classImport.mainSpringbootWeb());
        }
        if (mainConfig.isSpringCloudEnable()) {
            generateInternal(extGlobalConfig, "CloudMain", "mainSpringCloud.ftl", null, classImport.mainSpringCloud());
        }
        if (mainConfig.isSpringCloudAlibabaEnable()) {
            generateInternal(extGlobalConfig, "CloudAlibabaMain", "mainSpringCloudAlibaba.ftl", null, classImport.mainSpringCloudAlibaba());
        }
        // At most one Swagger class is written, chosen by version: FOX gives Swagger2Config and
        // DOC gives Swagger3Config. Both go into a "config" subpackage and get no extra imports.
        if (extGlobalConfig.isEntityWithSwagger()) {
            if (extGlobalConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.FOX) {
                generateInternal(extGlobalConfig, "Swagger2Config", "swagger2Config.ftl", "config", Collections.emptyList());
            }
            if (extGlobalConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.DOC) {
                generateInternal(extGlobalConfig, "Swagger3Config", "swagger3Config.ftl", "config", Collections.emptyList());
            }
        }
    }

    /**
     * An explicit main package wins; otherwise the last segment of the base package is dropped so
     * the entry class sits one level above the generated code.
     */
    private String resolvePackage(ExtGlobalConfig extGlobalConfig) {
        MainConfig mainConfig = extGlobalConfig.getMainConfig();
        if (mainConfig.getPackageName() != null) {
            return mainConfig.getPackageName();
        } else {
            PackageConfig packageConfig = extGlobalConfig.getPackageConfig();
            if (packageConfig.getBasePackage() != null) {
                String basePackage = packageConfig.getBasePackage();
                // For example, "com.example.demo" gives "com.example", while a base package
                // without a dot, such as "demo", is returned unchanged.
                int index = basePackage.lastIndexOf('.');
                if (index > -1) {
                    return basePackage.substring(0, index);
                } else {
                    return basePackage;
                }
            } else {
                // Neither a main package nor a base package leaves no place to write the class, so
                // generation stops here with a config error.
                throw new CodegenConfigException("not config base package!");
            }
        }
    }

    public void generateInternal(ExtGlobalConfig extGlobalConfig, String className, String templateName, String partPackageName, List<String> importClasses) {
        ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();
        PackageConfig packageConfig = extGlobalConfig.getPackageConfig();
        MainConfig mainConfig = extGlobalConfig.getMainConfig();
        PomXmlConfig pomXmlConfig = extGlobalConfig.getPomXmlConfig();
        ProjectConfig projectConfig = extGlobalConfig.getProjectConfig();
        SwaggerConfig swaggerConfig = extGlobalConfig.getSwaggerConfig();
        // A null partPackageName adds nothing. "config" with a main package of "com.example" gives
        // "com.example.config".
        String packageName = resolvePackage(extGlobalConfig)
                .concat(Optional.ofNullable(partPackageName).map(s -> "." + s).orElse(""));
        // Dots become the platform separator, so the file lands under the source directory as
        // com/example/config/Swagger2Config.java.
        String path = packageName.replace(".", File.separator);
        Path file = Paths.get(packageConfig.getSourceDir(), path, className + ".java");
        // With override off, an existing file is left untouched and nothing is rendered.
        if (!mainConfig.isOverride() && Files.exists(file)) {
            return;
        }
        Map<String, Object> params = new HashMap<>(8);
        params.put("className", className);
        params.put("packageName", packageName);
        params.put("importClasses", importClasses);
        params.put("javadocConfig", extGlobalConfig.getJavadocConfig());
        params.put("swagger", extGlobalConfig.isEntityWithSwagger());
        //==== api control ===
        params.put("specControllerPackageName", extPackageConfig.getSpecControllerPackageName());
        params.put("controllerPackageName", packageConfig.getControllerPackage());
        params.put("mapperPackageName", packageConfig.getMapperPackage());

        //==== swagger =====
        params.put("swaggerTitle", Optional.ofNullable(swaggerConfig.getTitle()).orElseGet(projectConfig::getName));
        params.put("swaggerDesc", Optional.ofNullable(swaggerConfig.getDesc()).orElseGet(projectConfig::getDesc));
        // The pom version doubles as the API version shown in Swagger, defaulting to
        // 1.0.0-SNAPSHOT when unset.
        params.put("swaggerVersion", Optional.ofNullable(pomXmlConfig.getVersion()).orElse("1.0.0-SNAPSHOT"));

        // Custom entries are added last, so a custom key with the same name replaces any built-in
        // parameter above.
        params.putAll(extGlobalConfig.getCustomConfig());

        extGlobalConfig.getTemplateConfig()
                .getTemplate()
                .generate(params, templateName, file.toFile());
        System.out.println(className + ":Main ---> " + file);
    }
}
