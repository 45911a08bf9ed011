/*
 * Provides the shared steps that transaction processors build their flows from. It invokes a
 * branch through the dispatcher with headers built from the global and the branch, and can queue
 * the outcome in a BranchUpdateBatch. It schedules the next recovery round by moving the global's
 * cron time, and writes global status through ProcessorStoreGuard. When the thread's
 * ProcessorExecutionLease belongs to the same gid, branch calls and status writes first renew and
 * verify it, and cron writes go through the lease owner. Subclasses choose the order of these
 * calls.
 */
package io.gitee.gzcltech.ttm.server.processor;

import io.gitee.gzcltech.ttm.core.message.TransMessage;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.TransBranch;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.processor.TransProcessor;
import io.gitee.gzcltech.ttm.core.util.MapUtils;
import io.gitee.gzcltech.ttm.core.util.StringUtils;
import io.gitee.gzcltech.ttm.server.StoreMapper;
import io.gitee.gzcltech.ttm.server.dispatch.BranchDispatch;
import io.gitee.gzcltech.ttm.server.lease.ProcessorExecutionLease;
import io.gitee.gzcltech.ttm.server.lease.ProcessorLeaseLostException;
import io.gitee.gzcltech.ttm.server.lease.ProcessorStoreGuard;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 抽象处理器，沉淀分支调用/分支重试/全局状态写回/存储加锁等通用能力。
 * 具体的执行流程由各子类实现。
 */
public abstract class AbstractTransProcessor implements TransProcessor {

    private static final Logger log = LoggerFactory.getLogger(AbstractTransProcessor.class);
    /** 默认重试间隔（ms） */
    private static final long DEFAULT_RETRY_MS = 5_000L;

    protected final Store store;
    protected final BranchDispatch dispatcher;
    protected final StoreMapper storeMapper;

    /**
     * Falls back to StoreMapper.DEFAULT, which asBranches uses to turn store rows into branches.
     */
    protected AbstractTransProcessor(Store store, BranchDispatch dispatcher) {
        this(store, dispatcher, StoreMapper.DEFAULT);
    }

    protected AbstractTransProcessor(Store store, BranchDispatch dispatcher, StoreMapper storeMapper) {
        this.store = store;
        this.dispatcher = dispatcher;
        this.storeMapper = storeMapper;
    }

    /**
     * Only SUCCEED counts as done, so FAILED or ONGOING branches are invoked again on a later
     * round.
     */
    protected boolean isBranchDone(TransBranch branch) {
        return branch.status() == TransStatus.SUCCEED;
    }

    /**
     * 调用分支并记录结果，不做批量写回。
     * <p>已成功的分支直接返回 SUCCESS，不再调用。</p>
     */
    protected BranchResult invokeBranchTracked(TransGlobal global, TransBranch branch) {
        // A null batch means the result is only logged and returned, with nothing queued for
        // writing.
        return invokeBranchTracked(global, branch, null);
    }

    /**
     * 调用分支、记录结果，并在 batch 非空时按结果（SUCCESS/ONGOING/FAILURE）登记分支状态。
     */
    protected BranchResult invokeBranchTracked(TransGlobal global, TransBranch branch, BranchUpdateBatch batch) {
        // This check comes before the lease check, so a branch that already succeeded costs no
        // remote call and no lease renewal.
        if (isBranchDone(branch)) {
            return BranchResult.SUCCESS;
        }
        // If the thread holds a lease for this gid, it is renewed and verified before the remote
        // call.
        ensureExecutionLease(global.gid());
        BranchResult result = invokeBranch(global, branch);
        logBranchOutcome(global, branch, result);
        if (batch != null) {
            switch (result.status()) {
                case SUCCESS -> batch.markSuccess(branch);
                case ONGOING -> batch.markOngoing(branch);
                case FAILURE -> batch.markFailed(branch);
                // Any other status leaves the batch unchanged, but the result is still returned to
                // the caller.
                default -> {
                }
            }
        }
        return result;
    }

    /** 默认实现：携带全局上下文调用 dispatcher，用于分支执行。 */
    protected BranchResult invokeBranch(TransGlobal global, TransBranch branch) {
        // A null payload becomes the string "{}", both in the ttm-payload header and in the
        // message body.
        Object payload = Objects.requireNonNullElse(branch.payload(), "{}");

        Map<String, Object> headers = new HashMap<>(8);
        headers.put("ttm-gid", global.gid());
        headers.put("ttm-trans-type", global.transType().value());
        headers.put("ttm-branch-id", branch.branchId());
        headers.put("ttm-op", branch.op().value());
        headers.put("ttm-payload", payload);

        // Custom branch headers are merged with putIfAbsent, so they cannot replace the five ttm-*
        // entries above. The timeout header is put afterwards, so it replaces any custom header of
        // the same name.
        if (MapUtils.isNotEmpty(global.options().branchHeaders())) {
            global.options().branchHeaders().forEach(headers::putIfAbsent);
        }
        // 始终写入本次分支实际要使用的请求超时
        headers.put("ttm-request-timeout-ms",
                global.options().resolveRequestTimeoutMs(dispatcher.defaultReceiveTimeoutMs()));

        // The branchKey selects the target, and the dispatcher's result is returned unchanged.
        return dispatcher.dispatchBranch(branch.branchKey(), new TransMessage(headers, payload));
    }

    /** 调度下轮重试（用于 ONGOING 场景），间隔由 resolveRetryIntervalMs 决定。 */
    protected void scheduleRetry(TransGlobal global, BranchResult result) {
        // Only ONGOING results schedule a retry, so callers may pass any result here.
        if (result.status() != BranchResult.ResultStatus.ONGOING) {
            return;
        }
        scheduleRecoveryRetry(global, "ongoing");
    }

