/*
 * Reads the "datasource" section of the shared configuration once: a list of named options, each
 * giving a JDBC driver, URL, credentials and extra pool/driver properties.
 *
 * datasource:
 *   options:
 *     - name: default
 *       driver: org.mariadb.jdbc.Driver
 *       jdbcUrl: jdbc:mariadb://127.0.0.1:3306/test
 *       username: root
 *       password: ""
 *       properties:
 *         maximumPoolSize: 5
 */
package io.gitee.gzcltech.mvp.datasource.config;

import io.gitee.gzcltech.mvp.config.Config;
import io.gitee.gzcltech.mvp.config.ConfigInstance;
import lombok.Data;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatasourceConfig {

    /**
     * Config file root element name
     */
    private static final String NAME = "datasource";

    private final List<Option> options;

    public DatasourceConfig() {
        Config config = ConfigInstance.get().getConfigIfExists(NAME);
        this.options = config == null ? Collections.emptyList()
                : config.getAsList("options", Option::from).orElse(Collections.emptyList());
    }

    /**
     * Shared DatasourceConfig, read on first use.
     */
    public static DatasourceConfig getInstance() {
        return Holder.INSTANCE;
    }

    public List<Option> getOptions() {
        return options;
    }

    private static class Holder {
        private static final DatasourceConfig INSTANCE = new DatasourceConfig();
    }

    @Data
    public static class Option {
        private String name;
        private String driver;
        private String jdbcUrl;
        private String username;
        private String password;
        private Map<String, String> properties;

        static Option from(Config config) {
            Option option = new Option();
            option.setName(config.getAsString("name").orElse("default"));
            config.getAsString("driver").ifPresent(option::setDriver);
            config.getAsString("jdbcUrl").ifPresent(option::setJdbcUrl);
            config.getAsString("username").ifPresent(option::setUsername);
            config.getAsString("password").ifPresent(option::setPassword);
            option.setProperties(config.getAsMap("properties").orElse(Collections.emptyMap()));
            return option;
        }
    }
}
