/*
 * Wires the clock-check components only when cyber.time-check.enabled is exactly true; if the
 * property is absent the condition does not match and nothing here is created. NtpTimeFetcher and
 * DatabaseTimeChecker each read the bound CyberTimeCheckProperties, and ServerTimeCheckService
 * combines them. The service runs once after singleton creation and then at a fixed rate, which
 * @EnableScheduling switches on.
 */
package io.gitee.gzcltech.cyber.autoconfigure.time;

import javax.sql.DataSource;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * 服务器时间检查自动装配.
 *
 * <p>启用条件：{@code cyber.time-check.enabled=true}</p>
 *
 * <p>检查时机：{@link org.springframework.beans.factory.SmartInitializingSingleton#afterSingletonsInstantiated()}，
 * 即所有单例 Bean 初始化完成后立即执行一次；随后交给 Spring 定期任务按
 * {@code cyber.time-check.interval-ms} 配置的间隔触发。</p>
 *
 * <p>功能：</p>
 * <ul>
 *   <li>通过 NTP 协议获取网络基准时间</li>
 *   <li>对比服务器本地时间与 NTP 时间</li>
 *   <li>可选检查数据库时间（支持 MySQL 和 PostgreSQL）</li>
 *   <li>时间偏差超出阈值时打印警告日志；
 *       启用 {@code cyber.time-check.shutdown-on-failure} 后自动关闭应用</li>
 * </ul>
 *
 * @see CyberTimeCheckProperties
 * @see ServerTimeCheckService
 * @see NtpTimeFetcher
 * @see DatabaseTimeChecker
 */
@AutoConfiguration
@ConditionalOnProperty(value = "cyber.time-check.enabled", havingValue = "true")
@EnableConfigurationProperties(CyberTimeCheckProperties.class)
@EnableScheduling
public class CyberTimeCheckConfig {

    @Bean
    public NtpTimeFetcher ntpTimeFetcher(CyberTimeCheckProperties properties) {
        return new NtpTimeFetcher(properties);
    }

    @Bean
    public DatabaseTimeChecker databaseTimeChecker(CyberTimeCheckProperties properties) {
        return new DatabaseTimeChecker(properties);
    }

    /**
     * The DataSource comes through an ObjectProvider, so the service can still be built in an
     * application that has no DataSource bean. The context itself is passed in so a failed check
     * can close it when shutdown-on-failure is set.
     */
    @Bean
    public ServerTimeCheckService serverTimeCheckService(
            CyberTimeCheckProperties properties,
            NtpTimeFetcher ntpTimeFetcher,
            DatabaseTimeChecker databaseTimeChecker,
            ObjectProvider<DataSource> dataSourceProvider,
            ConfigurableApplicationContext applicationContext) {
        return new ServerTimeCheckService(
                properties,
                ntpTimeFetcher,
                databaseTimeChecker,
                dataSourceProvider,
                applicationContext);
    }
}
