/*
 * Builds the parameter map for one database table and renders one Java source file from it with a
 * template. The constructor derives four column lists in a fixed order: the filtered table
 * columns, template-ready SimpleColumn copies of them, and from those copies the default-column
 * and primary-key subsets. generate resolves the target path and skips an existing file unless
 * overwriting is on. It then fills the map from the per-file enum strategies and from shared
 * table, column and config data. Caller parameters and custom config entries are layered on top
 * before the map goes to the configured template engine.
 */
package io.gitee.gzcltech.mvp.codegen.generator;

import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.entity.Column;
import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.core.util.StringUtil;

import io.gitee.gzcltech.mvp.codegen.commons.SimpleColumn;
import io.gitee.gzcltech.mvp.codegen.enums.ClassAnnotationEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassCommentEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassExtendsEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassImplementsEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassImportEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassNameEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassPackageEnum;
import io.gitee.gzcltech.mvp.codegen.enums.JavaFileEnum;
import io.gitee.gzcltech.mvp.shaded.org.apache.commons.lang3.StringUtils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Holds one table plus one set of enum strategies; the enum constants passed in decide which kind
 * of class is produced, so the same code serves the controller, service and service implementation
 * generators.
 */
public class GeneratorHandler {

  // common fields
  private final Table table;
  private final GlobalConfig globalConfig;
  /**
   * Table columns left after the ignore filter, exposed to templates unchanged under the key
   * columns.
   */
  private final List<Column> columns;
  /**
   * One SimpleColumn per entry of columns, in the same order, with comment fallback, domain types
   * and annotations already prepared.
   */
  private final List<SimpleColumn> cols;
  /**
   * Subset of cols flagged as default columns; it holds the same objects, not copies.
   */
  private final List<SimpleColumn> defaultCols;
  /**
   * Subset of cols flagged as primary keys; an empty list means the table has no primary key.
   */
  private final List<SimpleColumn> primaryCols;

  // customized fields
  private final ClassPackageEnum classPackage;
  private final ClassImportEnum classImport;
  private final ClassAnnotationEnum classAnnotation;
  private final ClassNameEnum className;
  private final ClassExtendsEnum classExtends;
  private final ClassImplementsEnum classImplements;
  private final JavaFileEnum javaFile;
  /**
   * When false, generate leaves an existing target file untouched.
   */
  private final boolean isOverwriteEnable;
  private final ClassCommentEnum classComment;

  public GeneratorHandler(Table table, GlobalConfig globalConfig, JavaFileEnum javaFile, boolean isOverwriteEnable,
      ClassPackageEnum classPackage, ClassImportEnum classImport, ClassAnnotationEnum classAnnotation,
      ClassNameEnum className, ClassExtendsEnum classExtends, ClassImplementsEnum classImplements,
      ClassCommentEnum classComment) {
    this.table = table;
    this.globalConfig = globalConfig;
    // Order matters: initColumns reads the table and globalConfig assigned above,
    // initSimpleColumns walks this.columns, and both subset builders walk this.cols, so reordering
    // these lines would make them read null fields.
    this.columns = this.initColumns();
    this.cols = this.initSimpleColumns(globalConfig);
    this.defaultCols = this.initDefaultCols();
    this.primaryCols = this.initPrimaryCols();

    this.classPackage = classPackage;
    this.classImport = classImport;
    this.classAnnotation = classAnnotation;
    this.className = className;
    this.classExtends = classExtends;
    this.classImplements = classImplements;
    this.javaFile = javaFile;
    this.isOverwriteEnable = isOverwriteEnable;
    this.classComment = classComment;
  }

