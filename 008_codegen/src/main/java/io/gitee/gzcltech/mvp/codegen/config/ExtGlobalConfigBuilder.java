/*
 * Fluent builder that gathers directories, package, date pattern, JDK version, table filters and a
 * database config, then creates an ExtGlobalConfig. The setters only store values. build() rejects
 * a missing database config and fills the other unset values with defaults. buildForStandalone()
 * also runs standalone() on the result.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import io.gitee.gzcltech.mvp.codegen.exceptions.CodegenConfigException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExtGlobalConfigBuilder {

    private static final Logger LOGGER = Logger.getLogger(ExtGlobalConfigBuilder.class.getName());

    /**
     * Both lists grow across calls; ExtGlobalConfig copies them, so reusing the builder does not
     * alter configs already built.
     */
    private final List<String> tablePrefix = new ArrayList<>();
    private final List<String> generateTable = new ArrayList<>();
    private String baseDir;

    private String moduleName;

    private String dateFormatter;
    private Integer jdkVersion;
    private String basePackage;
    private DbConfig dbConfig;

    public ExtGlobalConfigBuilder baseDir(String baseDir) {
        this.baseDir = baseDir;
        return this;
    }

    public ExtGlobalConfigBuilder moduleName(String moduleName) {
        this.moduleName = moduleName;
        return this;
    }

    public ExtGlobalConfigBuilder basePackage(String basePackage) {
        this.basePackage = basePackage;
        return this;
    }


    public ExtGlobalConfigBuilder dateFormatter(String dateFormatter) {
        this.dateFormatter = dateFormatter;
        return this;
    }

    public ExtGlobalConfigBuilder setJdkVersion(Integer jdkVersion) {
        this.jdkVersion = jdkVersion;
        return this;
    }

    public ExtGlobalConfigBuilder dbConfig(DbConfig dbConfig) {
        this.dbConfig = dbConfig;
        return this;
    }

    public ExtGlobalConfigBuilder addTablePrefix(String prefix) {
        this.tablePrefix.add(prefix);
        return this;
    }

    /**
     * addAll on a null list throws NullPointerException.
     */
    public ExtGlobalConfigBuilder addTablePrefix(List<String> prefixes) {
        this.tablePrefix.addAll(prefixes);
        return this;
    }

    public ExtGlobalConfigBuilder addGenerateTable(String table) {
        this.generateTable.add(table);
        return this;
    }

    public ExtGlobalConfigBuilder addGenerateTable(List<String> tables) {
        this.generateTable.addAll(tables);
        return this;
    }

    public ExtGlobalConfigBuilder mysql(String host, String dbName, String username, String password) {
        String url = String.format("jdbc:mysql://%s/%s?useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false&serverTimezone=Asia/Shanghai&rewriteBatchedStatements=true&allowPublicKeyRetrieval=true&allowMultiQueries=true", host, dbName);
        this.dbConfig = DbConfig.mysql(url, username, password);
        return this;
    }

    /**
     * Same pattern for PostgreSQL; host and dbName go into the URL unchanged and replace any
     * earlier DbConfig.
     */
    public ExtGlobalConfigBuilder postgres(String host, String dbName, String username, String password) {
        String url = String.format("jdbc:postgresql://%s/%s?TimeZone=Asia/Shanghai&reWriteBatchedInserts=true&allowMultiQueries=true", host, dbName);
        this.dbConfig = DbConfig.postgres(url, username, password);
        return this;
    }


    /**
     * The database config is the only required value; a missing one is logged at WARNING and then
     * thrown as CodegenConfigException.
     */
    private void validate() {
        if (dbConfig == null) {
            LOGGER.log(Level.WARNING, "DB is unset!");
            throw new CodegenConfigException("DB is unset!");
        }
    }

    public ExtGlobalConfig build() {
        validate();
        // Defaults are the JVM working directory, module core and JDK 25. An explicitly blank base
        // package is not replaced and fails later in ExtPackageConfig.
        String finalBaseDir = Optional.ofNullable(baseDir).orElseGet(() -> System.getProperty("user.dir"));
        String finalBasePackage = Optional.ofNullable(basePackage).orElse("io.gitee.gzcltech.mvp.autogen");
        String finalModuleName = Optional.ofNullable(moduleName).orElse("core");
        String finalDateFormatter = Optional.ofNullable(dateFormatter).orElse("yyyy-MM-dd HH:mm:ss");
        Integer finalJdkVersion = Optional.ofNullable(jdkVersion).orElse(25);

        return new ExtGlobalConfig(finalBaseDir, finalModuleName, finalBasePackage, finalDateFormatter, finalJdkVersion, tablePrefix, generateTable, dbConfig);
    }

    /**
     * Applies the same checks and defaults as build(), then turns on the standalone generator set.
     */
    public ExtGlobalConfig buildForStandalone() {
        ExtGlobalConfig config = build();
        config.standalone();
        return config;
    }
}
