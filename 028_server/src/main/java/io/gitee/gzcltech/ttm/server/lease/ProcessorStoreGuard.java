/*
 * Routes processor writes to the store. When the current thread's lease is for the same gid,
 * writes go through owner-checked store calls, and a refused write becomes a
 * ProcessorLeaseLostException. Otherwise the plain store methods run. After a successful guarded
 * write, the lease's cached status and branch rows are updated, so the next guarded write uses the
 * correct expected status.
 */
package io.gitee.gzcltech.ttm.server.lease;

import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;

import java.util.List;
import java.util.Optional;

/**
 * 处理器写库的统一入口：当前线程绑定了该 gid 的执行租约时按 owner 做 CAS，失败即视为租约丢失；
 * 未绑定租约时走普通的 store 方法。当前状态取自租约缓存（{@link TransGlobal} 不可变，写入后即过期）。
 */
public final class ProcessorStoreGuard {

    private ProcessorStoreGuard() {
    }

    public static void changeGlobalStatus(Store store, TransGlobal global, TransStatus status,
                                          List<TransBranchStore> branches) {
        Optional<ProcessorExecutionLease> lease = leaseFor(global.gid());
        if (lease.isEmpty()) {
            store.changeGlobalStatus(global.gid(), status.value(), global.status().value(), branches);
            return;
        }
        ProcessorExecutionLease l = lease.get();
        String current = l.cachedGlobal().status();
        if (!store.changeGlobalStatusIfOwner(global.gid(), status.value(), current, branches, l.expectedOwner())) {
            throw lost(store, l);
        }
        l.statusChanged(status.value());
        l.mergeBranchStores(branches);
    }

    public static void lockGlobalSaveBranches(Store store, TransGlobal global, List<TransBranchStore> branches,
                                              int branchStart) {
        Optional<ProcessorExecutionLease> lease = leaseFor(global.gid());
        if (lease.isEmpty()) {
            store.lockGlobalSaveBranches(global.gid(), global.status().value(), branches, branchStart);
            return;
        }
        ProcessorExecutionLease l = lease.get();
        String current = l.cachedGlobal().status();
        if (!store.lockGlobalSaveBranchesIfOwner(global.gid(), current, branches, branchStart, l.expectedOwner())) {
            throw lost(store, l);
        }
        // Locking the global leaves its status unchanged, so only the branch rows are merged into
        // the cache.
        l.mergeBranchStores(branches);
    }

    private static Optional<ProcessorExecutionLease> leaseFor(String gid) {
        // A lease bound for a different gid is ignored, so those writes take the unguarded path.
        return ProcessorExecutionLease.current().filter(l -> gid.equals(l.gid()));
    }

    private static ProcessorLeaseLostException lost(Store store, ProcessorExecutionLease lease) {
        // Re-reads the row to report who holds it now; an absent row reports an empty owner.
        String actual = store.findTransGlobal(lease.gid()).map(TransGlobalStore::owner).orElse("");
        return new ProcessorLeaseLostException(lease.gid(), lease.expectedOwner(), actual);
    }
}