  /**
   * customParams must be non-null because it is merged with putAll; template is passed unchanged
   * to the template engine as the template to render.
   */
  public void generate(String template, Map<String, Object> customParams) {
    // target file
    Path generateFile = this.javaFile.fullpath(table, globalConfig);

    // check if exists and if overwrite
    if ((Files.exists(generateFile)) && !isOverwriteEnable) {
      // Nothing is written and no message is printed in this case.
      return;
    }

    // check primary keys
    if (primaryCols.size() > 1) {
      // Only a warning on standard error with the table name and key count; generation goes on,
      // and the primary keys set below describe the first key column only.
      System.err.println(table.getName() + "\u7684\u4e3b\u952e\u4e2a\u6570\u6709" + this.primaryCols.size()
          + "\u4e2a\uff01");
    }

    Map<String, Object> params = new HashMap<>();

    // Lets templates branch for composite keys; a table with two key columns yields true.
    params.put("ifMultiPrimaryKeys", this.primaryCols.size() > 1);
    params.put("packageName", this.classPackage.get(table, globalConfig));

    params.put("classImports", this.classImport.get(table, globalConfig, cols));
    params.put("classAnnotations", this.classAnnotation.get(table, globalConfig));
    // class info
    params.put("className", this.className.get(table, globalConfig));
    params.put("classExtends", this.classExtends.get(table, globalConfig));
    params.put("classImplements", this.classImplements.get(table, globalConfig));
    params.put("comment", this.classComment.get(table));

    // table info
    params.put("tableClassName", StringUtil.underlineToCamel(table.getName()));
    params.put("tableName", table.getName());
    // Always the entity comment, whichever file is generated, while comment above follows the
    // per-file strategy.
    params.put("tableComment", ClassCommentEnum.ENTITY.get(table));
    // A null schema becomes an empty string so templates can always treat it as text.
    params.put("schema", Optional.ofNullable(table.getSchema()).orElse(""));
    params.put("appName", "");

    // columns info
    params.put("columns", columns);
    params.put("cols", cols);
    params.put("defaultCols", defaultCols);
    params.put("primaryCols", primaryCols);

    // primary column info, none for a table without a primary key
    if (!this.primaryCols.isEmpty()) {
      // With several key columns, the first one in column order is used.
      SimpleColumn column = this.primaryCols.get(0);
      params.put("primaryName", column.getName());
      params.put("primaryProperty", column.getProperty());
      params.put("primaryPropertyType", column.getPropertyType());
      params.put("primaryPropertySimpleType", column.getPropertySimpleType());
      // Domain types can differ from the entity types: a Long key, for example, is given String
      // here by initSimpleColumns.
      params.put("primaryDomainPropertyType", column.getDomainPropertyType());
      params.put("primaryDomainPropertySimpleType", column.getDomainPropertySimpleType());
    }

    // relative module
    // entity
    params.put("entityPackageName", ClassPackageEnum.ENTITY.get(table, globalConfig));
    params.put("entityClassName", ClassNameEnum.ENTITY.get(table, globalConfig));

    // domain
    if (globalConfig.getCustomConfig().containsKey("__domain")) {
      params.put("domainPackageName", ClassPackageEnum.DOMAIN.get(table, globalConfig));
      params.put("domainClassName", ClassNameEnum.DOMAIN.get(table, globalConfig));
    }
    // mapper
    params.put("mapperPackageName", ClassPackageEnum.MAPPER.get(table, globalConfig));
    params.put("mapperClassName", ClassNameEnum.MAPPER.get(table, globalConfig));

    // javadoc
    params.put("javadocConfig", globalConfig.getJavadocConfig());

    // entity props
    params.put("jdkVersion", globalConfig.getEntityJdkVersion());
    params.put("lombok", globalConfig.isEntityWithLombok());
    params.put("author", globalConfig.getAuthor());
    params.put("since", globalConfig.getSince());
    params.put("tableDefConfig", globalConfig.getTableDefConfig());
    // swagger2 and swagger3 can never both be true because they test different version values.
    params.put("swagger2",
        globalConfig.isEntityWithSwagger()
            && globalConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.FOX);
    params.put("swagger3",
        globalConfig.isEntityWithSwagger()
            && globalConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.DOC);

    // mapper xml props
    params.put("withActiveRecord", globalConfig.isWithActiveRecord());

    // custom part
    params.putAll(customParams);

    // custom config entries, internal "__" keys skipped
    Map<String, Object> customConfig = globalConfig.getCustomConfig();
    // Applied last, so a custom config entry overrides both built-in and caller values; a custom
    // config entry named springEnabled would replace the one passed by InfraServiceImplGenerator.
    // Config objects registered under keys such as InfraServiceConfig.NAME never reach the
    // templates.
    for (Map.Entry<String, Object> entry : customConfig.entrySet()) {
      if (entry.getKey().startsWith("__")) {
        continue;
      }
      params.put(entry.getKey(), entry.getValue());
    }

    // Rendering is delegated to the template engine from the global template config, which writes
    // straight to the target file.
    globalConfig.getTemplateConfig().getTemplate().generate(params, template, generateFile.toFile());
    System.out.println("Generated ---> " + generateFile);
  }

