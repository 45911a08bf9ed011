/*
 * Computes, for one table and one extended global configuration, the sorted lists of fully
 * qualified class names that each kind of generated source file should import. Every public method
 * follows the same pattern: names go into a HashSet so that repeats collapse, then they are sorted
 * by natural String order into a new List. Several methods build on others: domains() merges
 * columns(), swagger(true) and lombok(), infra() starts from apiInfra(), biz() from apiBiz(), and
 * controller() pulls in swagger(false). The only state is the three final fields set in the
 * constructor, so the methods can be called in any order and any number of times, and each call
 * recomputes its result from the configuration.
 */
package io.gitee.gzcltech.mvp.codegen.commons;

import com.mybatisflex.codegen.config.ControllerConfig;
import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.MapperConfig;
import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.codegen.config.ApiBizConfig;
import io.gitee.gzcltech.mvp.codegen.config.ApiInfraConfig;
import io.gitee.gzcltech.mvp.codegen.config.BizConfig;
import io.gitee.gzcltech.mvp.codegen.config.DomainConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtPackageConfig;
import io.gitee.gzcltech.mvp.codegen.config.InfraConfig;
import io.gitee.gzcltech.mvp.codegen.config.ProjectConfig;
import io.gitee.gzcltech.mvp.codegen.config.ValidatorConfig;

import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * One instance serves a single table, because the domain, entity, mapper, serial and cache class
 * names in every list are derived from the table passed at construction.
 */
public class NewClassImport {

  /**
   * Table from the library's code generator; it supplies the entity, mapper and table-definition
   * class names, and entity() takes its base import list from it.
   */
  private final Table table;
  /**
   * Extended view of the table, created once in the constructor; columns(), domainBase(), cache()
   * and infra() read its columns, serial and cache class names and cache flag from here rather
   * than from table.
   */
  private final ExtTable newTable;
  /**
   * Holds the per-layer configurations (entity, domain, mapper, validator, packages, project and
   * others) that decide which names each method adds.
   */
  private final ExtGlobalConfig extGlobalConfig;

  public NewClassImport(Table table, ExtGlobalConfig extGlobalConfig) {
    this.table = table;
    // Built from the constructor arguments rather than the fields; the methods reuse this one
    // instance and never call create again.
    this.newTable = ExtTable.create(table, extGlobalConfig);
    this.extGlobalConfig = extGlobalConfig;
  }

