/*
 * Fluent settings for the generated Spring Boot entry class: which Spring stacks are switched on
 * (Boot, Boot web, Cloud, Cloud Alibaba), the package name, and whether YAML output is wanted.
 * Each setter returns this so calls can be chained, and Lombok supplies the getters.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import lombok.Getter;

@Getter
public class MainConfig extends BaseConfig<MainConfig> {

    private boolean springbootEnable;

    /**
     * This is the only flag that starts true, so web support stays on unless
     * setSpringbootWebEnable(false) is called.
     */
    private boolean springbootWebEnable=true;

    private boolean springCloudEnable;

    private boolean springCloudAlibabaEnable;

    private String packageName;

    private boolean ymlEnable;

    public MainConfig setSpringbootEnable(boolean springbootEnable) {
        this.springbootEnable = springbootEnable;
        return this;
    }

    public MainConfig setSpringCloudEnable(boolean springCloudEnable) {
        this.springCloudEnable = springCloudEnable;
        return this;
    }

    public MainConfig setSpringCloudAlibabaEnable(boolean springCloudAlibabaEnable) {
        this.springCloudAlibabaEnable = springCloudAlibabaEnable;
        return this;
    }

    public MainConfig setSpringbootWebEnable(boolean springbootWebEnable) {
        this.springbootWebEnable = springbootWebEnable;
        return this;
    }

    public MainConfig setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public MainConfig setYmlEnable(boolean ymlEnable) {
        this.ymlEnable = ymlEnable;
        return this;
    }
}
