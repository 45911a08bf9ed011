/*
 * Holds the names of the sub-modules of a generated multi-module project, each preset to a default
 * such as main, domains, api, biz, infra or dao. Most names have a plain getter and a setter that
 * returns this. A caller can therefore override several names in one chained expression, for
 * example new ModuleConfig().setBizName("service").setDaoName("repository"). The class implements
 * Serializable, and its fields are only strings and a boolean, so Java serialization can write
 * them directly.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import java.io.Serializable;

public class ModuleConfig implements Serializable {

    /**
     * Fixed serialization version. Changing it makes instances serialized with the old value fail
     * to deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 8342464136744446364L;
    /**
     * 主模块名称
     */
    private String mainName = "main";


    /**
     * Spring Boot子模块名称
     */
    private String mainSpringBootName = "main-springboot";

    /**
     * Spring Cloud子模块名称
     */
    private String mainSpringCloudName = "main-springcloud";

    /**
     * Spring Cloud Alibaba子模块名称
     */
    private String mainSpringCloudAlibabaName = "main-springcloud-alibaba";

    /**
     * 领域对象模块名称
     */
    private String domainsName = "domains";

    /**
     * The api module name defaults to api. It is a separate field from the openapi module name
     * below, and each is set on its own.
     */
    private String apiName = "api";
    /**
     * API开放接口定义模块名称
     */
    private String openapiName = "openapi";
    /**
     * 业务实现模块名称
     */
    private String bizName = "biz";
    /**
     * 基础设施模块名称
     */
    private String infraName = "infra";
    /**
     * 数据访问模块名称
     */
    private String daoName = "dao";
    /**
     * 序列号生成器模块名称
     */
    private String serialName = "serial";
    /**
     * JavaBean数据校验模块名称
     */
    private String validatorName = "validator";
    /**
     * Spring Cloud Feign模块名称
     */
    private String providerFeignName = "provider-feign";

    private boolean mainEnable;


    public String getMainSpringBootName() {
        return mainSpringBootName;
    }

    /**
     * The setter returns this rather than void so it can be chained. No null or blank check is
     * made, so any value passed replaces the default unchanged.
     */
    public ModuleConfig setMainSpringBootName(String mainSpringBootName) {
        this.mainSpringBootName = mainSpringBootName;
        return this;
    }

    public String getMainSpringCloudName() {
        return mainSpringCloudName;
    }

    public ModuleConfig setMainSpringCloudName(String mainSpringCloudName) {
        this.mainSpringCloudName = mainSpringCloudName;
        return this;
    }

    public String getDomainsName() {
        return domainsName;
    }

    public ModuleConfig setDomainsName(String domainsName) {
        this.domainsName = domainsName;
        return this;
    }

    public String getMainName() {
        return mainName;
    }

    /**
     * Changing the main module name leaves the three main-* sub-module names untouched. They keep
     * their own defaults, such as main-springboot, unless each is set too.
     */
    public ModuleConfig setMainName(String mainName) {
        this.mainName = mainName;
        return this;
    }

    public String getMainSpringCloudAlibabaName() {
        return mainSpringCloudAlibabaName;
    }

    public ModuleConfig setMainSpringCloudAlibabaName(String mainSpringCloudAlibabaName) {
        this.mainSpringCloudAlibabaName = mainSpringCloudAlibabaName;
        return this;
    }

    public String getApiName() {
        return apiName;
    }

    public ModuleConfig setApiName(String apiName) {
        this.apiName = apiName;
        return this;
    }

    public String getOpenapiName() {
        return openapiName;
    }

    public ModuleConfig setOpenapiName(String openapiName) {
        this.openapiName = openapiName;
        return this;
    }

    public String getBizName() {
        return bizName;
    }

    public ModuleConfig setBizName(String bizName) {
        this.bizName = bizName;
        return this;
    }

    public String getInfraName() {
        return infraName;
    }

    public ModuleConfig setInfraName(String infraName) {
        this.infraName = infraName;
        return this;
    }

    public String getDaoName() {
        return daoName;
    }

    public ModuleConfig setDaoName(String daoName) {
        this.daoName = daoName;
        return this;
    }

    public String getSerialName() {
        return serialName;
    }

    public ModuleConfig setSerialName(String serialName) {
        this.serialName = serialName;
        return this;
    }

    public String getValidatorName() {
        return validatorName;
    }

    public ModuleConfig setValidatorName(String validatorName) {
        this.validatorName = validatorName;
        return this;
    }

    /**
     * Every getter returns the field as it stands when called, so a later setter call changes what
     * the next read sees.
     */
    public String getProviderFeignName() {
        return providerFeignName;
    }

    public ModuleConfig setProviderFeignName(String providerFeignName) {
        this.providerFeignName = providerFeignName;
        return this;
    }


}
