/*
 * Renders one domain source file per table from a FreeMarker template when the domain config is
 * registered and enabled. It builds a GeneratorHandler with the DOMAIN file kind and matching
 * class-shape enums, then passes the template path.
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

/**
 * Domain生成器：只负责Domain文件的生成逻辑
 */
public class DomainGenerator implements IGenerator {
    // Domain模板文件名（适配FreeMarker）
    private static final String TEMPLATE = "domain.ftl";
    // 模板文件路径（默认使用TEMPLATE）
    private String templatePath = TEMPLATE;

    @Override
    public String getTemplatePath() {
        return templatePath;
    }

    /**
     * Replaces the default "domain.ftl" for all later generate calls on this instance.
     */
    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    @Override
    public void generate(Table table, GlobalConfig globalConfig) {
        // 仅当开启Domain生成时才执行
        DomainConfig domainConfig = (DomainConfig) globalConfig.getCustomConfig(DomainConfig.NAME);
        // A missing registration and a disabled flag both end generation for this table without
        // any output.
        if (domainConfig == null || !domainConfig.isGenerateEnable()) {
            return;
        }
        // The overwrite flag from the config decides whether GeneratorHandler may replace an
        // existing file.
        GeneratorHandler handler = new GeneratorHandler(
                table,
                globalConfig,
                JavaFileEnum.DOMAIN,
                domainConfig.isOverwriteEnable(),
                ClassPackageEnum.DOMAIN,
                ClassImportEnum.DOMAIN,
                ClassAnnotationEnum.DOMAIN,
                ClassNameEnum.DOMAIN,
                ClassExtendsEnum.DOMAIN,
                ClassImplementsEnum.DOMAIN,
                ClassCommentEnum.DOMAIN
        );
        // An empty map is passed as the extra template parameters, unlike the cache generator,
        // which supplies three.
        handler.generate(templatePath, Collections.emptyMap());
    }
}
