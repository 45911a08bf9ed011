/*
 * Renders one controller source file per table. It is driven by the library's own controller
 * config and global enable flag rather than by a custom config entry. It builds a GeneratorHandler
 * with the CONTROLLER constant of every strategy enum. It adds the class names of the
 * infrastructure service and the validator, taken from their custom config entries, as extra
 * template parameters.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.ControllerConfig;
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

public class NewControllerGenerator implements IGenerator {
  private static final String TEMPLATE = "controller.ftl";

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
    ControllerConfig controllerConfig = globalConfig.getControllerConfig();
    // Returns without output when there is no controller config or controller generation is off.
    if (controllerConfig == null || !globalConfig.isControllerGenerateEnable()) {
      return;
    }

    // Both configs are read only to name the classes the controller refers to; neither one's
    // enable flag is checked here.
    InfraServiceConfig infraServiceConfig = (InfraServiceConfig) globalConfig.getCustomConfig(InfraServiceConfig.NAME);
    ValidatorConfig validatorConfig = (ValidatorConfig) globalConfig.getCustomConfig("__validator");

    GeneratorHandler handler = new GeneratorHandler(table, globalConfig, JavaFileEnum.CONTROLLER,
        controllerConfig.isOverwriteEnable(), ClassPackageEnum.CONTROLLER, ClassImportEnum.CONTROLLER,
        ClassAnnotationEnum.CONTROLLER, ClassNameEnum.CONTROLLER, ClassExtendsEnum.CONTROLLER,
        ClassImplementsEnum.CONTROLLER, ClassCommentEnum.CONTROLLER);

    // extend attributes
    Map<String, Object> params = new HashMap<>();
    // Prefix plus entity file name plus suffix, so with the defaults entity User gives
    // UserInfraService.
    params.put("serviceClassName", infraServiceConfig.buildClassName(table));
    // The name comes from ValidatorConfig.buildClassName for the same table.
    params.put("validatorClassName", validatorConfig.buildClassName(table));

    // 生成
    handler.generate(templatePath, params);
  }
}
