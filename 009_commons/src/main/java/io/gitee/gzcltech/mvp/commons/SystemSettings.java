/*
 * Resolves the application time zone from a system property on every call, so a change to the
 * property takes effect on the next call.
 */
package io.gitee.gzcltech.mvp.commons;

import java.time.ZoneId;

/**
 * 系统设置
 */
public class SystemSettings {

    /**
     * 应用时区的系统属性, 例如{@code -Dsystem.zone.id=Asia/Shanghai}
     */
    public static final String KEY_ZONE_ID = "system.zone.id";

    /**
     * @return 应用时区, 未设置时使用系统默认时区
     */
    public static ZoneId zoneId() {
        String zone = System.getProperty(KEY_ZONE_ID);
        if (zone == null || zone.isBlank()) {
            return ZoneId.systemDefault();
        }
        // Surrounding spaces are trimmed; an unknown zone id makes ZoneId.of throw.
        return ZoneId.of(zone.trim());
    }
}
