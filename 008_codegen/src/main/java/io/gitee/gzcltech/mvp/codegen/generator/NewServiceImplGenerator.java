/*
 * Renders the service implementation source for one table when serviceImpl generation is enabled.
 * It follows the same path as the other handler-based generators. A GeneratorHandler built from
 * the SERVICE_IMPL members of the class-part enums and the serviceImpl config's overwrite flag
 * renders templatePath with no extra parameters.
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
 * 实体对应ServiceImpl generator
 *
 */
public class NewServiceImplGenerator implements IGenerator {

    private static final String TEMPLATE = "serviceImpl.ftl";

    /**
     * Defaults to serviceImpl.ftl; a replacement set through setTemplatePath applies to every
     * later table this instance handles.
     */
    private String templatePath = TEMPLATE;

    public NewServiceImplGenerator() {
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    @Override
    public void generate(Table table, GlobalConfig globalConfig) {
        if (!globalConfig.isServiceImplGenerateEnable()) {
            return;
        }

        // Overwrite is read from the serviceImpl config, not the service config, so the two files
        // are controlled by separate flags.
        GeneratorHandler handler = new GeneratorHandler(table, globalConfig, JavaFileEnum.SERVICE_IMPL,
                globalConfig.getServiceImplConfig().isOverwriteEnable(),
                ClassPackageEnum.SERVICE_IMPL, ClassImportEnum.SERVICE_IMPL, ClassAnnotationEnum.SERVICE_IMPL,
                ClassNameEnum.SERVICE_IMPL, ClassExtendsEnum.SERVICE_IMPL, ClassImplementsEnum.SERVICE_IMPL, ClassCommentEnum.SERVICE_IMPL);

        Map<String, Object> params = Collections.emptyMap();

        handler.generate(templatePath, params);
    }

}
