/*
 * Checks and extends a global transaction's lease, which is its owner plus next_cron_time.
 * holdsLease compares owners in memory. renewIfHolds extends the lease only when the store
 * confirms the owner. deferOnline takes the lease for the online owner with no check. The last two
 * return a copy of the row carrying the new time and owner instead of changing the object passed
 * in.
 */
package io.gitee.gzcltech.ttm.server.lease;

import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.core.util.StringUtils;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;

import java.util.Optional;

/**
 * 租约（owner + next_cron_time）的判断与续期。
 * 在线调用一律以 owner {@code online} 持有，恢复任务以认领时写入的 UUID 持有。
 */
public final class RecoveryLeaseHelper {

    public static final String ONLINE_OWNER = "online";

    private RecoveryLeaseHelper() {
    }

    public static boolean holdsLease(TransGlobalStore global, String expectedOwner) {
        // Both owners pass through defaultString, so a null stored owner matches a null expected
        // owner; a null global never holds the lease.
        return global != null
                && StringUtils.defaultString(global.owner()).equals(StringUtils.defaultString(expectedOwner));
    }

    /** 仍由 expectedOwner 持有时把 next_cron_time 推到 now+lease，返回续期后的副本；已被接管时返回 empty。 */
    public static Optional<TransGlobalStore> renewIfHolds(Store store, String gid, String expectedOwner, long leaseMs,
                                                          TransOptions options, TransGlobalStore current) {
        long next = System.currentTimeMillis() + leaseMs;
        if (!store.touchCronTimeIfOwner(gid, next, StringUtils.defaultString(expectedOwner))) {
            return Optional.empty();
        }
        return Optional.of(copy(current, next, StringUtils.defaultString(expectedOwner)));
    }

    /** 在线处理开始：owner 置为 {@code online} 并推迟恢复扫描，返回更新后的副本。 */
    public static TransGlobalStore deferOnline(Store store, TransGlobalStore global, long activeLeaseMs,
                                               TransOptions options) {
        long next = System.currentTimeMillis() + activeLeaseMs;
        // This write has no owner check, so it replaces whatever owner the row had.
        store.touchCronTime(global.gid(), next, ONLINE_OWNER);
        return copy(global, next, ONLINE_OWNER);
    }

    private static TransGlobalStore copy(TransGlobalStore g, long nextCronTime, String owner) {
        return new TransGlobalStore(g.gid(), g.transType(), g.status(), g.queryPrepared(), g.protocol(),
                g.options(), g.customData(), nextCronTime, owner);
    }
}