  /**
   * columns 导入
   */
  public List<String> columns() {
    // 准备各个表字段
    List<ExtColumn> columns = this.newTable.getColumns();

    // 1、保存实体类字段
    Set<String> importClasses = new HashSet<>();
    // Each property type is tested as a string. For example, java.math.BigDecimal is kept, while
    // int (no dot) and java.lang.String are dropped, since primitives and java.lang types need no
    // import in Java. Two columns of type java.util.Date give one entry because the set collapses
    // them.
    for (ExtColumn column : columns) {
      String importClass = column.getPropertyType();
      // The prefix test also drops names in subpackages such as java.lang.reflect, because they
      // share the java.lang. prefix.
      if (importClass.contains(".") && !importClass.startsWith("java.lang.")) {
        importClasses.add(importClass);
      }
    }
    // Natural order is String.compareTo, so uppercase letters sort before lowercase: lombok.Data
    // comes before lombok.experimental.Accessors. Ending every method with this sort makes the
    // output deterministic even though a HashSet holds the names first.
    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * swagger 信息 导入
   *
   * @param model 是否是swagger model定义
   */
  public List<String> swagger(boolean model) {
    // The result is empty when no Swagger version is configured, and also when the version is
    // neither FOX nor DOC. With model true the method returns the model and property annotations
    // used by domain, request and response classes. With model false it returns the tag, operation
    // and parameter annotations that controller() needs.
    Set<String> importClasses = new HashSet<>();
    EntityConfig entityConfig = extGlobalConfig.getEntityConfig();
    if (entityConfig.getSwaggerVersion() != null) {
      if (model) {
        // FOX takes names from io.swagger.annotations and DOC from io.swagger.v3.oas.annotations.
        // For example, FOX with model true yields ApiModel and ApiModelProperty, while DOC with
        // model true yields only Schema.
        if (entityConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.FOX) {
          importClasses.add("io.swagger.annotations.ApiModel");
          importClasses.add("io.swagger.annotations.ApiModelProperty");
        } else if (entityConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.DOC) {
          importClasses.add("io.swagger.v3.oas.annotations.media.Schema");
        }
      } else {
        // The endpoint set has three names for either version. The DOC names sort as Operation,
        // Parameter, tags.Tag, because uppercase letters come before the lowercase tags segment.
        if (entityConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.FOX) {
          importClasses.add("io.swagger.annotations.Api");
          importClasses.add("io.swagger.annotations.ApiOperation");
          importClasses.add("io.swagger.annotations.ApiParam");
        } else if (entityConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.DOC) {
          importClasses.add("io.swagger.v3.oas.annotations.tags.Tag");
          importClasses.add("io.swagger.v3.oas.annotations.Operation");
          importClasses.add("io.swagger.v3.oas.annotations.Parameter");
        }
      }
    }
    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * lombok 信息导入
   */
  public List<String> lombok() {
    // This method reads the Lombok and active-record flags from the global configuration itself,
    // whereas entity() and the request and response methods read them from EntityConfig. When
    // Lombok is off, the result is empty whatever the active-record flag says.
    Set<String> importClasses = new HashSet<>();
    if (extGlobalConfig.isEntityWithLombok()) {
      // With active record on, Accessors and EqualsAndHashCode join Data, and the sorted output is
      // lombok.Data, lombok.EqualsAndHashCode, lombok.experimental.Accessors. Without active
      // record the list is only lombok.Data.
      if (extGlobalConfig.isWithActiveRecord()) {
        importClasses.add("lombok.experimental.Accessors");
        importClasses.add("lombok.Data");
        importClasses.add("lombok.EqualsAndHashCode");
      } else {
        importClasses.add("lombok.Data");
      }
    }
    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * The generated Spring Boot application class gets three fixed entries, mapper scanning plus the
   * boot launcher and its annotation. No configuration is read.
   */
  public List<String> mainSpringboot() {
    Set<String> importClasses = new HashSet<>();
    importClasses.add("org.mybatis.spring.annotation.MapperScan");
    importClasses.add("org.springframework.boot.SpringApplication");
    importClasses.add("org.springframework.boot.autoconfigure.SpringBootApplication");
    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * Returns exactly what mainSpringboot() returns.
   */
  public List<String> mainSpringbootWeb() {
    return mainSpringboot();
  }

  public List<String> mainSpringCloud() {
    // Copies mainSpringboot() into a new set and sorts it again, so the result has the same three
    // entries.
    Set<String> importClasses = new HashSet<>(mainSpringboot());
    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> mainSpringCloudAlibaba() {
    Set<String> importClasses = new HashSet<>(mainSpringboot());
    // The discovery-client annotation makes four entries in total. It sorts last because
    // org.springframework.cloud follows org.springframework.boot.
    importClasses.add("org.springframework.cloud.client.discovery.EnableDiscoveryClient");
    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * The domain class imports are the union of the column types, the Swagger model annotations and
   * the global Lombok imports, plus an optional superclass and two java.util helpers. Overlaps
   * collapse in the set, so a column typed java.util.Optional adds no second Optional entry.
   */
  public List<String> domains() {
    Set<String> importClasses = new HashSet<>();

    importClasses.addAll(columns());
    importClasses.addAll(swagger(true));
    importClasses.addAll(lombok());

    DomainConfig domainConfig = extGlobalConfig.getDomainConfig();

    // 父类
    if (null != domainConfig.getSuperClass()) {
      // Added only when DomainConfig names a superclass; the import string is that Class object's
      // getName().
      importClasses.add(domainConfig.getSuperClass().getName());
    }
    importClasses.add("java.util.Optional");
    importClasses.add("java.util.StringJoiner");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * domainBase 导入
   */
  public List<String> domainBase() {
    // 准备各个表字段
    List<ExtColumn> columns = this.newTable.getColumns();

    // 1、保存实体类字段
    Set<String> importClasses = new HashSet<>();
    // Uses the same filtering as columns(), but only for columns whose isDomainBase() flag is set.
    // When no column is flagged, the result is an empty list.
    for (ExtColumn column : columns) {
      if (!column.isDomainBase()) {
        continue;
      }

      String importClass = column.getPropertyType();
      if (importClass.contains(".") && !importClass.startsWith("java.lang.")) {
        importClasses.add(importClass);
      }
    }
    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * The request and response methods below differ only in the Lombok annotations they take when
   * EntityConfig enables Lombok and in one fixed java.util entry. Each also merges swagger(true),
   * which may add nothing. Here Lombok brings only Data, and java.util.Map is always present.
   */
  public List<String> queryRequest() {
    Set<String> importClasses = new HashSet<>();

    EntityConfig entityConfig = extGlobalConfig.getEntityConfig();
    if (entityConfig.isWithLombok()) {
      importClasses.add("lombok.Data");
    }

    importClasses.addAll(swagger(true));
    importClasses.add("java.util.Map");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * Unlike queryRequest(), this adds EqualsAndHashCode and ToString next to Data when Lombok is
   * on. java.util.Map is always added, so the list is never empty.
   */
  public List<String> pageRequest() {
    Set<String> importClasses = new HashSet<>();

    EntityConfig entityConfig = extGlobalConfig.getEntityConfig();
    if (entityConfig.isWithLombok()) {
      importClasses.add("lombok.Data");
      importClasses.add("lombok.EqualsAndHashCode");
      importClasses.add("lombok.ToString");
    }

    importClasses.addAll(swagger(true));
    importClasses.add("java.util.Map");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * Lombok contributes only Data here, and StringJoiner is always added. With Lombok off and no
   * Swagger version, the result is just java.util.StringJoiner.
   */
  public List<String> baseResponse() {
    Set<String> importClasses = new HashSet<>();

    EntityConfig entityConfig = extGlobalConfig.getEntityConfig();
    if (entityConfig.isWithLombok()) {
      importClasses.add("lombok.Data");
    }

    importClasses.addAll(swagger(true));
    importClasses.add("java.util.StringJoiner");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * Takes the same Lombok trio as pageRequest(), with java.util.List as the entry that is always
   * present.
   */
  public List<String> listResponse() {
    Set<String> importClasses = new HashSet<>();

    EntityConfig entityConfig = extGlobalConfig.getEntityConfig();
    if (entityConfig.isWithLombok()) {
      importClasses.add("lombok.Data");
      importClasses.add("lombok.EqualsAndHashCode");
      importClasses.add("lombok.ToString");
    }

    importClasses.addAll(swagger(true));
    importClasses.add("java.util.List");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * The only request or response method with no unconditional entry. With Lombok off and no
   * Swagger version configured, it returns an empty list.
   */
  public List<String> objectResponse() {
    Set<String> importClasses = new HashSet<>();

    EntityConfig entityConfig = extGlobalConfig.getEntityConfig();
    if (entityConfig.isWithLombok()) {
      importClasses.add("lombok.Data");
      importClasses.add("lombok.EqualsAndHashCode");
      importClasses.add("lombok.ToString");
    }

    importClasses.addAll(swagger(true));

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> batchRequest() {
    Set<String> importClasses = new HashSet<>();

    EntityConfig entityConfig = extGlobalConfig.getEntityConfig();

    // The order in which names are added does not matter, because the set is sorted at the end.
    // java.util.List is always present, and lombok.Data appears only when EntityConfig enables
    // Lombok.
    importClasses.add("java.util.List");

    importClasses.addAll(swagger(true));


    if (entityConfig.isWithLombok()) {
      importClasses.add("lombok.Data");
    }

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * For the same configuration this gives the same entries as listResponse().
   */
  public List<String> pageResponse() {
    Set<String> importClasses = new HashSet<>();

    EntityConfig entityConfig = extGlobalConfig.getEntityConfig();
    if (entityConfig.isWithLombok()) {
      importClasses.add("lombok.Data");
      importClasses.add("lombok.EqualsAndHashCode");
      importClasses.add("lombok.ToString");
    }

    importClasses.addAll(swagger(true));
    importClasses.add("java.util.List");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> serial() {
    Set<String> importClasses = new HashSet<>();

    // The generated serializer imports this table's domain class plus the msgpack packer and
    // unpacker types and IOException. The domain entry joins the extended domain package and
    // DomainConfig's class name with a dot: a domain package com.example.domain and a class name
    // UserDomain give com.example.domain.UserDomain.
    ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();
    DomainConfig domainConfig = extGlobalConfig.getDomainConfig();

    // domain实体类
    importClasses.add(extPackageConfig.getDomainPackage() + "." + domainConfig.buildClassName(table));
    importClasses.add("org.msgpack.core.MessageBufferPacker");
    importClasses.add("org.msgpack.core.MessagePack");
    importClasses.add("org.msgpack.core.MessageUnpacker");
    importClasses.add("java.io.IOException");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * Fifteen fixed entries that depend on neither the table nor the configuration: msgpack value
   * types and the JDK number, time, collection and Optional types used by the shared serializer
   * base.
   */
  public List<String> serialBase() {
    Set<String> importClasses = new HashSet<>();

    importClasses.add("org.msgpack.value.IntegerValue");
    importClasses.add("org.msgpack.value.Value");
    importClasses.add("org.msgpack.value.ValueFactory");
    importClasses.add("java.io.IOException");
    importClasses.add("java.math.BigInteger");
    importClasses.add("java.time.Instant");
    importClasses.add("java.time.LocalDate");
    importClasses.add("java.time.LocalDateTime");
    importClasses.add("java.time.ZoneId");
    importClasses.add("java.util.ArrayList");
    importClasses.add("java.util.Collections");
    importClasses.add("java.util.Date");
    importClasses.add("java.util.List");
    importClasses.add("java.util.Map");
    importClasses.add("java.util.Optional");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * Always includes the yavi Validator type and this table's domain class, built the same way as
   * in serial(). The ValidatorConfig superclass is added only when one is set.
   */
  public List<String> validator() {
    Set<String> importClasses = new HashSet<>();

    importClasses.add("am.ik.yavi.core.Validator");
    ValidatorConfig config = extGlobalConfig.getValidatorConfig();
    ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();

    // 父类
    if (null != config.getSuperClass()) {
      importClasses.add(config.getSuperClass().getName());
    }

    // domain实体类
    DomainConfig domainConfig = extGlobalConfig.getDomainConfig();
    importClasses.add(extPackageConfig.getDomainPackage() + "." + domainConfig.buildClassName(table));

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * entity 导入
   */
  public List<String> entity() {
    // Starts from the imports that the library's Table builds, put into a new set so that the
    // additions below go only into this method's result. The active-record and Lombok flags here
    // come from EntityConfig.
    Set<String> importClasses = new HashSet<>(table.buildImports(false));

    EntityConfig entityConfig = extGlobalConfig.getEntityConfig();
    // The active-record base class is imported whenever EntityConfig enables active record,
    // whether Lombok is on or not.
    if (entityConfig.isWithActiveRecord()) {
      importClasses.add("com.mybatisflex.core.activerecord.Model");
    }

    if (entityConfig.isWithLombok()) {
      // With Lombok and active record on, the three names match those lombok() adds in the same
      // case. Lombok without active record gives only Data.
      if (entityConfig.isWithActiveRecord()) {
        importClasses.add("lombok.Data");
        importClasses.add("lombok.EqualsAndHashCode");
        importClasses.add("lombok.experimental.Accessors");
      } else {
        importClasses.add("lombok.Data");
      }
    }
    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * tableDef导入
   */
  public List<String> tableDef() {
    // Two fixed mybatis-flex names for generated table-definition classes; no configuration is
    // read.
    Set<String> importClasses = new HashSet<>();

    importClasses.add("com.mybatisflex.core.query.QueryColumn");
    importClasses.add("com.mybatisflex.core.table.TableDef");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> mapper() {
    Set<String> importClasses = new HashSet<>();

    // The Mapper annotation is imported only when MapperConfig asks for it. The superclass import
    // goes through Optional.ofNullable, so a null from buildSuperClassImport() is skipped instead
    // of being stored in the set and compared during the sort.
    MapperConfig config = extGlobalConfig.getMapperConfig();
    PackageConfig packageConfig = extGlobalConfig.getPackageConfig();

    if (config.isMapperAnnotation()) {
      importClasses.add("org.apache.ibatis.annotations.Mapper");
    }

    // 父类
    Optional.ofNullable(config.buildSuperClassImport()).ifPresent(importClasses::add);
    // The entity import uses the library PackageConfig's entity package, not ExtPackageConfig,
    // together with the table's entity class name.
    importClasses.add(packageConfig.getEntityPackage() + "." + table.buildEntityClassName());

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * Builds the imports for the infrastructure interface: an optional superclass, the shared
   * PageRequest and QueryRequest models, this table's domain class and List. infra() starts from
   * this list, so anything added here also reaches the implementation's imports.
   */
  public List<String> apiInfra() {
    Set<String> importClasses = new HashSet<>();
    ApiInfraConfig config = extGlobalConfig.getApiInfraConfig();
    DomainConfig domainConfig = extGlobalConfig.getDomainConfig();
    ExtPackageConfig packageConfig = extGlobalConfig.getExtPackageConfig();

    // 父类
    if (null != config.getSuperClass()) {
      importClasses.add(config.getSuperClass().getName());
    }
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.PageRequest");
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.QueryRequest");

    importClasses.add(packageConfig.getDomainPackage() + "." + domainConfig.buildClassName(table));
    importClasses.add("java.util.List");
    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> cache() {
    Set<String> importClasses = new HashSet<>();
    DomainConfig domainConfig = extGlobalConfig.getDomainConfig();
    ExtPackageConfig packageConfig = extGlobalConfig.getExtPackageConfig();
    ApiInfraConfig apiInfraConfig = extGlobalConfig.getApiInfraConfig();

    // domain实体
    importClasses.add(packageConfig.getDomainPackage() + "." + domainConfig.buildClassName(table));
    // apiInfra
    importClasses.add(packageConfig.getApiInfraPackage() + "." + apiInfraConfig.buildClassName(table));

    importClasses.add("org.redisson.api.map.MapLoader");
    // The serial class name comes from newTable, while the domain and apiInfra names come from
    // their configs applied to the original table.
    importClasses.add(packageConfig.getSerialPackage() + "." + newTable.buildSerialClassName());

    importClasses.add("org.redisson.api.map.MapWriter");
    importClasses.add("io.gitee.gzcltech.mvp.redisclient.cache.AbstractCache");
    importClasses.add("io.gitee.gzcltech.mvp.redisclient.cache.CacheStrategyEnum");

    importClasses.add("java.util.stream.Collectors");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> converter() {
    Set<String> importClasses = new HashSet<>();
    DomainConfig domainConfig = extGlobalConfig.getDomainConfig();
    PackageConfig packageConfig = extGlobalConfig.getPackageConfig();
    ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();

    // A converter refers to both the domain and the entity side, so it imports both plus the
    // table-definition class. The domain name uses the ExtPackageConfig package, while the entity
    // and table-def names use the library PackageConfig.
    importClasses.add(extPackageConfig.getDomainPackage() + "." + domainConfig.buildClassName(table));
    importClasses.add(packageConfig.getEntityPackage() + "." + table.buildEntityClassName());

    importClasses.add(packageConfig.getTableDefPackage() + "." + table.buildTableDefClassName());

    importClasses.add("java.util.Collections");
    importClasses.add("java.util.HashMap");
    importClasses.add("java.util.Map");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> queryRequestHelper() {
    Set<String> importClasses = new HashSet<>();

    // Seven fixed entries: the mybatis-flex QueryWrapper and the JDK function, collection and
    // stream types. No configuration is read.
    importClasses.add("com.mybatisflex.core.query.QueryWrapper");
    importClasses.add("java.util.function.Function");
    importClasses.add("java.util.Arrays");
    importClasses.add("java.util.List");
    importClasses.add("java.util.Map");
    importClasses.add("java.util.stream.Collectors");
    importClasses.add("java.util.ArrayList");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> infra() {
    // Starts from apiInfra(), so the superclass, domain class and request models are already
    // present. The apiInfra interface name is added here, which apiInfra() itself never includes.
    Set<String> importClasses = new HashSet<>(apiInfra());

    ApiInfraConfig apiInfraConfig = extGlobalConfig.getApiInfraConfig();
    ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();
    InfraConfig infraConfig = extGlobalConfig.getInfraConfig();
    PackageConfig packageConfig = extGlobalConfig.getPackageConfig();

    // apiInfra 接口
    importClasses.add(extPackageConfig.getApiInfraPackage() + "." + apiInfraConfig.buildClassName(table));
    // PageInfraResult and QueryRequestHelper are fixed class names placed in configured packages,
    // so they do not depend on the table.
    importClasses.add(extPackageConfig.getApiInfraPackage() + ".PageInfraResult");
    importClasses.add(extPackageConfig.getInfraConvertPackage() + "." + infraConfig.buildConvertClassName(table));
    importClasses.add(extPackageConfig.getInfraCommonsPackage() + ".QueryRequestHelper");
    // The cache class is imported only when newTable.isEnableCache() is true. With it off, the
    // list contains no name from the infra cache package.
    if (this.newTable.isEnableCache()) {
      importClasses.add(extPackageConfig.getInfraCachePackage() + "." + this.newTable.buildCacheClassName());
    }
    // The mapper and entity imports both come from the library PackageConfig together with the
    // table's own class names.
    importClasses.add(packageConfig.getMapperPackage() + "." + table.buildMapperClassName());
    importClasses.add(packageConfig.getEntityPackage() + "." + table.buildEntityClassName());

    importClasses.add("org.springframework.stereotype.Service");
    importClasses.add("org.springframework.beans.factory.annotation.Autowired");

    importClasses.add("java.util.stream.Collectors");
    importClasses.add("java.util.Optional");
    importClasses.add("java.util.Arrays");
    importClasses.add("java.util.Collections");
    importClasses.add("java.util.Map");
    importClasses.add("java.util.ArrayList");

    importClasses.add("com.mybatisflex.core.BaseMapper");
    importClasses.add("com.mybatisflex.core.row.Db");
    importClasses.add("com.mybatisflex.core.paginate.Page");
    importClasses.add("com.mybatisflex.core.query.QueryWrapper");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> excelUploadCallbackBizService() {
    Set<String> importClasses = new HashSet<>();

    ExtPackageConfig packageConfig = extGlobalConfig.getExtPackageConfig();

    // DomainCheck is a fixed name in the domain package, not derived from the table, so this list
    // is identical for every table.
    importClasses.add(packageConfig.getDomainPackage() + ".DomainCheck");

    importClasses.add("java.util.Collections");
    importClasses.add("java.util.List");
    importClasses.add("java.util.stream.Collectors");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> apiBiz() {
    // Builds the imports for the business interface: an optional ApiBizConfig superclass,
    // QueryRequest, this table's domain class, and the stream, Consumer and IOException types.
    // biz() starts from this list.
    Set<String> importClasses = new HashSet<>();
    ApiBizConfig config = extGlobalConfig.getApiBizConfig();
    DomainConfig domainConfig = extGlobalConfig.getDomainConfig();
    ExtPackageConfig packageConfig = extGlobalConfig.getExtPackageConfig();

    // 父类
    if (null != config.getSuperClass()) {
      importClasses.add(config.getSuperClass().getName());
    }

    importClasses.add("io.gitee.gzcltech.mvp.models.rest.QueryRequest");
    importClasses.add(packageConfig.getDomainPackage() + "." + domainConfig.buildClassName(table));

    importClasses.add("java.io.InputStream");
    importClasses.add("java.io.OutputStream");
    importClasses.add("java.util.function.Consumer");
    importClasses.add("java.io.IOException");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> excelUploadListener() {
    Set<String> importClasses = new HashSet<>();

    DomainConfig domainConfig = extGlobalConfig.getDomainConfig();
    ExtPackageConfig packageConfig = extGlobalConfig.getExtPackageConfig();
    ApiInfraConfig apiInfraConfig = extGlobalConfig.getApiInfraConfig();

    // The domain and apiInfra names depend on the table, while DomainCheck and
    // ExcelUploadCallbackBizService are fixed names in their configured packages.
    importClasses.add(packageConfig.getDomainPackage() + "." + domainConfig.buildClassName(table));
    importClasses.add(packageConfig.getDomainPackage() + ".DomainCheck");
    importClasses.add(packageConfig.getApiInfraPackage() + "." + apiInfraConfig.buildClassName(table));
    importClasses.add(packageConfig.getApiBizPackage() + ".ExcelUploadCallbackBizService");

    importClasses.add("java.util.ArrayList");
    importClasses.add("java.util.List");
    importClasses.add("java.util.stream.Collectors");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> excelExportHelper() {
    Set<String> importClasses = new HashSet<>();

    ExtPackageConfig packageConfig = extGlobalConfig.getExtPackageConfig();

    // Only this entry depends on configuration. The rest are Apache POI workbook, encryption and
    // temp-file types and the JDK I/O, file, URL-encoding and collection types.
    importClasses.add(packageConfig.getApiBizPackage() + ".ExcelDownloadBizCallback");

    importClasses.add("org.apache.poi.hssf.usermodel.HSSFWorkbook");
    importClasses.add("org.apache.poi.openxml4j.opc.OPCPackage");
    importClasses.add("org.apache.poi.openxml4j.opc.PackageAccess");
    importClasses.add("org.apache.poi.poifs.crypt.EncryptionInfo");
    importClasses.add("org.apache.poi.poifs.crypt.EncryptionMode");
    importClasses.add("org.apache.poi.poifs.crypt.Encryptor");
    importClasses.add("org.apache.poi.poifs.filesystem.POIFSFileSystem");
    importClasses.add("org.apache.poi.ss.usermodel.Workbook");
    importClasses.add("org.apache.poi.util.TempFile");
    importClasses.add("org.apache.poi.xssf.streaming.SXSSFWorkbook");
    importClasses.add("java.io.IOException");
    importClasses.add("java.io.OutputStream");
    importClasses.add("java.io.UnsupportedEncodingException");
    importClasses.add("java.net.URLEncoder");
    importClasses.add("java.nio.file.Files");
    importClasses.add("java.nio.file.Path");
    importClasses.add("java.util.function.Consumer");
    importClasses.add("java.util.HashMap");
    importClasses.add("java.util.Map");
    importClasses.add("java.util.Collections");
    importClasses.add("java.util.ArrayList");
    importClasses.add("java.util.List");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> biz() {
    // Extends apiBiz() with this table's apiBiz interface, the fixed-name Excel callback and
    // helper types, the upload listener, the apiInfra interface, PageRequest, Spring service
    // wiring, JDK time and collection types and the myexcel reader and builder classes.
    Set<String> importClasses = new HashSet<>(apiBiz());

    ApiBizConfig apiBizConfig = extGlobalConfig.getApiBizConfig();
    ApiInfraConfig apiInfraConfig = extGlobalConfig.getApiInfraConfig();
    BizConfig bizConfig = extGlobalConfig.getBizConfig();
    ExtPackageConfig packageConfig = extGlobalConfig.getExtPackageConfig();

    // apiBiz 接口
    importClasses.add(packageConfig.getApiBizPackage() + "." + apiBizConfig.buildClassName(table));
    importClasses.add(packageConfig.getApiBizPackage() + ".ExcelUploadCallbackBizService");
    importClasses.add(packageConfig.getApiBizPackage() + ".ExcelDownloadBizCallback");
    // The listener class name comes from BizConfig for this table and is placed in the biz
    // listener package.
    importClasses.add(packageConfig.getBizListenerPackage() + "." + bizConfig.buildExcelUploadListenerClassName(table));
    importClasses.add(packageConfig.getBizCommonsPackage() + ".ExcelExportHelper");
    importClasses.add(packageConfig.getApiInfraPackage() + "." + apiInfraConfig.buildClassName(table));
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.PageRequest");

    importClasses.add("org.springframework.stereotype.Service");
    importClasses.add("org.springframework.beans.factory.annotation.Autowired");

    importClasses.add("java.util.stream.Collectors");
    importClasses.add("java.util.Map");
    importClasses.add("java.util.Arrays");
    importClasses.add("java.util.List");
    importClasses.add("java.util.Optional");
    importClasses.add("java.time.LocalDateTime");
    importClasses.add("java.time.format.DateTimeFormatter");
    importClasses.add("java.util.HashMap");

    importClasses.add("com.github.liaochong.myexcel.core.SaxExcelReader");
    importClasses.add("com.github.liaochong.myexcel.core.Cell");
    importClasses.add("com.github.liaochong.myexcel.core.DefaultStreamExcelBuilder");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> requestHelper() {
    Set<String> importClasses = new HashSet<>();

    // The servlet request type is imported from jakarta.servlet, with Spring's request-context
    // holder used to reach it.
    importClasses.add("org.springframework.web.context.request.RequestContextHolder");
    importClasses.add("org.springframework.web.context.request.ServletRequestAttributes");
    importClasses.add("jakarta.servlet.http.HttpServletRequest");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> responseHelper() {
    Set<String> importClasses = new HashSet<>();

    ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();
    ProjectConfig projectConfig = extGlobalConfig.getProjectConfig();

    // The four response models are fixed names. The error types are built with
    // buildMvpFullClassName, and List is always present.
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.BaseResponse");
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.ObjectResponse");
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.ListResponse");
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.PageResponse");

    importClasses.add(buildMvpFullClassName("errors.exceptions.GenericException"));
    importClasses.add(buildMvpFullClassName("errors.ErrorCodeEnum"));
    importClasses.add(buildMvpFullClassName("errors.ErrorMessage"));
    importClasses.add(buildMvpFullClassName("errors.ErrorMessageBuilder"));
    importClasses.add(buildMvpFullClassName("errors.Exceptions"));

    importClasses.add("java.util.List");
    // Micrometer's Counter and Metrics are added only when ProjectConfig enables metrics;
    // otherwise the list has ten entries.
    if (projectConfig.isMetricsEnable()) {
      importClasses.add("io.micrometer.core.instrument.Counter");
      importClasses.add("io.micrometer.core.instrument.Metrics");
    }

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  public List<String> controller() {
    Set<String> importClasses = new HashSet<>();
    // The controller gets the broadest list: the layer interfaces and domain class for this table,
    // the shared request and response models, the validator, Swagger endpoint annotations, Spring
    // web mapping types, multipart upload, logging and the servlet response.
    ControllerConfig config = extGlobalConfig.getControllerConfig();
    ExtPackageConfig extPackageConfig = extGlobalConfig.getExtPackageConfig();
    PackageConfig packageConfig = extGlobalConfig.getPackageConfig();
    DomainConfig domainConfig = extGlobalConfig.getDomainConfig();
    ApiBizConfig apiBizConfig = extGlobalConfig.getApiBizConfig();
    ApiInfraConfig apiInfraConfig = extGlobalConfig.getApiInfraConfig();
    ValidatorConfig validatorConfig = extGlobalConfig.getValidatorConfig();


    // 父类
    if (null != config.getSuperClass()) {
      // The null check is on getSuperClass(), while the string added is what
      // buildSuperClassImport() returns. The other layers add getSuperClass().getName() directly.
      importClasses.add(config.buildSuperClassImport());
    }
    importClasses.add("io.gitee.gzcltech.mvp.errors.ResponseHelper");
    importClasses.add(extPackageConfig.getApiBizPackage() + "." + apiBizConfig.buildClassName(table));
    importClasses.add(extPackageConfig.getApiInfraPackage() + ".PageInfraResult");
    importClasses.add(extPackageConfig.getApiInfraPackage() + "." + apiInfraConfig.buildClassName(table));
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.PageRequest");
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.QueryRequest");
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.BatchRequest");
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.BaseResponse");
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.ObjectResponse");
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.PageResponse");
    importClasses.add("io.gitee.gzcltech.mvp.models.rest.ListResponse");
    importClasses.add(extPackageConfig.getDomainPackage() + "." + domainConfig.buildClassName(table));

    // The validator import pairs the extended validator package with ValidatorConfig's class name
    // for this table, the same class that validator() builds imports for.
    importClasses.add(extPackageConfig.getValidatorPackage() + "." + validatorConfig.buildClassName(table));
    importClasses.add("io.gitee.gzcltech.mvp.errors.yavi.Validators");

    // Passes false, so the endpoint annotations (Api and ApiOperation, or Tag and Operation) are
    // merged instead of the model ones.
    importClasses.addAll(swagger(false));

    // Exactly one of the two controller annotations is imported: RestController for rest style,
    // the stereotype Controller otherwise.
    if (config.isRestStyle()) {
      importClasses.add("org.springframework.web.bind.annotation.RestController");
    } else {
      importClasses.add("org.springframework.stereotype.Controller");
    }

    importClasses.add("org.springframework.web.bind.annotation.GetMapping");
    importClasses.add("org.springframework.web.bind.annotation.PathVariable");
    importClasses.add("org.springframework.web.bind.annotation.PostMapping");
    importClasses.add("org.springframework.web.bind.annotation.RequestBody");
    importClasses.add("org.springframework.web.bind.annotation.RequestMapping");
    importClasses.add("org.springframework.beans.factory.annotation.Autowired");
    importClasses.add("org.springframework.web.bind.annotation.RequestPart");
    importClasses.add("org.springframework.web.multipart.MultipartFile");

    importClasses.add("org.slf4j.Logger");
    importClasses.add("org.slf4j.LoggerFactory");
    importClasses.add("jakarta.servlet.http.HttpServletResponse");

    return importClasses.stream().sorted(Comparator.naturalOrder()).collect(Collectors.toList());
  }

  /**
   * Prefixes a relative name with the framework's base package: errors.Exceptions becomes
   * io.gitee.gzcltech.mvp.errors.Exceptions.
   */
  private String buildMvpFullClassName(String className) {
      return "io.gitee.gzcltech.mvp." + className;
  }

  /**
   * A static factory with the same effect as calling the constructor with these arguments.
   */
  public static NewClassImport create(Table table, ExtGlobalConfig globalConfig) {
    return new NewClassImport(table, globalConfig);
  }
}
