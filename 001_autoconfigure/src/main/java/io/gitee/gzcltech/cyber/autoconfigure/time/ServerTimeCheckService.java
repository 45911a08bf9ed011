/*
 * Compares the local clock, and optionally the database clock, against NTP time and reacts when
 * either drifts beyond the tolerance. afterSingletonsInstantiated runs one check once the
 * container has created its singletons, and scheduledCheckTime repeats it at a fixed rate. Both go
 * through checkTime, which passes a false result from doCheckTime to handleCheckFailure. A single
 * NTP reading serves as the reference for every comparison in a run. A failing result is only
 * logged unless shutdown-on-failure is on, in which case the application context is closed.
 */
package io.gitee.gzcltech.cyber.autoconfigure.time;

import io.gitee.gzcltech.cyber.model.common.Checks;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * 服务器时间检查服务.
 *
 * <p>支持以下检查方式：</p>
 * <ul>
 *   <li>通过 NTP 获取网络基准时间</li>
 *   <li>对比服务器本地时间</li>
 *   <li>可选对比数据库时间（支持 MySQL 和 PostgreSQL）</li>
 * </ul>
 *
 * <p>触发方式：</p>
 * <ul>
 *   <li>启动时执行：在所有单例 Bean 初始化完成后检查 1 次</li>
 *   <li>定期执行：交给 Spring {@link Scheduled @Scheduled} 调度任务，
 *       按 {@code cyber.time-check.interval-ms} 配置的间隔定期触发</li>
 * </ul>
 *
 * <p>当时间偏差超出阈值时，普通模式会打印警告日志；如果启用
 * {@code cyber.time-check.shutdown-on-failure}，则额外关闭应用。</p>
 *
 * @see CyberTimeCheckProperties
 * @see NtpTimeFetcher
 * @see DatabaseTimeChecker
 */
public class ServerTimeCheckService implements SmartInitializingSingleton {

    private static final Log LOGGER = LogFactory.getLog(ServerTimeCheckService.class);

    /**
     * Label of the local-clock result; database results are labelled with the DatabaseType name,
     * such as MYSQL.
     */
    private static final String SOURCE_SERVER = "SERVER";

    private final CyberTimeCheckProperties properties;
    private final NtpTimeFetcher ntpTimeFetcher;
    private final DatabaseTimeChecker databaseTimeChecker;
    private final ObjectProvider<DataSource> dataSourceProvider;
    private final ConfigurableApplicationContext applicationContext;
    private volatile boolean starting;

    public ServerTimeCheckService(
            CyberTimeCheckProperties properties,
            NtpTimeFetcher ntpTimeFetcher,
            DatabaseTimeChecker databaseTimeChecker,
            ObjectProvider<DataSource> dataSourceProvider,
            ConfigurableApplicationContext applicationContext) {
        this.properties = properties;
        this.ntpTimeFetcher = ntpTimeFetcher;
        this.databaseTimeChecker = databaseTimeChecker;
        this.dataSourceProvider = dataSourceProvider;
        this.applicationContext = applicationContext;
    }

    /**
     * 所有单例 Bean 初始化完成后执行一次时间检查.
     */
    @Override
    public void afterSingletonsInstantiated() {
        LOGGER.info("所有 Bean 初始化完成，开始执行服务器时间检查");
        // With shutdown-on-failure set, a failure here fails the refresh still in progress, which
        // closes the context and makes the application's run() throw.
        starting = true;
        try {
            checkTime();
        } finally {
            starting = false;
        }
    }

