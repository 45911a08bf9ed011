/*
 * Renders one infrastructure service implementation file per table when its config is registered
 * and enabled. It builds a GeneratorHandler with the INFRA_SERVICE_IMPL constant of every strategy
 * enum and the config's overwrite flag. It passes the single extra template parameter
 * springEnabled.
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

import java.util.HashMap;
import java.util.Map;

public class InfraServiceImplGenerator implements IGenerator {

  private static final String TEMPLATE = "infraServiceImpl.ftl";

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
    InfraServiceImplConfig infraServiceImplConfig = (InfraServiceImplConfig) globalConfig.getCustomConfig(InfraServiceImplConfig.NAME);
    // A missing config is treated like a disabled one, and the method returns without output.
    if (infraServiceImplConfig == null || !infraServiceImplConfig.isGenerateEnable()) {
      return;
    }

    // generate service
    GeneratorHandler handler = new GeneratorHandler(table, globalConfig, JavaFileEnum.INFRA_SERVICE_IMPL,
        infraServiceImplConfig.isOverwriteEnable(), ClassPackageEnum.INFRA_SERVICE_IMPL, ClassImportEnum.INFRA_SERVICE_IMPL,
        ClassAnnotationEnum.INFRA_SERVICE_IMPL, ClassNameEnum.INFRA_SERVICE_IMPL, ClassExtendsEnum.INFRA_SERVICE_IMPL,
        ClassImplementsEnum.INFRA_SERVICE_IMPL, ClassCommentEnum.INFRA_SERVICE_IMPL);
    Map<String, Object> params = new HashMap<>();
    // Null counts as false, so the template always receives a plain boolean.
    params.put("springEnabled",
        infraServiceImplConfig.getSpringEnabled() != null && infraServiceImplConfig.getSpringEnabled());
    // springEnabled can still be replaced by a custom config entry of the same name, because
    // GeneratorHandler applies those entries last.
    handler.generate(templatePath, params);
  }
}
