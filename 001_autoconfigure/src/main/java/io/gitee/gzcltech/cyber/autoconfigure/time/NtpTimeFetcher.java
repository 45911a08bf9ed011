/*
 * Asks an NTP server for the current time and returns it as epoch milliseconds, retrying a set
 * number of times with a pause between attempts. Each attempt opens a fresh UDP client and closes
 * it afterwards, so no socket is kept between checks. Every failure ends in IllegalStateException,
 * which ServerTimeCheckService catches and counts as a failed check.
 */
package io.gitee.gzcltech.cyber.autoconfigure.time;

import cn.hutool.core.thread.ThreadUtil;

import io.gitee.gzcltech.cyber.model.common.Checks;

import java.net.InetAddress;
import java.time.Duration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

/**
 * NTP 时间获取器.
 *
 * <p>通过 NTP 协议从网络上获取标准时间。</p>
 */
public class NtpTimeFetcher {

    private static final Log LOGGER = LogFactory.getLog(NtpTimeFetcher.class);

    private static final long RETRY_INTERVAL_MS = 500;

    private final CyberTimeCheckProperties properties;

    public NtpTimeFetcher(CyberTimeCheckProperties properties) {
        this.properties = properties;
    }

    /**
     * 获取 NTP 时间（毫秒时间戳）.
     *
     * <p>使用 Apache Commons Net 的 NTPUDPClient 发起 NTP 请求，
     * 自动进行时差计算（Offset）。</p>
     *
     * @return NTP 时间（毫秒时间戳）
     * @throws IllegalStateException 当 NTP 服务地址未配置或重试多次后仍然失败时抛出
     */
    public long fetchNtpTimeMillis() {
        String ntpServer = properties.getNtpServer();
        if (Checks.isBlank(ntpServer)) {
            throw new IllegalStateException("NTP 服务地址未配置");
        }

        // A retry count of zero or less still gives one attempt. With the defaults, a server that
        // never answers costs three 3000 ms timeouts plus two 500 ms pauses, roughly 10 s. A blank
        // server address throws before any attempt, so it is never retried.
        int retryCount = Math.max(properties.getRetryCount(), 1);
        Exception lastException = null;
        for (int attempt = 1; attempt <= retryCount; attempt++) {
            try {
                return doFetchNtpTimeMillis(ntpServer.trim());
            } catch (Exception ex) {
                lastException = ex;
                LOGGER.warn("NTP 时间获取失败，第 " + attempt + "/" + retryCount
                        + " 次，server=" + ntpServer + "，原因：" + ex.getMessage());
                if (attempt < retryCount) {
                    ThreadUtil.sleep(RETRY_INTERVAL_MS);
                }
            }
        }
        throw new IllegalStateException("NTP 时间获取失败，已重试 " + retryCount + " 次", lastException);
    }

    /**
     * 执行单次 NTP 时间获取.
     *
     * @param ntpServer NTP 服务地址
     * @return NTP 时间（毫秒时间戳）
     * @throws Exception 任意网络层异常
     */
    private long doFetchNtpTimeMillis(String ntpServer) throws Exception {
        try (NTPUDPClient client = new NTPUDPClient()) {
            client.setDefaultTimeout(Duration.ofMillis(properties.getTimeoutMs()));
            client.open();
            InetAddress host = InetAddress.getByName(ntpServer);
            TimeInfo timeInfo = client.getTime(host);
            timeInfo.computeDetails();
            // The offset is the estimated error of the local clock, so adding it to the local time
            // gives the server's current time. For example, local 1,000,000 with offset -3,200
            // returns 996,800.
            Long offsetMillis = timeInfo.getOffset();
            long localMillis = System.currentTimeMillis();
            // When no offset can be computed, the server's transmit timestamp is returned as is,
            // with no adjustment for the time the reply spent in transit.
            if (offsetMillis == null) {
                return timeInfo.getMessage().getTransmitTimeStamp().getTime();
            }
            return localMillis + offsetMillis;
        }
    }
}
