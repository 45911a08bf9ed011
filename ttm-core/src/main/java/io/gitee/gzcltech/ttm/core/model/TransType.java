/*
 * Names the three transaction kinds and converts them to and from their lowercase stored form. It
 * uses the same trimmed, case-insensitive lookup as the status enum.
 */
package io.gitee.gzcltech.ttm.core.model;

import java.util.Locale;
import java.util.Optional;

/**
 * 全局事务类型；{@link #value()} 为存储与 ttm-trans-type 头中的小写取值。
 */
public enum TransType {
    SAGA, TCC, MSG;

    public String value() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Optional<TransType> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        for (TransType t : values()) {
            if (t.value().equalsIgnoreCase(raw.trim())) {
                return Optional.of(t);
            }
        }
        return Optional.empty();
    }

    /**
     * Throws IllegalArgumentException carrying the raw text, and does so for null input as well.
     */
    public static TransType parseRequired(String raw) {
        return parse(raw).orElseThrow(() -> new IllegalArgumentException("unknown trans type: " + raw));
    }
}
