/*
 * Collects the generator's settings around one mybatis-flex GlobalConfig. The constructor builds
 * that GlobalConfig from the base directory, module name, base package, JDK version and table
 * filters, then hands it to the Ext* wrappers so that their switches act on it. The instance
 * registers itself in the GlobalConfig's custom config, so code holding only the GlobalConfig can
 * reach these extra settings. Instances come from ExtGlobalConfigBuilder. standalone() then turns
 * on the generator set for a complete project. All paths come from dir(), which reads baseDir and
 * moduleName.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.config.ColumnConfig;
import com.mybatisflex.codegen.config.ControllerConfig;
import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.config.JavadocConfig;
import com.mybatisflex.codegen.config.MapperConfig;
import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.config.StrategyConfig;
import com.mybatisflex.codegen.config.TableDefConfig;
import com.mybatisflex.codegen.config.TemplateConfig;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class ExtGlobalConfig {

    /**
     * Sub-package suffixes appended to the base package in initGlobalConfig; with base package
     * com.acme the entity package becomes com.acme.dao.entity and the mapper package
     * com.acme.dao.mapper.
     */
    private static final String entityPackageName = "dao.entity";
    private static final String mapperPackageName = "dao.mapper";
    private static final String tableDefPackageName = "dao.table";
    private static final String controllerPackageName = "adapter.web";
    private final String baseDir;
    private final String moduleName;
    private final GlobalConfig globalConfig;
    /**
     * The directory fields are computed once in the constructor from baseDir and moduleName and
     * are not recomputed later.
     */
    private final String resourcesDir;
    private final String moduleDir;
    /**
     * Date pattern handed to the validator generator config in standalone().
     */
    private final String dateFormatter;
    private final ExtPackageConfig extPackageConfig;
    private final ExtEntityConfig extEntityConfig;
    private final ExtTableDefConfig extTableDefConfig;
    private final ExtControllerConfig extControllerConfig;
    private final ExtMapperConfig extMapperConfig;
    private final ExtMapperXmlConfig extMapperXmlConfig;
    private final GitignoreConfig gitignoreConfig;
    private final PomXmlConfig pomXmlConfig;
    private final ProjectConfig projectConfig;
    private final MainConfig mainConfig;
    private final DbConfig dbConfig;
    private final SwaggerConfig swaggerConfig;
    private final NacosConfig nacosConfig;
    private final DomainConfig domainConfig;
    private final SerialConfig serialConfig;
    private final ValidatorConfig validatorConfig;
    private final CacheConfig cacheConfig;
    private final ApiInfraConfig apiInfraConfig;
    private final InfraConfig infraConfig;
    private final ApiBizConfig apiBizConfig;
    private final BizConfig bizConfig;


    /**
     * Package-private, so callers go through ExtGlobalConfigBuilder, which fills defaults and
     * rejects a missing DbConfig. The order matters: baseDir and moduleName are assigned first
     * because dir() reads them, and globalConfig is created before the Ext* wrappers because each
     * one is given it and acts on it directly.
     */
    ExtGlobalConfig(String baseDir, String moduleName, String basePackage, String dateFormatter, Integer jdkVersion, List<String> tablePrefix, List<String> generateTables, DbConfig dbConfig) {
        this.baseDir = baseDir;
        this.moduleName = moduleName;
        this.dateFormatter = dateFormatter;
        this.dbConfig = dbConfig;
        // resources dir
        this.resourcesDir = dir("/src/main/resources");
        // With subDir null only baseDir and moduleName are joined, so /work and core give the
        // module directory /work/core.
        this.moduleDir = dir(null);

        // global config
        this.globalConfig = initGlobalConfig(basePackage, jdkVersion, tablePrefix, generateTables);
        // Stores this object under the key "ext" in the GlobalConfig's custom config map, so
        // anything given only the GlobalConfig can look it up there.
        this.globalConfig.setCustomConfig("ext", this);

        // meta config
        this.gitignoreConfig = new GitignoreConfig();
        // groupId and artifactId start as the base package and module name; standalone() later
        // switches to a boot parent and clears groupId and version.
        this.pomXmlConfig = new PomXmlConfig().enableGenerate().setGroupId(basePackage).setArtifactId(moduleName);
        this.mainConfig = new MainConfig();
        this.projectConfig = new ProjectConfig();

        // A blank base package fails here, through the assertion in the ExtPackageConfig
        // constructor, after initGlobalConfig has already run.
        this.extPackageConfig = new ExtPackageConfig(basePackage);

        // settings
        this.swaggerConfig = new SwaggerConfig();
        this.nacosConfig = new NacosConfig();

        // mybatis-flex generator
        this.extEntityConfig = new ExtEntityConfig(globalConfig);
        this.extTableDefConfig = new ExtTableDefConfig(globalConfig);
        this.extControllerConfig = new ExtControllerConfig(globalConfig);
        this.extMapperXmlConfig = new ExtMapperXmlConfig(globalConfig);
        this.extMapperConfig = new ExtMapperConfig(globalConfig);

        // mvp-generator
        this.domainConfig = new DomainConfig();
        this.serialConfig = new SerialConfig();
        this.validatorConfig = new ValidatorConfig();
        this.cacheConfig = new CacheConfig();

        // service
        this.apiInfraConfig = new ApiInfraConfig();
        this.apiBizConfig = new ApiBizConfig();
        this.infraConfig = new InfraConfig();
        this.bizConfig = new BizConfig();


    }


    /**
     * This group of getters forwards to the wrapped GlobalConfig and returns whatever it returns;
     * standalone() uses getEntityConfig() to set the swagger options there.
     */
    public EntityConfig getEntityConfig() {
        return globalConfig.getEntityConfig();
    }

    public TableDefConfig getTableDefConfig() {
        return globalConfig.getTableDefConfig();
    }

    /**
     * Per-column settings are looked up in the GlobalConfig by table name and column name.
     */
    public ColumnConfig getColumnConfig(String tableName, String columnName) {
        return globalConfig.getColumnConfig(tableName, columnName);
    }

    public String getSourceDir() {
        return globalConfig.getSourceDir();
    }

    public JavadocConfig getJavadocConfig() {
        return globalConfig.getJavadocConfig();
    }

    public TemplateConfig getTemplateConfig() {
        return globalConfig.getTemplateConfig();
    }

    public Map<String, Object> getCustomConfig() {
        return globalConfig.getCustomConfig();
    }

    public PackageConfig getPackageConfig() {
        return globalConfig.getPackageConfig();
    }

    public ControllerConfig getControllerConfig() {
        return globalConfig.getControllerConfig();
    }

    public MapperConfig getMapperConfig() {
        return globalConfig.getMapperConfig();
    }

    public StrategyConfig getStrategyConfig() {
        return globalConfig.getStrategyConfig();
    }

    public boolean isEntityWithLombok() {
        return globalConfig.isEntityWithLombok();
    }

    public boolean isEntityWithSwagger() {
        return globalConfig.isEntityWithSwagger();
    }

    public EntityConfig.SwaggerVersion getSwaggerVersion() {
        return globalConfig.getSwaggerVersion();
    }

    public boolean isWithActiveRecord() {
        return globalConfig.isWithActiveRecord();
    }

    /**
     * Source and mapper XML directories both hang off the module directory, for example
     * /work/core/src/main/java and /work/core/src/main/resources/mapper; the JDK version passes
     * through unchanged and since is fixed to 1.0.0.
     */
    private GlobalConfig initGlobalConfig(String basePackage, Integer jdkVersion, List<String> tablePrefixes, List<String> generateTables) {
        GlobalConfig config = new GlobalConfig();
        //设置根包
        config.setSourceDir(dir("/src/main/java"));
        config.setMapperXmlPath(dir("/src/main/resources/mapper"));
        config.setBasePackage(basePackage);
        config.setEntityJdkVersion(jdkVersion);
        config.setSince("1.0.0");

        //设置表前缀和只生成哪些表，setGenerateTable 未配置时，生成所有表
        if (tablePrefixes != null && !tablePrefixes.isEmpty()) {
            // toArray makes a copy, so later changes to the builder's list do not reach the
            // config; a null or empty list skips the call.
            config.setTablePrefix(tablePrefixes.toArray(String[]::new));
        }
        // The HashSet copy drops duplicates, so adding t_user twice generates it once, and it is
        // independent of the builder's list.
        if (generateTables != null && !generateTables.isEmpty()) {
            //设置需要生成的表名，可以同时添加多个
            config.setGenerateTables(new HashSet<>(generateTables));
        }


        // default package
        config.setEntityPackage(basePackage.concat(".").concat(entityPackageName));
        config.setMapperPackage(basePackage.concat(".").concat(mapperPackageName));
        config.setTableDefPackage(basePackage.concat(".").concat(tableDefPackageName));
        // These four packages are set once here; ExtPackageConfig keeps its own sub-package names,
        // so its setters never change them.
        config.setControllerPackage(basePackage.concat(".").concat(controllerPackageName));

        return config;
    }


    /**
     * Joins baseDir, moduleName and subDir with the platform separator, skipping each one that is
     * null. On a / system, /work, core and /src/main/java join to /work/core//src/main/java.
     * Paths.get and normalize() then fold the doubled separator and any . or .. parts, giving
     * /work/core/src/main/java.
     */
    private String dir(String subDir) {
        StringJoiner joiner = new StringJoiner(File.separator);
        if (baseDir != null) {
            joiner.add(baseDir);
        }
        if (moduleName != null) {
            joiner.add(moduleName);
        }
        if (subDir != null) {
            joiner.add(subDir);
        }
        Path pt = Paths.get(joiner.toString()).normalize();
        return pt.toString();
    }

    public static ExtGlobalConfigBuilder newBuilder() {
        return new ExtGlobalConfigBuilder();
    }

    /**
     * Shortcut for a MySQL server on the loopback address at port 3306.
     */
    public static ExtGlobalConfigBuilder builderForLocalMysql(String dbName, String username, String password) {
        return builderForMysql("127.0.0.1:3306", dbName, username, password);
    }

    public static ExtGlobalConfigBuilder builderForMysql(String host, String dbName, String username, String password) {
        return newBuilder().mysql(host, dbName, username, password);
    }

    /**
     * Each factory starts from a fresh builder, so a later mysql(), postgres() or dbConfig() call
     * can still replace the DbConfig.
     */
    public static ExtGlobalConfigBuilder builderForPostgres(String host, String dbName, String username, String password) {
        return newBuilder().postgres(host, dbName, username, password);
    }

    /**
     * Called by ExtGlobalConfigBuilder.buildForStandalone() right after build(). Package names,
     * the date pattern and the infra class prefix and suffix are copied into the generator configs
     * at this moment, so later changes to ExtPackageConfig or apiInfraConfig do not reach them.
     * projectConfig, swaggerConfig, nacosConfig, cacheConfig and extMapperXmlConfig keep their
     * constructor state.
     */
    void standalone() {
        this.gitignoreConfig.enableGenerate();
        // Switches to a boot parent and clears groupId and version; artifactId stays the module
        // name.
        this.pomXmlConfig.enableGenerate().setBootParent().setGroupId(null).setVersion(null);
        this.mainConfig.enableGenerate().setYmlEnable(true);
        this.domainConfig.enableGenerate().override();
        this.serialConfig.enableGenerate().override();
        this.validatorConfig.enableGenerate().override();

        this.extEntityConfig.enableGenerate().override();
        this.extTableDefConfig.enableGenerate().override();
        this.extMapperConfig.enableGenerate().override();
        // skip mapper.xml

        this.apiInfraConfig.enableGenerate().override();
        this.infraConfig.enableGenerate().override();
        this.apiBizConfig.enableGenerate().override();
        this.bizConfig.enableGenerate().override();
        this.extControllerConfig.enableGenerate().override();
        // the controller calls the api infra service and writes/uses the domain and its validator
        this.globalConfig.setCustomConfig(io.gitee.gzcltech.mvp.codegen.generator.DomainConfig.NAME,
                new io.gitee.gzcltech.mvp.codegen.generator.DomainConfig().setGenerateEnable(true).setOverwriteEnable(true)
                        .setPackageName(extPackageConfig.getDomainPackage()));
        // Each generator config is stored under its class's NAME key in the custom config map, so
        // a second call with the same key would replace the earlier entry.
        this.globalConfig.setCustomConfig(io.gitee.gzcltech.mvp.codegen.generator.InfraServiceConfig.NAME,
                new io.gitee.gzcltech.mvp.codegen.generator.InfraServiceConfig().setPackageName(extPackageConfig.getApiInfraPackage())
                        .setClassPrefix(apiInfraConfig.getClassPrefix()).setClassSuffix(apiInfraConfig.getClassSuffix()));
        // The validator entry also carries dateFormatter, which is the builder's value or
        // yyyy-MM-dd HH:mm:ss by default.
        this.globalConfig.setCustomConfig(io.gitee.gzcltech.mvp.codegen.generator.ValidatorConfig.NAME,
                new io.gitee.gzcltech.mvp.codegen.generator.ValidatorConfig().setGenerateEnable(true).setOverwriteEnable(true)
                        .setPackageName(extPackageConfig.getValidatorPackage()).setDateFormatter(dateFormatter));

        // swagger doc
        this.getEntityConfig().setWithSwagger(true).setSwaggerVersion(EntityConfig.SwaggerVersion.DOC);
    }


    public String getBaseDir() {
        return baseDir;
    }

    public String getModuleName() {
        return moduleName;
    }

    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public String getResourcesDir() {
        return resourcesDir;
    }

    /**
     * The module directory, which is baseDir joined with moduleName, with no subdirectory.
     */
    public String getModuleDir() {
        return moduleDir;
    }

    public String getDateFormatter() {
        return dateFormatter;
    }

    public ExtPackageConfig getExtPackageConfig() {
        return extPackageConfig;
    }

    public ExtEntityConfig getExtEntityConfig() {
        return extEntityConfig;
    }

    public ExtTableDefConfig getExtTableDefConfig() {
        return extTableDefConfig;
    }

    public ExtControllerConfig getExtControllerConfig() {
        return extControllerConfig;
    }

    public ExtMapperConfig getExtMapperConfig() {
        return extMapperConfig;
    }

    public ExtMapperXmlConfig getExtMapperXmlConfig() {
        return extMapperXmlConfig;
    }

    public GitignoreConfig getGitignoreConfig() {
        return gitignoreConfig;
    }

    /**
     * If standalone() ran, this is the object it changed, with a boot parent set and groupId and
     * version cleared.
     */
    public PomXmlConfig getPomXmlConfig() {
        return pomXmlConfig;
    }

    public ProjectConfig getProjectConfig() {
        return projectConfig;
    }

    public MainConfig getMainConfig() {
        return mainConfig;
    }

    /**
     * Never null here, because build() rejects a missing DbConfig before the constructor runs.
     */
    public DbConfig getDbConfig() {
        return dbConfig;
    }

    public SwaggerConfig getSwaggerConfig() {
        return swaggerConfig;
    }

    public NacosConfig getNacosConfig() {
        return nacosConfig;
    }

    public DomainConfig getDomainConfig() {
        return domainConfig;
    }

    public SerialConfig getSerialConfig() {
        return serialConfig;
    }

    public ValidatorConfig getValidatorConfig() {
        return validatorConfig;
    }

    public CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    public ApiInfraConfig getApiInfraConfig() {
        return apiInfraConfig;
    }

    public InfraConfig getInfraConfig() {
        return infraConfig;
    }

    public ApiBizConfig getApiBizConfig() {
        return apiBizConfig;
    }

    public BizConfig getBizConfig() {
        return bizConfig;
    }
}
