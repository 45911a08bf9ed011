/*
 * Derives full package names for the generated layers from one base package and a set of relative
 * sub-package names. Each name has a default and a fluent setter. The fourteen composed getters
 * join basePackage, a dot and the current name on every call, so they always reflect the latest
 * setter values. The service, service impl, biz convert, controller and spec controller names are
 * exposed only in raw form. The base package is fixed at construction.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import io.gitee.gzcltech.mvp.shaded.org.springframework.util.Assert;

public class ExtPackageConfig {

    /**
     * Prefix of every composed package; checked for text in the constructor.
     */
    private final String basePackage;

    /**
     * Relative, dot-separated names without a leading dot, since the getters add one: with base
     * com.acme, domains becomes com.acme.domains.
     */
    private String domainPackageName = "domains";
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

    /**
     * Separate from the controller package that ExtGlobalConfig sets on GlobalConfig; changing
     * this name leaves that one untouched.
     */
    private String controllerPackageName = "adapter.web";
    /**
     * Written out in full rather than derived from domainPackageName, so renaming the domain
     * package still leaves serial at domains.serial.
     */
    private String serialPackageName = "domains.serial";
    private String validatorPackageName = "validator";

    /**
     * No default: null until setSpecControllerPackageName is called, and no composed getter reads
     * it.
     */
    private String specControllerPackageName;

    public ExtPackageConfig(String basePackage) {
        // Spring-style hasText check: null, empty or whitespace-only input throws
        // IllegalArgumentException with this message.
        Assert.hasText(basePackage, "base package is not blank!");
        this.basePackage = basePackage;

    }

    /**
     * Setters store the value unchecked and return this for chaining; values already copied
     * elsewhere, such as by ExtGlobalConfig.standalone(), are not updated.
     */
    public ExtPackageConfig setDomainPackageName(String domainPackageName) {
        this.domainPackageName = domainPackageName;
        return this;
    }

    public ExtPackageConfig setServicePackageName(String servicePackageName) {
        this.servicePackageName = servicePackageName;
        return this;
    }

    public ExtPackageConfig setServiceImplPackageName(String serviceImplPackageName) {
        this.serviceImplPackageName = serviceImplPackageName;
        return this;
    }

    public ExtPackageConfig setApiBizPackageName(String apiBizPackageName) {
        this.apiBizPackageName = apiBizPackageName;
        return this;
    }

    public ExtPackageConfig setBizImplPackageName(String bizImplPackageName) {
        this.bizImplPackageName = bizImplPackageName;
        return this;
    }

    public ExtPackageConfig setBizListenerPackageName(String bizListenerPackageName) {
        this.bizListenerPackageName = bizListenerPackageName;
        return this;
    }

    public ExtPackageConfig setBizCommonsPackageName(String bizCommonsPackageName) {
        this.bizCommonsPackageName = bizCommonsPackageName;
        return this;
    }

    public ExtPackageConfig setBizConvertPackageName(String bizConvertPackageName) {
        this.bizConvertPackageName = bizConvertPackageName;
        return this;
    }

    public ExtPackageConfig setApiInfraPackageName(String apiInfraPackageName) {
        this.apiInfraPackageName = apiInfraPackageName;
        return this;
    }

    public ExtPackageConfig setInfraImplPackageName(String infraImplPackageName) {
        this.infraImplPackageName = infraImplPackageName;
        return this;
    }

    public ExtPackageConfig setInfraCommonsPackageName(String infraCommonsPackageName) {
        this.infraCommonsPackageName = infraCommonsPackageName;
        return this;
    }

    public ExtPackageConfig setInfraComponentsPackageName(String infraComponentsPackageName) {
        this.infraComponentsPackageName = infraComponentsPackageName;
        return this;
    }

    public ExtPackageConfig setInfraConvertPackageName(String infraConvertPackageName) {
        this.infraConvertPackageName = infraConvertPackageName;
        return this;
    }

    public ExtPackageConfig setInfraCachePackageName(String infraCachePackageName) {
        this.infraCachePackageName = infraCachePackageName;
        return this;
    }

    public ExtPackageConfig setControllerPackageName(String controllerPackageName) {
        this.controllerPackageName = controllerPackageName;
        return this;
    }

    public ExtPackageConfig setSerialPackageName(String serialPackageName) {
        this.serialPackageName = serialPackageName;
        return this;
    }

    public ExtPackageConfig setValidatorPackageName(String validatorPackageName) {
        this.validatorPackageName = validatorPackageName;
        return this;
    }

    public ExtPackageConfig setSpecControllerPackageName(String specControllerPackageName) {
        this.specControllerPackageName = specControllerPackageName;
        return this;
    }

    /**
     * Builds base, dot and name anew on each call; 256 is only the builder's initial capacity. For
     * example, com.acme and domains give com.acme.domains.
     */
    public String getDomainPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(domainPackageName);
        return sb.toString();
    }

    /**
     * Appends a fixed .web to the domain package, giving for example com.acme.domains.web; the
     * .web part has no setter.
     */
    public String getDomainWebPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(domainPackageName);
        sb.append(".web");
        return sb.toString();
    }

    /**
     * With the defaults this is com.acme.domains.serial. It sits inside the domain package only
     * while both names keep their default prefix.
     */
    public String getSerialPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(serialPackageName);
        return sb.toString();
    }

    /**
     * standalone() passes this to the validator generator config.
     */
    public String getValidatorPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(validatorPackageName);
        return sb.toString();
    }

    /**
     * standalone() passes this as the infra service generator's package; with the defaults it is
     * com.acme.api.infra.
     */
    public String getApiInfraPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(apiInfraPackageName);
        return sb.toString();
    }

    public String getInfraConvertPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(infraConvertPackageName);
        return sb.toString();
    }

    public String getInfraCachePackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(infraCachePackageName);
        return sb.toString();
    }

    public String getInfraCommonsPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(infraCommonsPackageName);
        return sb.toString();
    }

    public String getInfraComponentsPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(infraComponentsPackageName);
        return sb.toString();
    }

    public String getInfraImplPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(infraImplPackageName);
        return sb.toString();
    }

    /**
     * With the defaults this is com.acme.api.biz; the biz getters follow the same pattern as the
     * infra ones.
     */
    public String getApiBizPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(apiBizPackageName);
        return sb.toString();
    }

    public String getBizListenerPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(bizListenerPackageName);
        return sb.toString();
    }

    public String getBizCommonsPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(bizCommonsPackageName);
        return sb.toString();
    }

    public String getBizImplPackage() {
        StringBuilder sb = new StringBuilder(256);
        sb.append(basePackage);
        sb.append(".");
        sb.append(bizImplPackageName);
        return sb.toString();
    }

    /**
     * The base package as given, with no trailing dot.
     */
    public String getBasePackage() {
        return basePackage;
    }

    /**
     * The raw getters below return relative names, not full packages.
     */
    public String getDomainPackageName() {
        return domainPackageName;
    }

    public String getServicePackageName() {
        return servicePackageName;
    }

    public String getServiceImplPackageName() {
        return serviceImplPackageName;
    }

    public String getApiBizPackageName() {
        return apiBizPackageName;
    }

    public String getBizImplPackageName() {
        return bizImplPackageName;
    }

    public String getBizListenerPackageName() {
        return bizListenerPackageName;
    }

    public String getBizCommonsPackageName() {
        return bizCommonsPackageName;
    }

    /**
     * No composed getter exists for this name; callers join it with getBasePackage() themselves.
     */
    public String getBizConvertPackageName() {
        return bizConvertPackageName;
    }

    public String getApiInfraPackageName() {
        return apiInfraPackageName;
    }

    public String getInfraImplPackageName() {
        return infraImplPackageName;
    }

    public String getInfraCommonsPackageName() {
        return infraCommonsPackageName;
    }

    public String getInfraComponentsPackageName() {
        return infraComponentsPackageName;
    }

    public String getInfraConvertPackageName() {
        return infraConvertPackageName;
    }

    public String getInfraCachePackageName() {
        return infraCachePackageName;
    }

    /**
     * Raw name only; callers that need the full controller package must prefix it with the base
     * package themselves.
     */
    public String getControllerPackageName() {
        return controllerPackageName;
    }

    public String getSerialPackageName() {
        return serialPackageName;
    }

    public String getValidatorPackageName() {
        return validatorPackageName;
    }

    public String getSpecControllerPackageName() {
        return specControllerPackageName;
    }
}
