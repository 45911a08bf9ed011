/*
 * Carries an application's port and name. Instances come only from the static defaults factories,
 * because the constructor is private, and the setters return this for chaining.
 */
package io.gitee.gzcltech.mvp.codegen.config;

public class AppConfig {
    private AppConfig() {
    }

    private Integer port = 8080;
    private String appName = "UNSET";

    public Integer getPort() {
        return port;
    }

    public AppConfig setPort(Integer port) {
        this.port = port;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public AppConfig setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public static AppConfig defaults(Integer port, String appName) {
        AppConfig config = new AppConfig();
        config.setPort(port);
        config.setAppName(appName);
        return config;
    }

    /**
     * The port keeps its field default of 8080, and only the name is replaced.
     */
    public static AppConfig defaults(String appName) {
        AppConfig config = new AppConfig();

        config.setAppName(appName);
        return config;
    }

    /**
     * Both fields keep their defaults: port 8080 and name UNSET.
     */
    public static AppConfig defaults() {

        return new AppConfig();
    }
}
