/*
 * Writes application.yml and application-gen.yml into the resources directory, only when the main
 * config enables YAML output. Because it inherits the run-once guard, this happens at most once
 * per generator instance, on the first table. Each file names its template directly.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.config.DbConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;
import io.gitee.gzcltech.mvp.codegen.config.MainConfig;
import io.gitee.gzcltech.mvp.codegen.config.NacosConfig;
import io.gitee.gzcltech.mvp.codegen.config.ProjectConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class ApplicationYmlGenerator extends AbstractOnceGenerator implements IGenerator {

    /**
     * Serves both as the second file's name suffix and as the active profile in the model, so the
     * two always match.
     */
    private static final String PROFILE = "gen";

    public ApplicationYmlGenerator() {
        this(null);
    }

    public ApplicationYmlGenerator(String templatePath) {
        super(templatePath);
    }

    @Override
    protected void generate0(Table table, ExtGlobalConfig extGlobalConfig) {
        MainConfig mainConfig = extGlobalConfig.getMainConfig();
        if (mainConfig.isYmlEnable()) {
            generateInternal("application", "applicationYml.ftl", extGlobalConfig);
            generateInternal("application-" + PROFILE, "applicationEnvYml.ftl", extGlobalConfig);
        }
    }

    private void generateInternal(String fileName, String templateName, ExtGlobalConfig extGlobalConfig) {
        ProjectConfig projectConfig = extGlobalConfig.getProjectConfig();
        DbConfig dbConfig = extGlobalConfig.getDbConfig();
        NacosConfig nacosConfig = extGlobalConfig.getNacosConfig();
        Path file = Paths.get(extGlobalConfig.getResourcesDir(), fileName + ".yml");
        // An existing YAML file is never overwritten, and this generator has no override switch.
        if (Files.exists(file)) {
            return;
        }
        Map<String, Object> params = new HashMap<>(8);
        // The port reaches the template as text, so 8080 becomes "8080".
        params.put("port", String.valueOf(projectConfig.getPort()));
        params.put("profileActive", PROFILE);
        params.put("appName", projectConfig.getName());
        params.put("db", dbConfig);
        // The cloudNacos key is absent unless Nacos generation is enabled, so the template can
        // test for its presence.
        if (nacosConfig.isGenerateEnable()) {
            params.put("cloudNacos", extGlobalConfig.getNacosConfig());
        }
        params.putAll(extGlobalConfig.getCustomConfig());
        extGlobalConfig.getTemplateConfig().getTemplate().generate(params, templateName, file.toFile());
        System.out.println(fileName + " ---> " + file);
    }
}
