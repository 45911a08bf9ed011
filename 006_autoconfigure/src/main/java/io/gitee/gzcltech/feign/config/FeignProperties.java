/*
 * Binds the gzcltech.feign properties: an on/off switch, the Feign logger level, and three OkHttp
 * timeouts held in a nested object. It turns those timeouts into the Settings record that
 * FeignOkHttpClients.newBuilder applies before any customizer runs. The nested object is created
 * once, is final and is exposed only through a getter, so Spring Boot binds the okhttp.* keys into
 * that same instance.
 */
package io.gitee.gzcltech.feign.config;

import feign.Logger;

import io.gitee.gzcltech.feign.okhttp.FeignOkHttpClients;

import java.time.Duration;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Feign on OkHttp settings, prefix {@code gzcltech.feign}.
 */
@ConfigurationProperties(prefix = "gzcltech.feign")
public class FeignProperties {

    /** Turns the Feign OkHttp auto-configuration on or off. */
    private boolean enabled = true;

    /** Feign logger level: NONE, BASIC, HEADERS or FULL. */
    private Logger.Level loggerLevel = Logger.Level.NONE;

    private final OkHttp okhttp = new OkHttp();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Logger.Level getLoggerLevel() {
        return loggerLevel;
    }

    public void setLoggerLevel(Logger.Level loggerLevel) {
        // A null level is stored as NONE, so getLoggerLevel never returns null.
        this.loggerLevel = loggerLevel == null ? Logger.Level.NONE : loggerLevel;
    }

    public OkHttp getOkhttp() {
        return okhttp;
    }

    /**
     * Reads the durations at call time, so the record carries whatever was bound into the nested
     * object, not its construction-time defaults.
     */
    public FeignOkHttpClients.Settings toOkHttpSettings() {
        return new FeignOkHttpClients.Settings(okhttp.connectTimeout, okhttp.readTimeout, okhttp.writeTimeout);
    }

    /**
     * OkHttp client settings, prefix {@code gzcltech.feign.okhttp}.
     */
    public static class OkHttp {

        /**
         * Defaults are 10 s to connect and 60 s each to read and write; a property such as
         * gzcltech.feign.okhttp.read-timeout=300ms replaces one.
         */
        private Duration connectTimeout = Duration.ofSeconds(10);

        private Duration readTimeout = Duration.ofSeconds(60);

        private Duration writeTimeout = Duration.ofSeconds(60);

        public Duration getConnectTimeout() {
            return connectTimeout;
        }

        public void setConnectTimeout(Duration connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        public Duration getReadTimeout() {
            return readTimeout;
        }

        public void setReadTimeout(Duration readTimeout) {
            this.readTimeout = readTimeout;
        }

        public Duration getWriteTimeout() {
            return writeTimeout;
        }

        public void setWriteTimeout(Duration writeTimeout) {
            this.writeTimeout = writeTimeout;
        }
    }
}
