/*
 * Writes the MyBatis mapper XML file for one table directly through the configured template engine
 * instead of GeneratorHandler. It resolves the target path from the package config and skips the
 * table when the file exists and overwrite is off. It then builds a map of the mapper class and
 * package names plus custom config entries, renders templatePath to the file and prints the path.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.config.MapperXmlConfig;
import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Mapper xml 生成类
 *
 */
public class NewMapperXmlGenerator implements IGenerator {

    private static final String TEMPLATE = "mapperXml.ftl";

    private String templatePath = TEMPLATE;

    public NewMapperXmlGenerator() {
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }


    @Override
    public void generate(Table table, GlobalConfig globalConfig) {
        if (!globalConfig.isMapperXmlGenerateEnable()) {
            return;
        }

        PackageConfig packageConfig = globalConfig.getPackageConfig();
        MapperXmlConfig mapperXmlConfig = globalConfig.getMapperXmlConfig();

        Path mapperXmlFile = Paths.get(packageConfig.getMapperXmlPath(), table.buildMapperXmlFileName() + ".xml");
        // An existing file is kept unless the mapper XML config allows overwrite; a missing file
        // is always written.
        if (Files.exists(mapperXmlFile) && !mapperXmlConfig.isOverwriteEnable()) {
            return;
        }

        Map<String, Object> params = new HashMap<>(2);

        params.put("mapperClassName", table.buildMapperClassName());
        params.put("mapperPackageName", packageConfig.getMapperPackage());

        // 以 "__" 开头的自定义配置为内部配置，不传给模板
        Map<String, Object> customConfig = globalConfig.getCustomConfig();
        // Keys such as TypeAdapterConfig.NAME and ValidatorConfig.NAME begin with "__" and are
        // skipped. Any other entry is copied after the two fixed keys, so a custom key named
        // mapperClassName would replace the computed value.
        for (Map.Entry<String, Object> entry : customConfig.entrySet()) {
            if (entry.getKey().startsWith("__")) {
                continue;
            }
            params.put(entry.getKey(), entry.getValue());
        }

        globalConfig.getTemplateConfig().getTemplate().generate(params, templatePath, mapperXmlFile.toFile());

        System.out.println("MapperXML ---> " + mapperXmlFile);
    }
}