    /**
     * 定期触发时间检查.
     *
     * <p>触发间隔由 {@code cyber.time-check.interval-ms} 配置项控制，默认 5 分钟。</p>
     */
    @Scheduled(fixedRateString = "${cyber.time-check.interval-ms:300000}",
            initialDelayString = "${cyber.time-check.interval-ms:300000}")
    public void scheduledCheckTime() {
        // The interval comes straight from the property placeholder, which has its own 300000
        // default, not from the bound properties object. The first run waits one interval, as the
        // start-up check has just run.
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("定时任务触发，开始执行服务器时间检查");
        }
        checkTime();
    }

    /**
     * 执行一次时间检查。
     *
     * <p>检查结果未通过且 {@code shutdown-on-failure=true} 时关闭应用。</p>
     */
    public void checkTime() {
        // The zone only appears in this log line; all comparisons use epoch milliseconds, so it
        // never changes the outcome.
        ZoneId zoneId = resolveZoneId();
        LOGGER.info("开始时间检查，NTP=" + properties.getNtpServer()
                + "，时区=" + zoneId
                + "，允许误差=" + properties.getToleranceSeconds() + "秒");

        boolean passed = doCheckTime();
        if (!passed) {
            handleCheckFailure("时间偏差超出允许范围或检查过程发生异常");
        }
    }

    /**
     * 执行实际的时间检查.
     *
     * @return 是否通过
     */
    private boolean doCheckTime() {
        try {
            // Any exception, including an NTP failure after all retries or a blank server address,
            // is caught below and counts as a failed check.
            long ntpTimeMillis = ntpTimeFetcher.fetchNtpTimeMillis();
            List<TimeCheckResult> results = new ArrayList<>();

            // The local clock is read a moment after the NTP value was computed, so the small gap
            // between the two reads adds to the measured difference.
            results.add(compareTime(SOURCE_SERVER, ntpTimeMillis, System.currentTimeMillis()));

            if (properties.isCheckDatabaseTime()) {
                DataSource dataSource = dataSourceProvider.getIfAvailable();
                if (dataSource != null) {
                    // The database comparison is added only when the product is recognised and the
                    // query yields a time. An unsupported database or a failed query leaves just
                    // the server result, so it cannot fail the check.
                    databaseTimeChecker.resolveDatabaseType(dataSource)
                            .ifPresent(databaseType -> databaseTimeChecker
                                    .fetchDatabaseTimeMillis(dataSource)
                                    .ifPresent(dbTimeMillis -> results.add(
                                            compareTime(databaseType.name(), ntpTimeMillis, dbTimeMillis))));
                } else if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("未检测到 DataSource，跳过数据库时间检查");
                }
            } else if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("未启用数据库时间检查，已跳过");
            }

            // All results are logged before the loop stops at the first mismatch, so a warning
            // appears for every source that is out of range.
            logCheckResults(results);
            for (TimeCheckResult result : results) {
                if (!result.isMatched()) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            LOGGER.error("时间检查失败：" + ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * 处理时间检查失败场景。
     *
     * @param reason 失败原因
     */
    private void handleCheckFailure(String reason) {
        // Without shutdown-on-failure, a failed check leaves only the warnings already logged.
        if (!properties.isShutdownOnFailure()) {
            return;
        }
        LOGGER.error("时间检查未通过，根据配置自动关闭应用：" + reason);
        if (starting) {
            // Closing a context that is still refreshing leaves the refresh running on a closed
            // context; failing it closes the context instead.
            throw new IllegalStateException("时间检查未通过，应用启动终止：" + reason);
        }
        applicationContext.close();
    }

    /**
     * 对比两个时间.
     *
     * @param source 目标来源
     * @param ntpTimeMillis NTP 时间
     * @param targetTimeMillis 目标时间（本地或数据库）
     * @return 对比结果
     */
    private TimeCheckResult compareTime(String source, long ntpTimeMillis, long targetTimeMillis) {
        // Seconds are truncated before the comparison: a 5,999 ms gap becomes 5 s and passes the
        // default tolerance of 5, while 6,000 ms becomes 6 s and fails.
        long diffMillis = Math.abs(ntpTimeMillis - targetTimeMillis);
        long diffSeconds = diffMillis / 1000;

        TimeCheckResult result = new TimeCheckResult();
        result.setSource(source);
        result.setNtpTimeMillis(ntpTimeMillis);
        result.setTargetTimeMillis(targetTimeMillis);
        result.setDiffSeconds(diffSeconds);
        result.setMatched(diffSeconds <= properties.getToleranceSeconds());

        return result;
    }

    /**
     * 输出时间检查结果日志。
     *
     * @param results 检查结果
     */
    private void logCheckResults(List<TimeCheckResult> results) {
        for (TimeCheckResult result : results) {
            if (result.isMatched()) {
                LOGGER.info("时间检查通过 [" + result.getSource()
                        + "]，NTP=" + result.getNtpTimeMillis()
                        + "，目标=" + result.getTargetTimeMillis()
                        + "，误差=" + result.getDiffSeconds() + "秒");
            } else {
                LOGGER.warn("时间检查未通过 [" + result.getSource()
                        + "]，NTP=" + result.getNtpTimeMillis()
                        + "，目标=" + result.getTargetTimeMillis()
                        + "，误差=" + result.getDiffSeconds() + "秒，允许误差="
                        + properties.getToleranceSeconds() + "秒");
            }
        }
    }

    /**
     * 解析配置的时区.
     *
     * @return 时区 ID
     */
    private ZoneId resolveZoneId() {
        String timezone = properties.getTimezone();
        // A blank setting quietly uses the system zone; an unknown zone ID also falls back to it
        // but logs a warning.
        if (Checks.isBlank(timezone)) {
            return ZoneId.systemDefault();
        }
        try {
            return ZoneId.of(timezone.trim());
        } catch (Exception ex) {
            LOGGER.warn("时区配置无效 [" + timezone + "]，使用系统默认时区 " + ZoneId.systemDefault());
            return ZoneId.systemDefault();
        }
    }
}
