/*
 * Turns a duration in milliseconds into Chinese unit text, from days down to a chosen level.
 */
package io.gitee.gzcltech.mvp.commons;

/**
 * 时长格式化, 例如{@code 1天2小时3分4秒5毫秒}, 精确到指定级别
 */
public class BetweenFormatter {

    private final long betweenMs;
    private final Level level;

    public BetweenFormatter(long betweenMs, Level level) {
        this.betweenMs = betweenMs;
        this.level = level;
    }

    /**
     * E.g. 90061001 ms at SECOND: 1 day leaves 3661001, 1 hour leaves 61001, 1 minute leaves 1001,
     * then 1 second, giving 1天1小时1分1秒; the last 1 ms is dropped.
     */
    public String format() {
        final StringBuilder sb = new StringBuilder();
        long rest = betweenMs;
        for (Level current : Level.values()) {
            long value = rest / current.millis;
            rest = rest % current.millis;
            if (value != 0) {
                sb.append(value).append(current.name);
            }
            if (current == level) {
                break;
            }
        }
        // When every unit down to the level is zero, e.g. 500 ms at SECOND, the result is 0秒.
        if (sb.length() == 0) {
            sb.append(0).append(level.name);
        }
        return sb.toString();
    }

    /**
     * 格式化级别
     */
    public enum Level {
        /**
         * The order from largest to smallest is required, since format walks values() and divides
         * the rest by each unit in turn.
         */
        DAY("天", 86_400_000L), HOUR("小时", 3_600_000L), MINUTE("分", 60_000L), SECOND("秒", 1_000L), MILLISECOND("毫秒", 1L);

        private final String name;
        private final long millis;

        Level(String name, long millis) {
            this.name = name;
            this.millis = millis;
        }
    }
}
