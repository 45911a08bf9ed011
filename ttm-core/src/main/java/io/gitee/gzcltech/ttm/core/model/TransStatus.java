/*
 * Maps global and branch states to their stored lowercase strings and parses them back, trimming
 * and ignoring case. parse yields empty for null or unknown text, and parseRequired throws
 * instead.
 */
package io.gitee.gzcltech.ttm.core.model;

import java.util.Locale;
import java.util.Optional;

/**
 * 全局/分支状态；{@link #value()} 为存储中的小写取值（SQL 与 Lua 按这些字面量比较）。
 */
public enum TransStatus {
    PREPARED, SUBMITTED, ABORTING, SUCCEED, FAILED, ONGOING, PAUSED;

    public String value() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Optional<TransStatus> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        for (TransStatus s : values()) {
            // " Succeed " matches SUCCEED because the input is trimmed and compared without regard
            // to case.
            if (s.value().equalsIgnoreCase(raw.trim())) {
                return Optional.of(s);
            }
        }
        return Optional.empty();
    }

    public static TransStatus parseRequired(String raw) {
        return parse(raw).orElseThrow(() -> new IllegalArgumentException("unknown trans status: " + raw));
    }
}
