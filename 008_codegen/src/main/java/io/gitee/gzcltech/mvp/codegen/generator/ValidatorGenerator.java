/*
 * Renders a validator source for one table when a ValidatorConfig stored in the global custom
 * config under ValidatorConfig.NAME has generation enabled. It builds a GeneratorHandler from the
 * VALIDATOR members of the class-part enums with the config's overwrite flag. It then renders
 * templatePath with a single parameter, the configured date pattern.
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
 * 实体对应Validator generator
 *
 */
public class ValidatorGenerator implements IGenerator {

    private static final String TEMPLATE = "validator.ftl";

    private String templatePath = TEMPLATE;

    public ValidatorGenerator() {
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    @Override
    public void generate(Table table, GlobalConfig globalConfig) {
        // The entry under this key must be a ValidatorConfig or the cast fails; a null entry skips
        // the table.
        ValidatorConfig validatorConfig = (ValidatorConfig) globalConfig.getCustomConfig(ValidatorConfig.NAME);
        if (validatorConfig == null || !validatorConfig.isGenerateEnable()) {
            return;
        }

        GeneratorHandler handler = new GeneratorHandler(table, globalConfig, JavaFileEnum.VALIDATOR,
                validatorConfig.isOverwriteEnable(),
                ClassPackageEnum.VALIDATOR, ClassImportEnum.VALIDATOR, ClassAnnotationEnum.VALIDATOR,
                ClassNameEnum.VALIDATOR, ClassExtendsEnum.VALIDATOR, ClassImplementsEnum.VALIDATOR, ClassCommentEnum.VALIDATOR);

        final String dateFormatter = validatorConfig.getDateFormatter();
        // The template receives only dateFormatter, by default "yyyy-MM-dd HH:mm:ss"; singletonMap
        // is immutable, so adding keys needs a new map.
        Map<String, Object> params = Collections.singletonMap("dateFormatter", dateFormatter);

        handler.generate(templatePath, params);
    }

}