  /**
   * Ignore entries are matched against the lowercased column name, so an entry Created_At never
   * matches a column created_at. When there is no ignore set, the table's own list is returned as
   * it is.
   */
  private List<Column> initColumns() {
    List<Column> columns = table.getColumns();
    Set<String> ignoreColumns = globalConfig.getStrategyConfig().getIgnoreColumns();
    if (ignoreColumns == null) {
      return columns;
    }
    List<Column> columnsFilter = new ArrayList<>();
    for (Column column : columns) {
      if (!ignoreColumns.contains(column.getName().toLowerCase())) {
        columnsFilter.add(column);
      }
    }
    return columnsFilter;
  }

  private String formatAnnotations(String annotations) {
    String annotationsNew = annotations.replace("    ", "  ");
    // Only one split happens: when both patterns occur, only @Id@Column is split. The tests read
    // the original string, which contains the same tokens because only spaces were changed.
    if (annotations.contains("@Id@Column")) {
      return annotationsNew.replace("@Id@Column", "@Id\n  @Column");
    } else if (annotations.contains(")@Column")) {
      return annotationsNew.replace(")@Column", ")\n  @Column");
    } else {
      return annotationsNew;
    }
  }

  /**
   * Copies each column into a SimpleColumn and then, for five entity types, derives a String-based
   * domain type and default value.
   */
  private List<SimpleColumn> initSimpleColumns(GlobalConfig globalConfig) {

    List<SimpleColumn> cols = new ArrayList<>();

    for (Column column : this.columns) {
      SimpleColumn col = new SimpleColumn();
      // A null or blank database comment falls back to the column name, so every column gets a
      // comment and a Swagger description.
      String comment = Optional.ofNullable(column.getComment()).filter(StringUtils::isNotBlank)
          .orElse(column.getName());
      col.setName(column.getName());
      col.setProperty(column.getProperty());
      col.setPropertyType(column.getPropertyType());
      col.setComment(comment);
      col.setNullable(column.getNullable());
      col.setPrimaryKey(column.isPrimaryKey());
      col.setAutoIncrement(column.getAutoIncrement());
      col.setRawType(column.getRawType());
      col.setRawLength(column.getRawLength());
      // 0 is the JDBC columnNoNulls value, so noNulls marks NOT NULL columns.
      col.setNoNulls(column.getNullable().intValue() == 0);
      // Field name for the column constant in the table-def class, built from the property name.
      col.setFieldName(globalConfig.getTableDefConfig().buildFieldName(column.getProperty()));
      col.setDefaultColumn(column.isDefaultColumn());
      col.setGetterMethod(column.getterMethod());
      col.setSetterMethod(column.setterMethod());
      col.setAnnotations(this.formatAnnotations(column.buildAnnotations()));

      col.setPropertyDefaultValue(column.getPropertyDefaultValue());
      col.setPropertySimpleType(column.getPropertySimpleType());

      // Domain values start equal to the entity values; the branches below override them for
      // byte[], Long, Date, LocalDate and LocalDateTime.
      col.setDomainPropertyType(column.getPropertyType());
      col.setDomainPropertySimpleType(column.getPropertySimpleType());
      col.setDomainPropertyDefaultValue(column.getPropertyDefaultValue());

      // Converter is false exactly for the five types that are retyped to String below and true
      // for every other type.
      if (Long.class.getName().equals(column.getPropertyType())
          || Date.class.getName().equals(column.getPropertyType())
          || LocalDate.class.getName().equals(column.getPropertyType())
          || LocalDateTime.class.getName().equals(column.getPropertyType())
          || "byte[]".equals(column.getPropertyType())) {
        col.setConverter(false);
      } else {
        col.setConverter(true);
      }

      // 对byte类型做特殊处理
      if ("byte[]".equals(column.getPropertyType())) {
        col.setDomainPropertyType(String.class.getName());
        col.setDomainPropertySimpleType("String");
        if (StringUtils.isNotBlank(column.getPropertyDefaultValue())) {
          col.setDomainPropertyDefaultValue("\"" + column.getPropertyDefaultValue() + "\"");
        }
      }

      // Same rule as byte[]: a default 5 becomes the literal "5".
      if (Long.class.getName().equals(column.getPropertyType())) {
        col.setDomainPropertyType(String.class.getName());
        col.setDomainPropertySimpleType("String");
        if (StringUtils.isNotBlank(column.getPropertyDefaultValue())) {
          col.setDomainPropertyDefaultValue("\"" + column.getPropertyDefaultValue() + "\"");
        }
      }

      // The default becomes Java source text that formats the Date in the system default zone with
      // pattern yyyy-MM-dd HH:mm:ss.
      if (Date.class.getName().equals(column.getPropertyType())) {
        col.setDomainPropertyType(String.class.getName());
        col.setDomainPropertySimpleType("String");
        if (StringUtils.isNotBlank(column.getPropertyDefaultValue())) {
          col.setDomainPropertyDefaultValue(
              "DateTimeFormatter.ofPattern(\"yyyy-MM-dd HH:mm:ss\").format(" + column.getPropertyDefaultValue()
                  + ".toInstant().atZone(java.time.ZoneId.systemDefault()))");
        }
      }

      // The pattern follows the type: LocalDate uses yyyy-MM-dd and LocalDateTime uses yyyy-MM-dd
      // HH:mm:ss, and either is applied to the default expression.
      if (LocalDate.class.getName().equals(column.getPropertyType())
          || LocalDateTime.class.getName().equals(column.getPropertyType())) {
        col.setDomainPropertyType(String.class.getName());
        col.setDomainPropertySimpleType("String");
        if (StringUtils.isNotBlank(column.getPropertyDefaultValue())) {
          col.setDomainPropertyDefaultValue(
              "DateTimeFormatter.ofPattern(\"" + (LocalDate.class.getName().equals(column.getPropertyType())
                  ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss") + "\").format(" + column.getPropertyDefaultValue() + ")");
        }
      }

      // FOX produces @ApiModelProperty and DOC produces @Schema, each with the column comment as
      // its text.
      List<String> annotations = new ArrayList<>();
      if (globalConfig.isEntityWithSwagger()) {
        if (globalConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.FOX) {
          annotations.add("@ApiModelProperty(\"" + comment + "\")");
        } else if (globalConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.DOC) {
          annotations.add("@Schema(description = \"" + comment + "\")");
        }
      }
      // The list stays empty when Swagger is off or the version is neither FOX nor DOC.
      col.setDomainAnnotations(annotations);

      cols.add(col);
    }

    return cols;
  }

  /**
   * Keeps the same SimpleColumn instances as cols, so a change made through either list shows in
   * both.
   */
  private List<SimpleColumn> initDefaultCols() {
    List<SimpleColumn> defaultCols = new ArrayList<>();
    for (SimpleColumn column : this.cols) {
      if (column.getDefaultColumn()) {
        defaultCols.add(column);
      }
    }
    return defaultCols;
  }

  private List<SimpleColumn> initPrimaryCols() {
    List<SimpleColumn> primaryCols = new ArrayList<>();
    for (SimpleColumn column : this.cols) {
      // A null primary-key flag counts as not primary.
      if (column.getPrimaryKey() != null && column.getPrimaryKey()) {
        primaryCols.add(column);
      }
    }
    return primaryCols;
  }
}
