package io.gitee.gzcltech.ttm.core.id;

import java.util.UUID;

/**
 * 全局事务 id：32 位十六进制，可直接用于 URL 路径、Redis key 与 SQL 值。
 */
public final class TtmGid {

    private TtmGid() {
    }

    public static String newGid() {
        UUID uuid = UUID.randomUUID();
        return String.format("%016x%016x", uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
    }
}
