/*
 * Converts epoch milliseconds to a local date-time in the JVM's default zone, so the same millis
 * give different wall times on hosts in different zones.
 */
package io.gitee.gzcltech.mvp.models;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * 模型工具
 */
public class ModelUtils {

    /**
     * 毫秒时间戳转换成系统时区的LocalDateTime
     */
    public static LocalDateTime millisToLocalDatetime(long millis) {
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
    }
}