    /**
     * 处理业务失败：先写回 batch，再按配置 fail-fast（标记全局为 failFastGlobalStatus）或调度下轮重试。
     */
    protected boolean handleBranchFailure(
            TransGlobal global,
            TransBranch branch,
            BranchUpdateBatch batch,
            TransStatus failFastGlobalStatus
    ) {
        // The batch is flushed first, so branch outcomes recorded this round, including the
        // failure, are stored whether or not the global is finalized.
        if (batch != null) {
            batch.flush(store, global);
        }
        // With fail-fast on, the global takes the caller's status and no branch rows are written.
        // With it off, the status is left as is and the next recovery round is scheduled.
        if (global.options().resolveFailFastOnBranchFailure()) {
            markGlobal(global, failFastGlobalStatus, List.of());
            log.warn("ttm branch failure fail-fast gid={} type={} branchId={} op={} globalStatus={}",
                    global.gid(), global.transType(), branch.branchId(), branch.op(), failFastGlobalStatus);
        } else {
            scheduleRecoveryRetry(global, "branch_failure");
            log.warn("ttm branch failure deferred gid={} type={} branchId={} op={} globalStatus={}",
                    global.gid(), global.transType(), branch.branchId(), branch.op(), global.status());
        }
        return true;
    }

    /**
     * The next run is now plus the resolved interval, with DEFAULT_RETRY_MS as the fallback. If
     * timeoutToFail is on and a cron time is already set, the earlier of the two is kept. Example:
     * now 1_000_000, interval 5_000 gives 1_005_000, but an existing nextCronTime of 1_003_000
     * wins, so the timeout check is not pushed back.
     */
    protected void scheduleRecoveryRetry(TransGlobal global, String reason) {
        long interval = global.options().resolveRetryIntervalMs(DEFAULT_RETRY_MS);
        long nextCron = System.currentTimeMillis() + interval;
        if (global.options().timeoutToFail() > 0 && global.nextCronTime() > 0) {
            nextCron = Math.min(nextCron, global.nextCronTime());
        }
        // A lease held for a different gid is ignored, and the method takes the path with no
        // lease.
        Optional<ProcessorExecutionLease> leaseOpt = ProcessorExecutionLease.current()
                .filter(candidate -> StringUtils.equals(global.gid(), candidate.gid()));
        if (leaseOpt.isPresent()) {
            ProcessorExecutionLease lease = leaseOpt.get();
            // When markRetryScheduled returns false, the method returns without writing the cron
            // time or logging.
            if (!lease.markRetryScheduled()) {
                return;
            }
            // This write only succeeds while the lease's expected owner still owns the record.
            // Otherwise the actual owner is read back ("" if the record is gone) and reported in
            // ProcessorLeaseLostException.
            if (!store.touchCronTimeIfOwner(global.gid(), nextCron, lease.expectedOwner())) {
                String actual = store.findTransGlobal(global.gid()).map(TransGlobalStore::owner).orElse("");
                throw new ProcessorLeaseLostException(global.gid(), lease.expectedOwner(), actual);
            }
        } else {
            // 无当前租约时，按 global 的 owner（为空则用 "online"）直接写 cron 时间
            String owner = StringUtils.defaultIfBlank(global.owner(), "online");
            store.touchCronTime(global.gid(), nextCron, owner);
        }
        log.info("ttm schedule recovery retry gid={} type={} reason={} nextCronTime={} intervalMs={}",
                global.gid(), global.transType(), reason, nextCron, interval);
    }

    /** 通过 store 写回全局状态，统一加锁路径。 */
    protected void markGlobal(TransGlobal global, TransStatus status, List<TransBranchStore> branches) {
        // The lease is checked before the status write, and the transition is logged only when the
        // status actually changes. The branches list is passed on to ProcessorStoreGuard as given.
        ensureExecutionLease(global.gid());
        // 状态迁移日志，便于审计与排查
        if (global.status() != status) {
            log.info("ttm global status change gid={} type={} {} -> {}",
                    global.gid(), global.transType(), global.status(), status);
        }
        ProcessorStoreGuard.changeGlobalStatus(store, global, status, branches);
    }

    /**
     * With no lease on the thread, or a lease for another gid, this does nothing.
     */
    private void ensureExecutionLease(String gid) {
        ProcessorExecutionLease.current().ifPresent(lease -> {
            if (!StringUtils.equals(gid, lease.gid())) {
                return;
            }
            lease.renewAndVerify();
        });
    }

    /**
     * SUCCESS is not logged, ONGOING is logged at debug, and every other status is logged as a
     * warning with the branchKey.
     */
    protected void logBranchOutcome(TransGlobal global, TransBranch branch, BranchResult result) {
        if (result.status() == BranchResult.ResultStatus.SUCCESS) {
            return;
        }
        if (result.status() == BranchResult.ResultStatus.ONGOING) {
            log.debug("ttm branch ongoing (will schedule retry) gid={} type={} branchId={} op={}",
                    global.gid(), global.transType(), branch.branchId(), branch.op());
            return;
        }
        log.warn("ttm branch failed gid={} type={} branchId={} op={} branchKey={} result={}",
                global.gid(), global.transType(), branch.branchId(), branch.op(), branch.branchKey(), result.status());
    }

    /**
     * Each row is converted through storeMapper, and the result is an unmodifiable list in the
     * same order.
     */
    protected List<TransBranch> asBranches(List<TransBranchStore> stores) {
        return stores.stream()
                .map(storeMapper::toBranch)
                .toList();
    }
}
