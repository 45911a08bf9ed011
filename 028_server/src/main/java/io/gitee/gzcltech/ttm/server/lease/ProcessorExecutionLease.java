/*
 * Holds the lease for a single processing run of one global transaction and binds it to the
 * running thread through a ThreadLocal. Callers bind it before processing and clear it afterwards.
 * Worker threads can bind the same instance, which is why its mutators are synchronized. It renews
 * next_cron_time only while the stored owner still matches and keeps cached copies of the global
 * row and branch rows, which ProcessorStoreGuard updates after each successful write. It also
 * records whether a retry time was already pushed, so that renewal stops overwriting it.
 */
package io.gitee.gzcltech.ttm.server.lease;

import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * 单次处理（processOnce）的执行租约，绑定到当前线程。
 * <ul>
 *   <li>{@link #renewAndVerify()}：按 owner 续期 next_cron_time，owner 已变则抛 {@link ProcessorLeaseLostException}；</li>
 *   <li>{@link #markRetryScheduled()}：每次执行只推一次重试 cron；</li>
 *   <li>缓存全局状态与分支快照，随 {@link ProcessorStoreGuard} 的写入同步更新。</li>
 * </ul>
 */
public final class ProcessorExecutionLease {

    private static final ThreadLocal<ProcessorExecutionLease> CURRENT = new ThreadLocal<>();

    private final String gid;
    private final String expectedOwner;
    private final Store store;
    private final long leaseMs;
    /**
     * Rows are keyed by branchId:op, so an action row and a compensate row with the same branch id
     * stay separate, and a later update of the same row replaces the earlier one. LinkedHashMap
     * keeps first-insertion order for snapshots.
     */
    private final Map<String, TransBranchStore> branches = new LinkedHashMap<>();
    private TransGlobalStore cachedGlobal;
    private boolean retryScheduled;

    public ProcessorExecutionLease(String gid, String expectedOwner, Store store, long leaseMs, TransOptions options,
                                   TransGlobalStore global, List<TransBranchStore> branchStores) {
        this.gid = gid;
        this.expectedOwner = expectedOwner;
        this.store = store;
        this.leaseMs = leaseMs;
        this.cachedGlobal = global;
        mergeBranchStores(branchStores);
    }

    public static Optional<ProcessorExecutionLease> current() {
        return Optional.ofNullable(CURRENT.get());
    }

    public static void bind(ProcessorExecutionLease lease) {
        CURRENT.set(lease);
    }

    public static void clear() {
        CURRENT.remove();
    }

    public String gid() {
        return gid;
    }

    public String expectedOwner() {
        return expectedOwner;
    }

    /** 本次执行第一次调用返回 true，之后返回 false。 */
    public synchronized boolean markRetryScheduled() {
        if (retryScheduled) {
            return false;
        }
        retryScheduled = true;
        return true;
    }

    /** 续期租约；owner 不匹配时抛出 {@link ProcessorLeaseLostException}。 */
    public synchronized void renewAndVerify() {
        if (retryScheduled) {
            // 已推送重试时间，不再用租约时间覆盖
            verifyOwner();
            return;
        }
        // Example: with leaseMs 30000 at time 1000, the row's next cron time becomes 31000, but
        // only if the stored owner still equals expectedOwner. Otherwise the exception reports the
        // owner currently in the store.
        long next = System.currentTimeMillis() + leaseMs;
        if (!store.touchCronTimeIfOwner(gid, next, expectedOwner)) {
            throw new ProcessorLeaseLostException(gid, expectedOwner, actualOwner());
        }
        // The cache takes the renewed cron time and keeps its current status.
        cachedGlobal = withStatus(cachedGlobal, cachedGlobal.status(), next);
    }

    private void verifyOwner() {
        String actual = actualOwner();
        if (!expectedOwner.equals(actual)) {
            throw new ProcessorLeaseLostException(gid, expectedOwner, actual);
        }
    }

    private String actualOwner() {
        // A missing global row is reported as an empty owner.
        return store.findTransGlobal(gid).map(TransGlobalStore::owner).orElse("");
    }

    public synchronized void mergeBranchStores(List<TransBranchStore> updates) {
        if (updates == null) {
            return;
        }
        for (TransBranchStore b : updates) {
            branches.put(b.branchId() + ":" + b.op(), b);
        }
    }

    /** 由 {@link ProcessorStoreGuard} 在状态写入成功后调用。 */
    synchronized void statusChanged(String status) {
        cachedGlobal = withStatus(cachedGlobal, status, cachedGlobal.nextCronTime());
    }

    public synchronized TransGlobalStore cachedGlobal() {
        return cachedGlobal;
    }

    public synchronized List<TransBranchStore> branchSnapshot() {
        // Returns an unmodifiable copy, so callers can iterate it while other threads keep
        // merging.
        return List.copyOf(new ArrayList<>(branches.values()));
    }

    private static TransGlobalStore withStatus(TransGlobalStore g, String status, long nextCronTime) {
        return new TransGlobalStore(g.gid(), g.transType(), status, g.queryPrepared(), g.protocol(),
                g.options(), g.customData(), nextCronTime, g.owner());
    }
}
