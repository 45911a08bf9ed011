/*
 * Maps each ttm.transport setting to a constant and gives back the text stored as a transaction's
 * protocol.
 */
package io.gitee.gzcltech.ttm.core.model;

/**
 * 协调器与分支之间的传输方式，对应配置 ttm.transport。
 */
public enum BranchTransport {
    DIRECT("direct"),
    SI("si"),
    KAFKA("kafka"),
    GRPC("grpc"),
    HTTP("http"),
    REDIS("redis"),
    REDIS_STREAM("redis-stream");

    private final String value;

    BranchTransport(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    /** 空值视为 direct；未知取值抛 IllegalArgumentException。 */
    public static BranchTransport fromConfig(String raw) {
        if (raw == null || raw.isBlank()) {
            return DIRECT;
        }
        for (BranchTransport t : values()) {
            // Matching ignores case and surrounding spaces, so "Redis-Stream " gives REDIS_STREAM.
            if (t.value.equalsIgnoreCase(raw.trim())) {
                return t;
            }
        }
        throw new IllegalArgumentException("unknown ttm.transport: " + raw);
    }

    /** 写入全局事务 protocol 字段的取值。 */
    public static String coordinatingProtocol(BranchTransport transport) {
        // A null transport is stored as "direct", the same default fromConfig picks for blank
        // config.
        return (transport == null ? DIRECT : transport).value;
    }
}
