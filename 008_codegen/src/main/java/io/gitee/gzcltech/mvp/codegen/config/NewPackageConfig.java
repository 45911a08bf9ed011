/*
 * Holds the package names and directory layout that the generator writes to, and extends the
 * mybatis-flex PackageConfig so that lookups through the base type reach these overrides. Each
 * package field stores only a segment relative to the base package. Every package getter builds
 * the full name on each call as basePackage + "." + segment, so changing the base package later
 * still moves every derived package. Directory getters work the same way: they resolve rootDir,
 * then moduleName when it is non-null, then the relative directory.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.config.PackageConfig;

import java.io.File;
import java.nio.file.Paths;

public class NewPackageConfig extends PackageConfig {

    private static final long serialVersionUID = 4316526439635081548L;

    /**
     * 最上层目录
     */
    private String rootDir = System.getProperty("user.dir");

    /**
     * 模块名称
     */
    private String moduleName;

    /**
     * 源码目录
     */
    private String srcDir = String.join(File.separator, "src", "main", "java");

    /**
     * 资源目录
     */
    private String resourcesDir = String.join(File.separator, "src", "main", "resources");

    /**
     * 测试源码目录
     */
    private String testDir = String.join(File.separator, "src", "test", "java");

    /**
     * 测试资源目录
     */
    private String testResourcesDir = String.join(File.separator, "src", "test", "resources");

    /**
     * mapper.xml 所在路径
     */
    private String mapperXmlDir = String.join(File.separator, "src", "main", "resources", "mapper");

    /**
     * Prefix of every derived package; with the defaults, getEntityPackage yields
     * io.gitee.gzcltech.mvp.autogen.dao.entity.
     */
    private String basePackageName = "io.gitee.gzcltech.mvp.autogen";

    /**
     * This and the segment fields after it are dot-separated names placed after the base package,
     * so a setter given a full package name would produce the prefix twice.
     */
    private String domainPackageName = "domains";

    private String entityPackageName = "dao.entity";

    private String mapperPackageName = "dao.mapper";

    private String servicePackageName = "service";

    private String serviceImplPackageName = "service.impl";

    private String apiBizPackageName = "api.biz";

    private String bizImplPackageName = "biz.impl";

    private String bizListenerPackageName = "biz.listener";

    private String bizCommonsPackageName = "biz.commons";

    private String bizConvertPackageName = "biz.convert";

    private String apiInfraPackageName = "api.infra";

    private String infraImplPackageName = "infra.impl";

    private String infraCommonsPackageName = "infra.commons";

    private String infraComponentsPackageName = "infra.components";

    private String infraConvertPackageName = "infra.convert";

    private String infraCachePackageName = "infra.cache";

    private String controllerPackageName = "adapter.web";

    private String tableDefPackageName = "dao.table";

    private String serialPackageName = "serial";

    private String validatorPackageName = "validator";

    /**
     * Unlike the other names, this one has no default, and getSpecControllerPackageName returns it
     * as stored, without the base package, so it is null until set.
     */
    private String specControllerPackageName;


    public String getModuleName() {
        return moduleName;
    }

    public NewPackageConfig setModuleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    public String getDomainPackage() {
        return getBasePackage() + "." + domainPackageName;
    }

    public NewPackageConfig setDomainPackage(String domainPackage) {
        this.domainPackageName = domainPackage;
        return this;
    }

    public String getSpecControllerPackageName() {
        return specControllerPackageName;
    }

    public NewPackageConfig setSpecControllerPackageName(String specControllerPackageName) {
        this.specControllerPackageName = specControllerPackageName;
        return this;
    }

    public String getApiBizPackage() {
        return getBasePackage() + "." + apiBizPackageName;
    }

    /**
     * Returns void, so unlike most setters here it cannot be chained.
     */
    public void setApiBizPackage(String bizServicePackage) {
        this.apiBizPackageName = bizServicePackage;
    }

    public String getBizImplPackage() {
        return getBasePackage() + "." + bizImplPackageName;
    }

    /**
     * Also returns void, so it ends a fluent chain.
     */
    public void setBizImplPackage(String bizServiceImplPackage) {
        this.bizImplPackageName = bizServiceImplPackage;
    }

    public String getBizListenerPackage() {
        return getBasePackage() + "." + bizListenerPackageName;
    }

    public NewPackageConfig setBizListenerPackage(String bizListenerPackageName) {
        this.bizListenerPackageName = bizListenerPackageName;
        return this;
    }

    public String getBizCommonsPackage() {
        return getBasePackage() + "." + bizCommonsPackageName;
    }

    public NewPackageConfig setBizCommonsPackage(String bizServiceCommonsPackage) {
        this.bizCommonsPackageName = bizServiceCommonsPackage;
        return this;
    }

    public String getBizConvertPackage() {
        return getBasePackage() + "." + bizConvertPackageName;
    }

    public NewPackageConfig setBizConvertPackage(String bizServiceConvertPackage) {
        this.bizConvertPackageName = bizServiceConvertPackage;
        return this;
    }

    public String getSerialPackage() {
        return getBasePackage() + "." + serialPackageName;
    }

    public NewPackageConfig setSerialPackage(String serialPackage) {
        this.serialPackageName = serialPackage;
        return this;
    }

    public String getValidatorPackage() {
        return getBasePackage() + "." + validatorPackageName;
    }

    public NewPackageConfig setValidatorPackage(String validatorPackage) {
        this.validatorPackageName = validatorPackage;
        return this;
    }

    public String getRootDir() {
        return rootDir;
    }

    public NewPackageConfig setRootDir(String rootDir) {
        this.rootDir = rootDir;
        return this;
    }

    /**
     * Resolves to rootDir alone when no module is set; with rootDir /work and moduleName app it
     * gives /work/app.
     */
    public String getModuleDir() {
        if (moduleName != null) {
            return Paths.get(rootDir, moduleName).toString();
        } else {
            return rootDir;
        }
    }

    /**
     * Resolved the same way as getSourceDir, but with the resources segment, which defaults to
     * src/main/resources.
     */
    public String getResourcesDir() {
        if (moduleName != null) {
            return Paths.get(rootDir, moduleName, resourcesDir).toString();
        } else {
            return Paths.get(rootDir, resourcesDir).toString();
        }
    }

    public NewPackageConfig setResourcesDir(String resourcesDir) {
        this.resourcesDir = resourcesDir;
        return this;
    }

    /**
     * Test sources resolve under the same rootDir and module as the main sources, so a module
     * change moves both.
     */
    public String getTestDir() {
        if (moduleName != null) {
            return Paths.get(rootDir, moduleName, testDir).toString();
        } else {
            return Paths.get(rootDir, testDir).toString();
        }
    }

    public NewPackageConfig setTestDir(String testDir) {
        this.testDir = testDir;
        return this;
    }

    public String getTestResourcesDir() {
        if (moduleName != null) {
            return Paths.get(rootDir, moduleName, testResourcesDir).toString();
        } else {
            return Paths.get(rootDir, testResourcesDir).toString();
        }
    }

    public NewPackageConfig setTestResourcesDir(String testResourcesDir) {
        this.testResourcesDir = testResourcesDir;
        return this;
    }

    @Override
    public String getSourceDir() {
        if (moduleName != null) {
            // Trace: rootDir /work, moduleName app and the default srcDir give
            // /work/app/src/main/java on a Unix-style file system; with moduleName null the module
            // step is dropped, giving /work/src/main/java.
            return Paths.get(rootDir, moduleName, srcDir).toString();
        } else {
            return Paths.get(rootDir, srcDir).toString();
        }
    }

    @Override
    public NewPackageConfig setSourceDir(String sourceDir) {
        // The value is placed after rootDir and the module by getSourceDir, so it is given
        // relative to the module.
        this.srcDir = sourceDir;
        return this;
    }

    @Override
    public String getBasePackage() {
        // Returned as stored; the derived package getters read it through this method on every
        // call, so an override here changes all of them.
        return basePackageName;
    }

    @Override
    public NewPackageConfig setBasePackage(String basePackage) {
        this.basePackageName = basePackage;
        return this;
    }

    @Override
    public String getEntityPackage() {
        return getBasePackage() + "." + entityPackageName;
    }

    @Override
    public NewPackageConfig setEntityPackage(String entityPackage) {
        this.entityPackageName = entityPackage;
        return this;
    }

    @Override
    public String getMapperPackage() {
        return getBasePackage() + "." + mapperPackageName;
    }

    @Override
    public NewPackageConfig setMapperPackage(String mapperPackage) {
        this.mapperPackageName = mapperPackage;
        return this;
    }

    @Override
    public String getServicePackage() {
        return getBasePackage() + "." + servicePackageName;
    }

    @Override
    public NewPackageConfig setServicePackage(String servicePackage) {
        this.servicePackageName = servicePackage;
        return this;
    }

    @Override
    public String getServiceImplPackage() {
        return getBasePackage() + "." + serviceImplPackageName;
    }

    @Override
    public NewPackageConfig setServiceImplPackage(String serviceImplPackage) {
        this.serviceImplPackageName = serviceImplPackage;
        return this;
    }

    @Override
    public String getControllerPackage() {
        return getBasePackage() + "." + controllerPackageName;
    }

    @Override
    public NewPackageConfig setControllerPackage(String controllerPackage) {
        this.controllerPackageName = controllerPackage;
        return this;
    }

    @Override
    public String getTableDefPackage() {
        return getBasePackage() + "." + tableDefPackageName;
    }

    @Override
    public NewPackageConfig setTableDefPackage(String tableDefPackage) {
        this.tableDefPackageName = tableDefPackage;
        return this;
    }

    public String getMapperXmlPath() {
        if (moduleName != null) {
            // Joined with File.separator as plain strings rather than through Paths, so the parts
            // are kept exactly as given.
            return String.join(File.separator, rootDir, moduleName, mapperXmlDir);
        } else {
            return String.join(File.separator, rootDir, mapperXmlDir);
        }
    }

    @Override
    public NewPackageConfig setMapperXmlPath(String mapperXmlPath) {
        // Despite the parameter name, this replaces the relative mapper directory, which
        // getMapperXmlPath later places under rootDir and the module.
        this.mapperXmlDir = mapperXmlPath;
        return this;
    }

    public String getApiInfraPackage() {
        return getBasePackage() + "." + apiInfraPackageName;
    }

    public NewPackageConfig setApiInfraPackage(String apiInfraPackageName) {
        this.apiInfraPackageName = apiInfraPackageName;
        return this;
    }

    public String getInfraImplPackage() {
        return getBasePackage() + "." + infraImplPackageName;
    }

    public NewPackageConfig setInfraImplPackage(String infraImplPackageName) {
        this.infraImplPackageName = infraImplPackageName;
        return this;
    }

    public String getInfraCommonsPackage() {
        return getBasePackage() + "." + infraCommonsPackageName;
    }

    public String getInfraComponentsPackage() {
        return getBasePackage() + "." + infraComponentsPackageName;
    }

    public NewPackageConfig setInfraCommonsPackage(String infraCommonsPackageName) {
        this.infraCommonsPackageName = infraCommonsPackageName;
        return this;
    }

    public String getInfraConvertPackage(){
        return getBasePackage()+"."+infraConvertPackageName;
    }

    public String getInfraCachePackage(){
        return getBasePackage()+"."+infraCachePackageName;
    }

    public NewPackageConfig setInfraConvertPackage(String infraConvertPackageName){
        this.infraConvertPackageName=infraConvertPackageName;
        return this;
    }

    /**
     * 适配层包路径
     *
     * @return String
     */
    public String getAdapterWebPackage() {
        // Reads the same field as getControllerPackage, so both always return the same package.
        return getBasePackage() + "." + controllerPackageName;
    }

    /**
     * 设置适配层包路径, 和 setControllerPackage 等同
     *
     * @param adapterWebPackage 适配层包名
     */
    public NewPackageConfig setAdapterWebPackage(String adapterWebPackage) {
        // Delegating keeps one field behind both names, so a change through either setter shows in
        // both getters.
        return setControllerPackage(adapterWebPackage);
    }
}
