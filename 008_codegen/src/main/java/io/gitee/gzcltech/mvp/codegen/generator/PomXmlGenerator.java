/*
 * Renders the module's pom.xml from a template into the module directory. The dependency list
 * comes from NewPomXmlDependency, while plugins and dependency management entries come from the
 * pom config. When main-class generation is on, these are extended with the Spring Boot Maven
 * plugin, and Spring Cloud Alibaba adds two fixed-version management entries. Boolean has* flags
 * are computed for each list so the template can decide which sections to emit.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.commons.Gav;
import io.gitee.gzcltech.mvp.codegen.commons.NewPomXmlDependency;
import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;
import io.gitee.gzcltech.mvp.codegen.config.MainConfig;
import io.gitee.gzcltech.mvp.codegen.config.PomXmlConfig;
import io.gitee.gzcltech.mvp.shaded.org.springframework.util.CollectionUtils;
import io.gitee.gzcltech.mvp.shaded.org.springframework.util.StringUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PomXmlGenerator extends AbstractOnceGenerator implements IGenerator {
    private final static String TEMPLATE = "pomXml.ftl";

    public PomXmlGenerator() {
        this(TEMPLATE);
    }

    public PomXmlGenerator(String templatePath) {
        super(templatePath);
    }

    @Override
    protected void generate0(Table table, ExtGlobalConfig extGlobalConfig) {
        if (extGlobalConfig.getPomXmlConfig().isGenerateEnable()) {
            generateInternal(extGlobalConfig);
        }
    }

    private void generateInternal(ExtGlobalConfig extGlobalConfig) {
        PomXmlConfig pomXmlConfig = extGlobalConfig.getPomXmlConfig();
        MainConfig mainConfig = extGlobalConfig.getMainConfig();
        Path file = Paths.get(extGlobalConfig.getModuleDir(), "pom.xml");
        // With override off, an existing pom.xml is kept and nothing is rendered.
        if (!pomXmlConfig.isOverride() && Files.exists(file)) {
            return;
        }
        List<Gav> plugins = pomXmlConfig.getPlugins();
        List<Gav> dependencies = NewPomXmlDependency.resolve(extGlobalConfig);
        // The management entries are copied into a new list, so the additions below do not change
        // the list held by the pom config.
        List<Gav> dependencyManagements = new ArrayList<>(pomXmlConfig.getDependencyManagements());
        // The entry class written by MainGenerator needs the Spring Boot plugin to be packaged, so
        // the plugin is added whenever main generation is on, whichever framework flag is set.
        if (mainConfig.isGenerateEnable()) {
            plugins.add(Gav.builder()
                    .artifactId("spring-boot-maven-plugin")
                    .groupId("org.springframework.boot")
                    .build());
            // Only the Alibaba variant gets both the Alibaba and the Spring Cloud management
            // entries. The plain Spring Cloud flag adds none here.
            if (mainConfig.isSpringCloudAlibabaEnable()) {
                dependencyManagements.add(Gav.builder()
                        .artifactId("spring-cloud-alibaba-dependencies")
                        .groupId("com.alibaba.cloud")
                        .version("2025.1.0.0")
                        .build());
                dependencyManagements.add(Gav.builder()
                        .artifactId("spring-cloud-dependencies")
                        .groupId("org.springframework.cloud")
                        .version("2025.1.5")
                        .build());
            }
        }
        Map<String, Object> params = new HashMap<>(16);
        params.put("name", pomXmlConfig.getName());
        params.put("finalName", pomXmlConfig.getFinalName());
        params.put("description", pomXmlConfig.getDesc());
        params.put("parent", pomXmlConfig.getParent());
        // The pom's Java version follows the JDK version used for entity generation, so the built
        // code and the compiler level agree.
        params.put("javaVersion", extGlobalConfig.getGlobalConfig().getEntityJdkVersion());
        params.put("project", Gav.builder()
                .groupId(pomXmlConfig.getGroupId())
                .artifactId(pomXmlConfig.getArtifactId())
                .version(pomXmlConfig.getVersion())
                .build());
        // CollectionUtils.isEmpty treats null and empty alike, so a missing list gives false here
        // and the template can skip the section.
        params.put("hasDependencies", !CollectionUtils.isEmpty(dependencies));
        params.put("hasDependencyManagements", !CollectionUtils.isEmpty(dependencyManagements));
        params.put("hasBuild", hasBuild(pomXmlConfig));
        params.put("hasPlugins", !CollectionUtils.isEmpty(plugins));
        params.put("dependencies", dependencies);
        params.put("dependencyManagements", dependencyManagements);
        params.put("plugins", plugins);
        // Custom config keys are added last and override any built-in parameter with the same
        // name.
        params.putAll(extGlobalConfig.getCustomConfig());
        extGlobalConfig.getTemplateConfig().getTemplate().generate(params, getTemplatePath(), file.toFile());
        System.out.println("PomXml ---> " + file);
    }

    private boolean hasBuild(PomXmlConfig pomXmlConfig) {
        // A build section is needed if any plugin is configured or finalName has non-whitespace
        // text. A blank finalName with no plugins gives false.
        return !CollectionUtils.isEmpty(pomXmlConfig.getPlugins()) || StringUtils.hasText(pomXmlConfig.getFinalName());
    }
}
