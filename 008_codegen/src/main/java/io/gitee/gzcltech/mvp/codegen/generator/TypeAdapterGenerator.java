/*
 * Renders a type adapter source for one table when a TypeAdapterConfig stored in the global custom
 * config under TypeAdapterConfig.NAME has generation switched on. With that config present it
 * builds a GeneratorHandler from the TYPE_ADAPTER members of the class-part enums and the config's
 * own overwrite flag. It then renders templatePath with no extra parameters.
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

public class TypeAdapterGenerator implements IGenerator {

    private static final String TEMPLATE = "typeAdapter.ftl";

    private String templatePath = TEMPLATE;

    public TypeAdapterGenerator() {
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    @Override
    public void generate(Table table, GlobalConfig globalConfig) {

        // The cast assumes the entry under this key is a TypeAdapterConfig, and any other type
        // there throws ClassCastException. A missing entry means no config was registered, so the
        // table is skipped.
        TypeAdapterConfig typeAdapterConfig = (TypeAdapterConfig) globalConfig.getCustomConfig(TypeAdapterConfig.NAME);
        if (typeAdapterConfig == null || !typeAdapterConfig.isGenerateEnable()) {
            return;
        }

        GeneratorHandler handler = new GeneratorHandler(table, globalConfig, JavaFileEnum.TYPE_ADAPTER,
                typeAdapterConfig.isOverwriteEnable(),
                ClassPackageEnum.TYPE_ADAPTER, ClassImportEnum.TYPE_ADAPTER, ClassAnnotationEnum.TYPE_ADAPTER,
                ClassNameEnum.TYPE_ADAPTER, ClassExtendsEnum.TYPE_ADAPTER, ClassImplementsEnum.TYPE_ADAPTER, ClassCommentEnum.TYPE_ADAPTER);

        Map<String, Object> params = Collections.emptyMap();

        handler.generate(templatePath, params);
    }

}
