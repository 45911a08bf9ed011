/*
 * Holds the settings for the infrastructure service implementation file generated for each table.
 * It is stored in the global custom config under NAME and read by InfraServiceImplGenerator. It
 * derives the target package and class name and carries a Spring flag that becomes a template
 * parameter. Its setters return this so they can be chained.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.entity.Table;

public class InfraServiceImplConfig {

  /**
   * Starts with "__", so GeneratorHandler leaves this entry out of template parameters.
   */
  public static final String NAME = "__infraImplService";
  /**
   * False by default, so nothing is generated until it is enabled.
   */
  private boolean generateEnable;
  private boolean overwriteEnable;
  private String sourceDir;
  private String packageName;
  private String classPrefix = "";
  private String classSuffix = "InfraServiceImpl";
  /**
   * Boxed and true by default, so setSpringEnabled(null) is accepted; InfraServiceImplGenerator
   * turns null into false.
   */
  private Boolean springEnabled = true;

  /**
   * An explicit package wins; otherwise base package a.b yields a.b.infra.service.impl.
   */
  public String buildPackageName(PackageConfig packageConfig) {
    if (packageName != null) {
      return packageName;
    }

    return packageConfig.getBasePackage() + ".infra.service.impl";
  }

  /**
   * With the defaults, entity file name Order gives OrderInfraServiceImpl.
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

  public Boolean getSpringEnabled() {
    return springEnabled;
  }

  public InfraServiceImplConfig setGenerateEnable(boolean generateEnable) {
    this.generateEnable = generateEnable;
    return this;
  }

  public InfraServiceImplConfig setOverwriteEnable(boolean overwriteEnable) {
    this.overwriteEnable = overwriteEnable;
    return this;
  }

  public InfraServiceImplConfig setSourceDir(String sourceDir) {
    this.sourceDir = sourceDir;
    return this;
  }

  public InfraServiceImplConfig setPackageName(String packageName) {
    this.packageName = packageName;
    return this;
  }

  public InfraServiceImplConfig setClassPrefix(String classPrefix) {
    this.classPrefix = classPrefix;
    return this;
  }

  public InfraServiceImplConfig setClassSuffix(String classSuffix) {
    this.classSuffix = classSuffix;
    return this;
  }

  public InfraServiceImplConfig setSpringEnabled(Boolean springEnabled) {
    this.springEnabled = springEnabled;
    return this;

  }
}
