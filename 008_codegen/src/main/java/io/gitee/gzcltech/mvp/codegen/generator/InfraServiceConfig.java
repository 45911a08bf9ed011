/*
 * Holds the settings for the infrastructure service file generated for each table. It is kept in
 * the global custom config under NAME and read by InfraServiceGenerator and
 * NewControllerGenerator. It derives the target package and class name, and its setters return
 * this so that a config can be built in one chained expression.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.entity.Table;

public class InfraServiceConfig {
  /**
   * Starts with "__", so GeneratorHandler leaves this entry out of template parameters.
   */
  public static final String NAME = "__infraService";
  /**
   * False by default, so nothing is generated until it is enabled.
   */
  private boolean generateEnable;
  private boolean overwriteEnable;
  private String sourceDir;
  private String packageName;
  private String classPrefix = "";
  private String classSuffix = "InfraService";

  /**
   * An explicit package wins; otherwise base package a.b yields a.b.infra.service.
   */
  public String buildPackageName(PackageConfig packageConfig) {
    if (packageName != null) {
      return packageName;
    }

    return packageConfig.getBasePackage() + ".infra.service";
  }

  /**
   * With the defaults, entity file name User gives UserInfraService.
   */
  public String buildClassName(Table table) {
    String entityJavaFileName = table.getEntityJavaFileName();
    return getClassPrefix() + entityJavaFileName + getClassSuffix();
  }

  public boolean isGenerateEnable() {
    return generateEnable;
  }

  public boolean isOverwriteEnable() {
    return overwriteEnable;
  }

  public String getSourceDir() {
    return sourceDir;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getClassPrefix() {
    return classPrefix;
  }

  public String getClassSuffix() {
    return classSuffix;
  }

  public InfraServiceConfig setGenerateEnable(boolean generateEnable) {
    this.generateEnable = generateEnable;
    return this;
  }

  public InfraServiceConfig setOverwriteEnable(boolean overwriteEnable) {
    this.overwriteEnable = overwriteEnable;
    return this;
  }

  public InfraServiceConfig setSourceDir(String sourceDir) {
    this.sourceDir = sourceDir;
    return this;
  }

  public InfraServiceConfig setPackageName(String packageName) {
    this.packageName = packageName;
    return this;
  }

  public InfraServiceConfig setClassPrefix(String classPrefix) {
    this.classPrefix = classPrefix;
    return this;
  }

  public InfraServiceConfig setClassSuffix(String classSuffix) {
    this.classSuffix = classSuffix;
    return this;
  }
}
