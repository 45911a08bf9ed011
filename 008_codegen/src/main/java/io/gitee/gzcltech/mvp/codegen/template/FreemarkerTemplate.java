/*
 * Renders FreeMarker templates into generated files for the MyBatis-Flex code generator. Each
 * instance builds one Configuration while it is constructed. Template names are looked up first on
 * the classpath under templates/freemarker, then in an excel_templates folder under the user's
 * home directory. generate resolves the template, makes sure the output folder exists, and writes
 * the result as UTF-8. Failures are logged and rethrown as IllegalStateException.
 */
package io.gitee.gzcltech.mvp.codegen.template;

import com.mybatisflex.codegen.template.ITemplate;

import freemarker.cache.ClassTemplateLoader;
import freemarker.cache.FileTemplateLoader;
import freemarker.cache.MultiTemplateLoader;
import freemarker.cache.TemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 基于 freemaker 的模板类
 *
 */
public class FreemarkerTemplate implements ITemplate {

    private static final Logger LOGGER = Logger.getLogger(FreemarkerTemplate.class.getName());

    /**
     * Built during construction, so a loader setup failure makes the constructor throw, and
     * creating an instance may create the home-directory folder.
     */
    private final Configuration configuration = initConfiguration();

    @Override
    public void generate(Map<String, Object> params, String templateFilePath, File generateFile) {
        try {
            // A null template path writes nothing and only logs at FINE level.
            if (templateFilePath == null) {

                LOGGER.log(Level.FINE, String.format("templateFilePath is null, %s", generateFile.toString()));
                return;
            }
            if (!generateFile.getParentFile().exists() && !generateFile.getParentFile().mkdirs()) {

                String errorMessage = String.format("Can not mkdirs by dir: %s", generateFile.getParentFile());
                LOGGER.log(Level.WARNING, errorMessage);
                // This exception is caught by the outer catch below, so the caller receives it
                // wrapped again under "generate fail!".
                throw new IllegalStateException(errorMessage);
            }

            Template template = configuration.getTemplate(templateFilePath);
            // Default open options create the file or truncate an existing one, so earlier output
            // is overwritten.
            try (Writer out = Files.newBufferedWriter(generateFile.toPath(), StandardCharsets.UTF_8);) {
                template.process(params, out);
            }
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "generate fail!", e);
            throw new IllegalStateException("generate fail!", e);
        }
    }

    private Configuration initConfiguration() {
        try {
            Configuration configuration = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);

            TemplateLoader codeTemplateLoader = new ClassTemplateLoader(FreemarkerTemplate.class.getClassLoader(), "templates/freemarker");
            TemplateLoader excelTemplateLoader = new FileTemplateLoader(templateDirectory().toFile());

            // Loaders are searched in array order, so a classpath template shadows a file of the
            // same name in the home folder.
            TemplateLoader templateLoader = new MultiTemplateLoader(new TemplateLoader[]{codeTemplateLoader, excelTemplateLoader});
            configuration.setTemplateLoader(templateLoader);
            configuration.setDefaultEncoding(StandardCharsets.UTF_8.name());

            return configuration;
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Init freemarker configuration fail!", e);
            throw new IllegalStateException("Init freemarker configuration fail!", e);
        }
    }

    private Path templateDirectory() throws IOException {
        Path dir = Paths.get(System.getProperty("user.home"), "excel_templates");
        if (Files.exists(dir)) {
            return dir;
        }
        Files.createDirectory(dir);
        return dir;
    }

}
