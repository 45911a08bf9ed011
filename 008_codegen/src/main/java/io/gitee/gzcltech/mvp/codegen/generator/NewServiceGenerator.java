/*
 * Renders the service interface source for one table when service generation is enabled. generate
 * wires a GeneratorHandler with the SERVICE members of each class-part enum and the service
 * config's overwrite flag, then renders templatePath with an empty parameter map.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.IGenerator;

import io.gitee.gzcltech.mvp.codegen.enums.ClassAnnotationEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassCommentEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassExtendsEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassImplementsEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassImportEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassNameEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassPackageEnum;
import io.gitee.gzcltech.mvp.codegen.enums.JavaFileEnum;

import java.util.Collections;
import java.util.Map;

/**
 * 实体对应Service generator
 *
 */
public class NewServiceGenerator implements IGenerator {

    private static final String TEMPLATE = "service.ftl";

    /**
     * Defaults to service.ftl and can be replaced through setTemplatePath; the field is read on
     * each generate call.
     */
    private String templatePath = TEMPLATE;

    public NewServiceGenerator() {
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    @Override
    public void generate(Table table, GlobalConfig globalConfig) {
        if (!globalConfig.isServiceGenerateEnable()) {
            return;
        }

        // All seven class-part enums are given their SERVICE member, matching
        // JavaFileEnum.SERVICE; overwrite comes from the service config alone.
        GeneratorHandler handler = new GeneratorHandler(table, globalConfig, JavaFileEnum.SERVICE,
                globalConfig.getServiceConfig().isOverwriteEnable(),
                ClassPackageEnum.SERVICE, ClassImportEnum.SERVICE, ClassAnnotationEnum.SERVICE,
                ClassNameEnum.SERVICE, ClassExtendsEnum.SERVICE, ClassImplementsEnum.SERVICE, ClassCommentEnum.SERVICE);

        // The service template gets no extra keys; the empty map is immutable.
        Map<String, Object> params = Collections.emptyMap();

        handler.generate(templatePath, params);
    }

}
