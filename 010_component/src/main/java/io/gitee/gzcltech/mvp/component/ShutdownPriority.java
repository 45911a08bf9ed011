/*
 * Named integer levels for ordering shutdown, spanning Integer.MIN_VALUE to Integer.MAX_VALUE.
 * Component negates a level with Math.negateExact to get its startup priority, which throws
 * ArithmeticException for SERVER_HIGH.
 */
package io.gitee.gzcltech.mvp.component;

public enum ShutdownPriority {
    SERVER_HIGH(Integer.MIN_VALUE), HIGHEST(-10_000_000), HIGHER(-1_000_000), HIGH(-100_000),
    LIB_HIGHEST(-10_000), LIB_HIGHER(-1_000), LIB_HIGH(-100),
    APP_HIGHEST(-10), APP_HIGHER(-5), NORMAL(0), APP_LOWER(5), APP_LOWEST(10),
    LIB_LOW(100), LIB_LOWER(1000), LIB_LOWEST(10_000),
    LOW(100_000), LOWER(1_000_000), LOWEST(10_000_000), SERVER_LOW(Integer.MAX_VALUE);

    private int value;

    ShutdownPriority(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


}
