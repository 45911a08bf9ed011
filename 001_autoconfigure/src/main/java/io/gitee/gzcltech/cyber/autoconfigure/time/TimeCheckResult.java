/*
 * Holds the outcome of comparing a target time against NTP network time, with Lombok-generated
 * accessors.
 */
package io.gitee.gzcltech.cyber.autoconfigure.time;

import lombok.Data;

@Data
public class TimeCheckResult {
    private String source;
    private long ntpTimeMillis; // ntp网络时间
    private long targetTimeMillis; // 指定时间，和ntp网络时间比较
    private long diffSeconds;
    private boolean matched;
}
