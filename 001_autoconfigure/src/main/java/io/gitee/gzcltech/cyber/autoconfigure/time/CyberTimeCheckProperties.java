/*
 * Holds the settings bound from cyber.time-check.*, with Lombok @Data supplying the getters and
 * setters that binding and the time-check classes use. Kebab-case keys such as timeout-ms map onto
 * these camel-case fields.
 */
package io.gitee.gzcltech.cyber.autoconfigure.time;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 服务器时间检查配置属性.
 *
 * <p>配置前缀：{@code cyber.time-check}</p>
 */
@Data
@ConfigurationProperties(prefix = "cyber.time-check")
public class CyberTimeCheckProperties {

    /**
     * Also the default for checkTimeSql; DatabaseTimeChecker keeps its own copy of the same text
     * and falls back to it when the configured SQL is blank.
     */
    private static final String DEFAULT_DB_TIME_SQL = "SELECT CURRENT_TIMESTAMP";

    /** 是否启用时间检查（默认：false） */
    private boolean enabled = false;

    /** NTP 服务地址（默认：ntp.aliyun.com） */
    private String ntpServer = "ntp.aliyun.com";

    /** NTP 请求超时时间（毫秒，默认：3000） */
    private int timeoutMs = 3000;

    /** NTP 重试次数（默认：3） */
    private int retryCount = 3;

    /** 时区（默认：Asia/Shanghai） */
    private String timezone = "Asia/Shanghai";

    /** 允许的时间偏差阈值（单位：秒，默认：5） */
    private long toleranceSeconds = 5;

    /** 定期检查间隔（毫秒，默认：300000 即 5 分钟） */
    private long intervalMs = 300000;

    /** 时间检查失败时是否关闭应用（默认：false） */
    private boolean shutdownOnFailure = false;

    /** 是否检查数据库时间（默认：false） */
    private boolean checkDatabaseTime = false;

    /** 数据库时间检查 SQL（默认：SELECT CURRENT_TIMESTAMP） */
    private String checkTimeSql = DEFAULT_DB_TIME_SQL;

}
