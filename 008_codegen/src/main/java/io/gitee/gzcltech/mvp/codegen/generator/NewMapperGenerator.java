/*
 * Renders the mapper interface source for one table when mapper generation is switched on in the
 * global config. generate builds a GeneratorHandler from the MAPPER members of the class-part
 * enums, passes it the mapper config's overwrite flag, and renders templatePath with no extra
 * parameters.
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
 * Mapper generator 接口
 *
 */
public class NewMapperGenerator implements IGenerator {

    private static final String TEMPLATE = "mapper.ftl";

    /**
     * Defaults to mapper.ftl; setTemplatePath swaps in another template name for every later
     * generate call on this instance.
     */
    private String templatePath = TEMPLATE;

    public NewMapperGenerator() {
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    @Override
    public void generate(Table table, GlobalConfig globalConfig) {
        if (!globalConfig.isMapperGenerateEnable()) {
            return;
        }

        GeneratorHandler handler = new GeneratorHandler(table, globalConfig, JavaFileEnum.MAPPER,
                globalConfig.getMapperConfig().isOverwriteEnable(),
                ClassPackageEnum.MAPPER, ClassImportEnum.MAPPER, ClassAnnotationEnum.MAPPER,
                ClassNameEnum.MAPPER, ClassExtendsEnum.MAPPER, ClassImplementsEnum.MAPPER, ClassCommentEnum.MAPPER);

        // No extra keys are added for the mapper template; Collections.emptyMap is immutable, so
        // nothing can be put into it here.
        Map<String, Object> params = Collections.emptyMap();

        handler.generate(templatePath, params);
    }

}
