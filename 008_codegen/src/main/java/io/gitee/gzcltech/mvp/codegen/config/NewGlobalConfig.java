/*
 * Extends the MyBatis-Flex GlobalConfig with settings for a layered multi-module project. There is
 * one sub-config per layer (domain, validator, API, biz, infra, DAO, web adapter, main class, POM,
 * cache and others), plus a boolean flag for whether that layer is generated. Most sub-configs are
 * created lazily by their getters and then reused. The enable methods set their flag and, for
 * layers that have settings, return that shared sub-config so it can be tuned in a chain. Package
 * settings live in a single NewPackageConfig that replaces the parent's through getPackageConfig.
 * Instances come only from the static factories, because the constructor is private.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.GlobalConfig;

import java.io.File;
import java.util.Objects;

public class NewGlobalConfig extends GlobalConfig {

    private static final long serialVersionUID = 7641719326231887329L;

    /**
     * Created once in the constructor and returned by the overridden getPackageConfig. Every
     * package, root directory and module name setting on this object therefore lands in this one
     * NewPackageConfig.
     */
    private final NewPackageConfig packageConfigNew;

    private DomainConfig domainConfig;


    private GitignoreConfig gitignoreConfig;

    private SerialConfig serialConfig;

    private ValidatorConfig validatorConfig;

    private ApiBizConfig apiBizConfig;

    /**
     * 业务实现配置
     */
    private BizConfig bizConfig;

    /**
     * Spring Boot 主程序入口类代码配置
     */
    private MainConfig mainConfig;

    /**
     * 基础设施层接口配置
     */
    private ApiInfraConfig apiInfraConfig;

    /**
     * 基础设施层实现类配置
     */
    private InfraConfig infraConfig;

    /**
     * DAO数据访问配置
     */
    private DaoConfig daoConfig;

    /**
     * Maven项目配置POM配置
     */
    private PomXmlConfig pomXmlConfig;

    /**
     * Web层业务控制器配置
     */
    private AdapterWebConfig adapterWebConfig;

    /**
     * 应用程序配置
     */
    private AppConfig appConfig = AppConfig.defaults();
    /**
     * 数据库配置
     */
    private DbConfig dbConfig;

    /**
     * Nacos 配置
     */
    private NacosConfig nacosConfig=new NacosConfig();

    /**
     * 缓存配置
     */
    private CacheConfig cacheConfig;

    /**
     * 核心域基础类配置
     */
    private DomainBaseConfig domainBaseConfig;

    /**
     * 是否生成.gitignore文件
     */
    private boolean gitignoreGenerateEnable;

    /**
     * 是否生成serial模块代码
     */
    private boolean serialGenerateEnable;

    /**
     * 是否生成validator模块代码
     */
    private boolean validatorGenerateEnable;

    /**
     * 是否生成Domains领域对象模块代码
     */
    private boolean domainGenerateEnable;

    /**
     * 是否生成Metrics配置代码
     */
    private boolean metricsEnable;

    /**
     * 是否生成Web层业务控制器代码
     */
    private boolean adapterWebGenerateEnable;

    /**
     * 是否生成API业务接口代码
     */
    private boolean apiBizGenerateEnable;

    /**
     * 是否生成BIZ业务实现类代码
     */
    private boolean bizGenerateEnable;

    /**
     * 是否生成缓存代码
     */
    private boolean cacheGenerateEnable;

    /**
     * 是否生成基础设施层接口代码
     */
    private boolean apiInfraGenerateEnable;

    /**
     * 是否生成基础设施层实现类代码
     */
    private boolean infraGenerateEnable;

    /**
     * 是否生成DAO层Mapper代码
     */
    private boolean daoGenerateEnable;

    /**
     * Set by enablePomXml and cleared by disablePomXml. Like the other generate flags in this
     * class it has no initializer, so it starts false and nothing is generated for that layer
     * until its enable method is called.
     */
    private boolean pomXmlGenerateEnable;

    /**
     * 是否生成Spring的Main启动主类代码文件
     */
    private boolean mainGenerateEnable;


    /**
     * Switched by enableDomainBase and disableDomainBase. The standard() preset never calls
     * either, so it stays false there.
     */
    private boolean domainBaseGenerateEnable;


    /**
     * 是否生成ApplicationYml 配置文件
     */
    private boolean applicationYmlEnable;

    /**
     * Pattern in the standard Java date-format syntax: four-digit year, two-digit month and day,
     * then a 24-hour clock with minutes and seconds.
     */
    private String dateFormatter = "yyyy-MM-dd HH:mm:ss";

    private String title;

    private String desc;


    /**
     * Private, so objects are built only through defaults() or standard(). The package config must
     * be assigned here because its field is final.
     */
    private NewGlobalConfig() {
        this.packageConfigNew = new NewPackageConfig();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDateFormatter() {
        return dateFormatter;
    }

    public void setDateFormatter(String dateFormatter) {
        this.dateFormatter = dateFormatter;
    }


    /**
     * Creates the config on first call and keeps it, so later calls and enableGitignore return the
     * same instance. The getters below for the other layer configs follow the same pattern.
     */
    public GitignoreConfig getGitignoreConfig() {
        if (gitignoreConfig == null) {
            this.gitignoreConfig = new GitignoreConfig();
        }
        return gitignoreConfig;
    }

    public SerialConfig getSerialConfig() {
        if (serialConfig == null) {
            this.serialConfig = new SerialConfig();
        }
        return serialConfig;
    }

    public ValidatorConfig getValidatorConfig() {
        if (validatorConfig == null) {
            this.validatorConfig = new ValidatorConfig();
        }
        return validatorConfig;
    }

    public DomainConfig getDomainConfig() {
        if (domainConfig == null) {
            this.domainConfig = new DomainConfig();
        }
        return domainConfig;
    }

    public PomXmlConfig getPomXmlConfig() {
        if (pomXmlConfig == null) {
            this.pomXmlConfig = new PomXmlConfig();
        }
        return pomXmlConfig;
    }

    /**
     * 获取 Web 层业务控制器 配置
     *
     * @return Web层业务控制器配置
     */
    public AdapterWebConfig getAdapterWebConfig() {
        if (adapterWebConfig == null) {
            adapterWebConfig = new AdapterWebConfig();
        }
        return adapterWebConfig;
    }

    /**
     * 获取 基础设施层接口 配置
     *
     * @return 基础设施层接口配置
     */
    public ApiInfraConfig getApiInfraConfig() {
        if (apiInfraConfig == null) {
            apiInfraConfig = new ApiInfraConfig();
        }
        return apiInfraConfig;
    }

    /**
     * 基础设施层实现层配置
     *
     * @return 基础设施层配置
     */
    public InfraConfig getInfraConfig() {
        if (infraConfig == null) {
            infraConfig = new InfraConfig();
        }
        return infraConfig;
    }

    /**
     * 获取 Dao 层配置
     *
     * @return Dao 配置
     */
    public DaoConfig getDaoConfig() {
        if (daoConfig == null) {
            daoConfig = new DaoConfig();
        }
        return daoConfig;
    }

    public MainConfig getMainConfig() {
        if (mainConfig == null) {
            mainConfig = new MainConfig();
        }
        return mainConfig;
    }

    public DomainBaseConfig getDomainBaseConfig() {
        if (domainBaseConfig == null) {
            domainBaseConfig = new DomainBaseConfig();
        }
        return domainBaseConfig;
    }


    /**
     * Starts as AppConfig.defaults() rather than null. setAppConfig accepts null, and this getter
     * then returns null, because it does no lazy creation.
     */
    public AppConfig getAppConfig() {
        return appConfig;
    }

    /**
     * dbConfig has no initializer and no lazy creation, so this returns null until setDbConfig is
     * called.
     */
    public DbConfig getDbConfig() {
        return dbConfig;
    }

    public NacosConfig getNacosConfig() {
        return nacosConfig;
    }

    /**
     * Replaces the NacosConfig created at field initialization. Passing null makes getNacosConfig
     * return null.
     */
    public void setNacosConfig(NacosConfig nacosConfig) {
        this.nacosConfig = nacosConfig;
    }

    public void setAppConfig(AppConfig appConfig) {
        this.appConfig = appConfig;
    }

    public void setDbConfig(DbConfig dbConfig) {
        this.dbConfig = dbConfig;
    }

    /**
     * Overrides the parent's getter with the covariant NewPackageConfig type. Code holding a
     * GlobalConfig reference therefore also receives packageConfigNew, and callers here can use
     * methods such as setDomainPackage without casting.
     */
    @Override
    public NewPackageConfig getPackageConfig() {
        return packageConfigNew;
    }

    public String getRootDir() {
        return packageConfigNew.getRootDir();
    }

    /**
     * Null uses the working directory from user.dir. A value starting with / is kept as given, and
     * anything else is joined to the working directory with the platform separator. For example,
     * with user.dir /srv/app on Unix, "out" becomes /srv/app/out, while "/tmp/out" is kept
     * unchanged. Only a leading / counts as absolute.
     */
    public void setRootDir(String rootDir) {
        if (Objects.isNull(rootDir)) {
            packageConfigNew.setRootDir(System.getProperty("user.dir"));
        } else {
            if (rootDir.startsWith("/")) {
                packageConfigNew.setRootDir(rootDir);
            } else {
                packageConfigNew.setRootDir(String.join(File.separator, System.getProperty("user.dir"), rootDir));
            }
        }

    }

    public String getModuleName() {
        return packageConfigNew.getModuleName();
    }

    public void setModuleName(String moduleName) {
        packageConfigNew.setModuleName(moduleName);
    }

    public boolean isGitignoreGenerateEnable() {
        return gitignoreGenerateEnable;
    }

    public boolean isSerialGenerateEnable() {
        return serialGenerateEnable;
    }

    public boolean isDomainGenerateEnable() {
        return domainGenerateEnable;
    }

    public boolean isDomainBaseGenerateEnable() {
        return domainBaseGenerateEnable;
    }

    public boolean isValidatorGenerateEnable() {
        return validatorGenerateEnable;
    }

    public boolean isPomXmlGenerateEnable() {
        return pomXmlGenerateEnable;
    }

    public boolean isMetricsEnable() {
        return metricsEnable;
    }

    public boolean isApiBizGenerateEnable() {
        return apiBizGenerateEnable;
    }

    public boolean isCacheGenerateEnable() {
        return cacheGenerateEnable;
    }

    public boolean isBizGenerateEnable() {
        return bizGenerateEnable;
    }

    public boolean isMainGenerateEnable() {
        return mainGenerateEnable;
    }

    public boolean isApiInfraGenerateEnable() {
        return apiInfraGenerateEnable;
    }

    public boolean isInfraGenerateEnable() {
        return infraGenerateEnable;
    }

    public boolean isDaoGenerateEnable() {
        return daoGenerateEnable;
    }

    public boolean isAdapterWebGenerateEnable() {
        return adapterWebGenerateEnable;
    }

    public boolean isApplicationYmlEnable() {
        return applicationYmlEnable;
    }

    /**
     * 启用生成application.yml文件
     */
    public void enableApplicationYml() {
        this.applicationYmlEnable = true;
    }

    /**
     * 禁用生成application.yml文件
     */
    public void disableApplicationYml() {
        this.applicationYmlEnable = false;
    }

    /**
     * 启用生成核心域基础类
     *
     * @return 核心域基础类配置
     */
    public DomainBaseConfig enableDomainBase() {
        this.domainBaseGenerateEnable = true;
        return getDomainBaseConfig();
    }

    /**
     * 禁用生成核心域基础类
     */
    public void disableDomainBase() {
        this.domainBaseGenerateEnable = false;
    }

    /**
     * 启用生成Spring Boot程序启动代码
     *
     * @return MainConfig
     */
    public MainConfig enableMain() {
        this.mainGenerateEnable = true;
        return getMainConfig();
    }


    /**
     * 禁用生成Spring Boot程序启动代码
     */
    public void disableMain() {
        this.mainGenerateEnable = false;
    }


    /**
     * 启用生成gitignore文件
     *
     * @return gitignore配置
     */
    public GitignoreConfig enableGitignore() {
        this.gitignoreGenerateEnable = true;
        return this.getGitignoreConfig();
    }

    /**
     * 禁用生成gitignore文件
     */
    public void disableGitignore() {
        this.gitignoreGenerateEnable = false;
    }


    /**
     * 启用生成序列号模块
     *
     * @return 序列号生成器配置
     */
    public SerialConfig enableSerial() {
        this.serialGenerateEnable = true;
        return this.getSerialConfig();
    }

    /**
     * 禁用生成序列号模块
     */
    public void disableSerial() {
        this.serialGenerateEnable = false;
    }

    /**
     * 启用生成validator模块
     *
     * @return validator模块配置
     */
    public ValidatorConfig enableValidator() {
        this.validatorGenerateEnable = true;
        return this.getValidatorConfig();
    }

    /**
     * 禁用生成validator模块
     */
    public void disableValidator() {
        this.validatorGenerateEnable = false;
    }

    /**
     * 启用生成领域对象模块
     *
     * @return domains模块配置
     */
    public DomainConfig enableDomain() {
        this.domainGenerateEnable = true;
        return this.getDomainConfig();
    }

    /**
     * 禁用生成领域对象模块
     */
    public void disableDomain() {
        this.domainGenerateEnable = false;
    }

    /**
     * 启用metrics配置
     */
    public void enableMetrics() {
        this.metricsEnable = true;
    }

    /**
     * 禁用metrics配置
     */
    public void disableMetrics() {
        this.metricsEnable = false;
    }


    /**
     * 获取 API 配置
     *
     * @return API 配置
     */
    public ApiBizConfig getApiBizConfig() {
        if (apiBizConfig == null) {
            apiBizConfig = new ApiBizConfig();
        }
        return apiBizConfig;
    }

    /**
     * 获取 Biz 服务实现类配置
     *
     * @return Biz服务实现类配置
     */
    public BizConfig getBizConfig() {
        if (bizConfig == null) {
            bizConfig = new BizConfig();
        }
        return bizConfig;
    }

    /**
     * 获取 缓存Cache 配置
     *
     * @return 缓存Cache配置
     */
    public CacheConfig getCacheConfig() {
        if (cacheConfig == null) {
            cacheConfig = new CacheConfig();
        }
        return cacheConfig;
    }

    /**
     * 启用Web控制器代码生成模块
     *
     * @return Web层代码生成配置
     */
    public AdapterWebConfig enableAdapterWeb() {
        // Also turns on the parent's controller generation through enableController, so both
        // switches move together. disableAdapter turns both off again.
        this.adapterWebGenerateEnable = true;
        this.enableController();
        return getAdapterWebConfig();
    }

    /**
     * 禁用Web控制器代码生成模块
     */
    public void disableAdapter() {
        this.adapterWebGenerateEnable = false;
        this.disableController();
    }

    /**
     * 启用API接口代码生成模块
     *
     * @return API接口代码生成配置
     */
    public ApiBizConfig enableApiBiz() {
        this.apiBizGenerateEnable = true;
        return getApiBizConfig();
    }

    /**
     * 启动缓存模块代码生成模块
     *
     * @return 缓存模块代码生成配置
     */
    public CacheConfig enableCache() {
        this.cacheGenerateEnable = true;
        return getCacheConfig();
    }

    /**
     * 禁用API接口代码生成模块
     */
    public void disableBiz() {
        // Clears apiBizGenerateEnable, the flag that enableApiBiz sets. bizGenerateEnable is
        // cleared separately by disableBizServiceImpl.
        this.apiBizGenerateEnable = false;
    }

    /**
     * 启用业务实现代码生成模块
     *
     * @return 业务实现代码生成配置
     */
    public BizConfig enableBiz() {
        this.bizGenerateEnable = true;
        return getBizConfig();
    }

    /**
     * 禁用业务实现代码生成模块
     */
    public void disableBizServiceImpl() {
        this.bizGenerateEnable = false;
    }

    /**
     * 启用POM配置文件自动生成模块
     *
     * @return PomXml自动生成配置
     */
    public PomXmlConfig enablePomXml() {
        this.pomXmlGenerateEnable = true;
        return getPomXmlConfig();
    }

    /**
     * 禁用POM配置文件自动生成模块
     */
    public void disablePomXml() {
        this.pomXmlGenerateEnable = false;
    }


    /**
     * 启用生成基础设施内容
     *
     * @return 基础设施层接口配置
     */
    public ApiInfraConfig enableApiInfra() {
        this.apiInfraGenerateEnable = true;
        return getApiInfraConfig();
    }

    /**
     * 启用生成基础设施内容
     *
     * @return 基础设施层实现类配置
     */
    public InfraConfig enableInfra() {
        this.infraGenerateEnable = true;
        return getInfraConfig();
    }

    /**
     * 启用DAO模块
     *
     * @return DAO模块的配置
     */
    public DaoConfig enableDao() {
        // Besides setting the DAO flag, this turns on the parent's mapper, table-def and entity
        // generation. It stores the configs those calls return in the DaoConfig and returns the
        // DaoConfig for chaining.
        this.daoGenerateEnable = true;
        DaoConfig config = getDaoConfig();
        config.setMapperConfig(enableMapper());
        config.setTableDefConfig(enableTableDef());
        config.setEntityConfig(enableEntity());
        return config;
    }

    /**
     * 禁用DAO模块
     */
    public void disableDao() {
        // Clears the DAO flag and switches off the parent's mapper, mapper XML and table-def
        // generation. Entity generation keeps whatever state it had.
        this.daoGenerateEnable = false;
        this.disableMapper();
        this.disableMapperXml();
        this.disableTableDef();
        this.disableTableDef();
    }


    /**
     * 创建仅设置源码目录与 Mapper XML 目录的配置
     *
     * @return 默认配置
     */
    public static NewGlobalConfig defaults() {
        // Only the source directory and the mapper XML path are set. Every generate flag on this
        // class stays false, and package names keep whatever NewPackageConfig starts with.
        NewGlobalConfig config = new NewGlobalConfig();
        config.setSourceDir("/src/main/java");
        config.setMapperXmlPath("/src/main/resources/mapper");
        return config;
    }


    /**
     * Builds a preset layered layout. It first sets a package for each layer, then enables domain,
     * validator, controller, API/biz, biz, API/infra, infra, DAO, entity, main and application.yml
     * generation with overwriting on. For example, with the infra suffix InfraServiceImpl and an
     * empty prefix, a table whose entity Java file name is User gets the infra class name
     * UserInfraServiceImpl.
     */
    public static NewGlobalConfig standard() {
        NewGlobalConfig config = new NewGlobalConfig();
        NewPackageConfig packageConfig = config.getPackageConfig();
        packageConfig.setDomainPackage("domains");
        packageConfig.setControllerPackage("adapter.web");
        packageConfig.setApiBizPackage("api.biz");
        packageConfig.setBizImplPackage("biz");
        packageConfig.setBizCommonsPackage("biz.commons");
        packageConfig.setBizConvertPackage("biz.converter");
        packageConfig.setServicePackage("api.infra");
        packageConfig.setServiceImplPackage("infra");
        packageConfig.setMapperPackage("dao.mapper");
        packageConfig.setEntityPackage("dao.entity");
        packageConfig.setTableDefPackage("dao.table");
        packageConfig.setSerialPackage("serial");
        packageConfig.setValidatorPackage("validator");

        //代码输出目录
        config.setSourceDir("/src/main/java");

        // Each enable call sets its flag and returns the lazily created sub-config. The chained
        // calls therefore configure the same instance that the getters return later.
        config.enableDomain().override();

        config.enableValidator().override();

        // Enables the parent's controller generation directly rather than through
        // enableAdapterWeb, so adapterWebGenerateEnable stays false in this preset.
        config.enableController()
                .setOverwriteEnable(true);

        config.enableApiBiz()
                .setClassSuffix("BizService")
                .override();

        config.enableBiz()
                .setClassSuffix("BizServiceImpl")
                .override();

        config.enableApiInfra()
                .setClassSuffix("InfraService")
                .override();

        config.enableInfra()
                .setClassSuffix("InfraServiceImpl")
                .override();

        // enableDao has already enabled mapper, table-def and entity generation before overwrite
        // is turned on for the returned DaoConfig.
        config.enableDao()
                .setOverwriteEnable(true);

        // Runs after enableDao has turned entity generation on. This call adds Swagger DOC-style
        // annotations and the Entity class suffix to the entity settings.
        config.enableEntity()
                .setWithSwagger(true)
                .setSwaggerVersion(EntityConfig.SwaggerVersion.DOC)
                .setClassSuffix("Entity");

        // The returned MainConfig is left at its defaults, so springbootWebEnable stays true and
        // the other Spring flags stay false.
        config.enableMain();


        config.enableApplicationYml();

        //实体类生成使用JDK版本
        config.setEntityJdkVersion(17);

        return config;


    }


}
