/*
 * Renders one infrastructure service source file per table when its config is registered and
 * enabled. It builds a GeneratorHandler with the INFRA_SERVICE constant of every strategy enum and
 * the config's overwrite flag, and adds no extra template parameters.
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

public class InfraServiceGenerator implements IGenerator {

  private static final String TEMPLATE = "infraService.ftl";

  /**
   * Defaults to TEMPLATE; another path set before generation is handed to the template engine
   * unchanged.
   */
  private String templatePath = TEMPLATE;

  public String getTemplatePath() {
    return this.templatePath;
  }

  public void setTemplatePath(String templatePath) {
    this.templatePath = templatePath;
  }

  @Override
  public void generate(Table table, GlobalConfig globalConfig) {
    // check service config
    InfraServiceConfig infraServiceConfig = (InfraServiceConfig) globalConfig.getCustomConfig(InfraServiceConfig.NAME);
    // A missing config is treated like a disabled one, and the method returns without output.
    if (infraServiceConfig == null || !infraServiceConfig.isGenerateEnable()) {
      return;
    }

    // generate service
    GeneratorHandler handler = new GeneratorHandler(table, globalConfig, JavaFileEnum.INFRA_SERVICE,
        infraServiceConfig.isOverwriteEnable(), ClassPackageEnum.INFRA_SERVICE, ClassImportEnum.INFRA_SERVICE,
        ClassAnnotationEnum.INFRA_SERVICE, ClassNameEnum.INFRA_SERVICE, ClassExtendsEnum.INFRA_SERVICE,
        ClassImplementsEnum.INFRA_SERVICE, ClassCommentEnum.INFRA_SERVICE);
    // An empty map leaves the handler's own parameters unchanged.
    handler.generate(templatePath, Collections.emptyMap());
  }
}
