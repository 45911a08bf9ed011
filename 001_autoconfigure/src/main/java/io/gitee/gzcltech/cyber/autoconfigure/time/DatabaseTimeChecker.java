/*
 * Reads the current time from the application database and maps JDBC product names onto
 * DatabaseType. Every public method swallows failures: a null DataSource, a connection error, an
 * unsupported product, an empty result or an SQL error all end as Optional.empty() with a log
 * entry. Callers therefore treat absence as a skip rather than a failure. Each call borrows its
 * own connection and returns it through try-with-resources, so asking for the type and then the
 * time opens two connections.
 */
package io.gitee.gzcltech.cyber.autoconfigure.time;

import cn.hutool.core.util.StrUtil;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Optional;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 数据库时间检查器.
 *
 * <p>支持以下数据库时间检查（使用配置的 SQL，默认 CURRENT_TIMESTAMP）：</p>
 * <ul>
 *   <li>MySQL</li>
 *   <li>PostgreSQL</li>
 * </ul>
 */
public class DatabaseTimeChecker {

    private static final Log LOGGER = LogFactory.getLog(DatabaseTimeChecker.class);

    /**
     * Matched as substrings of the lower-cased product name, so any product name containing these
     * letters is accepted, whatever else it contains.
     */
    private static final String MYSQL_PRODUCT_KEYWORD = "mysql";
    private static final String POSTGRESQL_PRODUCT_KEYWORD = "postgresql";
    /** MariaDB's own driver reports "MariaDB"; its server answers the MySQL time query. */
    private static final String MARIADB_PRODUCT_KEYWORD = "mariadb";

    private static final String DEFAULT_DB_TIME_SQL = "SELECT CURRENT_TIMESTAMP";

    private final CyberTimeCheckProperties properties;

    public DatabaseTimeChecker(CyberTimeCheckProperties properties) {
        this.properties = properties;
    }

    /**
     * 获取数据库时间（毫秒时间戳）.
     *
     * <p>数据库类型受支持时执行配置的 SQL 查询，将返回的时间转换为毫秒时间戳。</p>
     *
     * @param dataSource 数据源
     * @return 数据库时间（毫秒时间戳），获取失败返回 {@link Optional#empty()}
     */
    public Optional<Long> fetchDatabaseTimeMillis(DataSource dataSource) {
        if (dataSource == null) {
            return Optional.empty();
        }
        // The type is checked first so that the configured SQL is never sent to a product this
        // class does not recognise.
        try (Connection connection = dataSource.getConnection()) {
            DatabaseMetaData metaData = connection.getMetaData();
            String productName = metaData.getDatabaseProductName();
            Optional<DatabaseType> databaseTypeOptional = resolveDatabaseType(productName);
            if (databaseTypeOptional.isEmpty()) {
                LOGGER.info("数据库类型 [" + productName + "] 暂不支持时间检查，已跳过");
                return Optional.empty();
            }

            String checkTimeSql = resolveCheckTimeSql();
            try (Statement statement = connection.createStatement();
                 ResultSet resultSet = statement.executeQuery(checkTimeSql)) {
                if (!resultSet.next()) {
                    LOGGER.warn("数据库时间查询未返回结果，productName="
                            + productName + "，sql=" + checkTimeSql);
                    return Optional.empty();
                }
                // Only the first column of the first row is read, and any further rows or columns
                // returned by custom SQL are ignored; getTime() yields epoch milliseconds.
                Timestamp timestamp = resultSet.getTimestamp(1);
                if (timestamp == null) {
                    LOGGER.warn("数据库时间查询结果为 null，productName="
                            + productName + "，sql=" + checkTimeSql);
                    return Optional.empty();
                }
                return Optional.of(timestamp.getTime());
            }
        } catch (Exception ex) {
            LOGGER.warn("获取数据库时间失败：" + ex.getMessage());
            return Optional.empty();
        }
    }

    /**
     * 根据数据源解析数据库类型.
     *
     * @param dataSource 数据源
     * @return 数据库类型，无法识别返回 {@link Optional#empty()}
     */
    public Optional<DatabaseType> resolveDatabaseType(DataSource dataSource) {
        if (dataSource == null) {
            return Optional.empty();
        }
        try (Connection connection = dataSource.getConnection()) {
            String productName = connection.getMetaData().getDatabaseProductName();
            return resolveDatabaseType(productName);
        } catch (Exception ex) {
            LOGGER.warn("解析数据库类型失败：" + ex.getMessage());
            return Optional.empty();
        }
    }

    /**
     * 根据数据库产品名称解析数据库类型.
     *
     * @param productName 数据库产品名称
     * @return 数据库类型，无法识别返回 {@link Optional#empty()}
     */
    public Optional<DatabaseType> resolveDatabaseType(String productName) {
        // Blank or null names are rejected before lower-casing, so toLowerCase is never called on
        // null.
        if (StrUtil.isBlank(productName)) {
            return Optional.empty();
        }
        String lowerProductName = productName.toLowerCase();

        // MySQL is tested first, so it wins if a name contains both keywords. For example,
        // "PostgreSQL" lower-cases to "postgresql", and only the second test matches it.
        if (lowerProductName.contains(MYSQL_PRODUCT_KEYWORD) || lowerProductName.contains(MARIADB_PRODUCT_KEYWORD)) {
            return Optional.of(DatabaseType.MYSQL);
        }

        if (lowerProductName.contains(POSTGRESQL_PRODUCT_KEYWORD)) {
            return Optional.of(DatabaseType.POSTGRESQL);
        }

        return Optional.empty();
    }

    /**
     * 解析数据库时间检查 SQL。
     *
     * @return 可执行的时间检查 SQL
     */
    private String resolveCheckTimeSql() {
        String checkTimeSql = properties.getCheckTimeSql();
        // A null, empty or whitespace-only setting falls back to the default query; any other
        // value has its surrounding whitespace trimmed before execution.
        if (StrUtil.isBlank(checkTimeSql)) {
            return DEFAULT_DB_TIME_SQL;
        }
        return checkTimeSql.trim();
    }
}
