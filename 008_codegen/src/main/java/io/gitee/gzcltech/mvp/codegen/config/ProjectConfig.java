/*
 * Plain holder of project-level settings (name, description, port and a metrics flag) whose
 * setters return this for chaining. The port starts at 8080 and metricsEnable at false; the port
 * is an Integer, so it can also be set to null.
 */
package io.gitee.gzcltech.mvp.codegen.config;

public class ProjectConfig {

    private String name;

    private String desc;

    private Integer port = 8080;

    private boolean metricsEnable;

    public ProjectConfig setName(String name) {
        this.name = name;
        return this;
    }

    public ProjectConfig setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public ProjectConfig setPort(Integer port) {
        this.port = port;
        return this;
    }

    public ProjectConfig setMetricsEnable(boolean metricsEnable) {
        this.metricsEnable = metricsEnable;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public Integer getPort() {
        return port;
    }

    public boolean isMetricsEnable() {
        return metricsEnable;
    }

}
