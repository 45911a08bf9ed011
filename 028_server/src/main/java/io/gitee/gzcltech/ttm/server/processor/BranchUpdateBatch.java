/*
 * Collects branch status rows in memory during one processing round and writes them in a single
 * ProcessorStoreGuard.lockGlobalSaveBranches call. The same rows are then merged into the thread's
 * execution lease when its gid matches the global. Each mark builds a TransBranchStore snapshot of
 * the branch with the new status. flush writes a copy of the rows and clears the list, and absorb
 * moves another batch's rows into this one. The mark methods, flush and absorb synchronize on the
 * instance.
 */
package io.gitee.gzcltech.ttm.server.processor;

import io.gitee.gzcltech.ttm.core.model.TransBranch;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.util.CollectionUtils;
import io.gitee.gzcltech.ttm.server.lease.ProcessorExecutionLease;
import io.gitee.gzcltech.ttm.server.lease.ProcessorStoreGuard;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 分支状态批量更新容器：在一轮处理内累积变更，flush 时一次性写回。
 * <p><b>设计要点</b>：</p>
 * <ul>
 *   <li>{@code markSuccess/markOngoing/markFailed} 仅改内存，不写库；{@link #flush} 通过
 *   {@code ProcessorStoreGuard.lockGlobalSaveBranches} 一次落库，并合并到当前 gid 的执行租约。</li>
 * </ul>
 */
public final class BranchUpdateBatch {

    private final List<TransBranchStore> updates = new ArrayList<>();

    public synchronized void markSuccess(TransBranch branch) {
        enqueue(branch, TransStatus.SUCCEED);
    }

    public synchronized void markOngoing(TransBranch branch) {
        enqueue(branch, TransStatus.ONGOING);
    }

    public synchronized void markFailed(TransBranch branch) {
        enqueue(branch, TransStatus.FAILED);
    }

    private void enqueue(TransBranch branch, TransStatus status) {
        // The payload is stored as text: null becomes "{}", and other objects go through
        // String.valueOf.
        String payload = String.valueOf((Object) Objects.requireNonNullElse(branch.payload(), "{}"));
        updates.add(new TransBranchStore(
                branch.gid(),
                branch.branchId(),
                branch.op().value(),
                branch.branchKey(),
                payload,
                status.value()
        ));
    }

    public synchronized void flush(Store store, TransGlobal global) {
        if (CollectionUtils.isEmpty(updates)) {
            return;
        }
        // The copy keeps the rows handed to the store and to the lease fixed after the list is
        // cleared.
        List<TransBranchStore> flushed = List.copyOf(updates);
        ProcessorStoreGuard.lockGlobalSaveBranches(store, global, flushed, 0);
        ProcessorExecutionLease.current()
                .filter(lease -> global.gid().equals(lease.gid()))
                .ifPresent(lease -> lease.mergeBranchStores(flushed));
        // Clearing happens only after the write and the lease merge; if either throws, the rows
        // stay for a later flush.
        updates.clear();
    }

    public boolean isEmpty() {
        return CollectionUtils.isEmpty(updates);
    }

    public synchronized void absorb(BranchUpdateBatch other) {
        if (other == null || other.isEmpty()) {
            return;
        }
        // Locks this batch, then the other one. Rows are moved, not copied, so the other batch
        // ends up empty, and duplicate branches are not merged.
        synchronized (other) {
            updates.addAll(other.updates);
            other.updates.clear();
        }
    }
}
