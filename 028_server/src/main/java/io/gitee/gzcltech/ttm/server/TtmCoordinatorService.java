/*
 * Drives the coordinator side of global transactions. It creates them in the prepared state,
 * attaches branch rows, and moves them to submitted or aborting before handing them to the
 * processor registry. Each mutating call first loads the global with its branches into a
 * GlobalSnapshot and defers recovery scheduling through RecoveryLeaseHelper. It then makes one
 * owner-conditional store write under the "online" owner and throws IllegalStateException when
 * that write is refused. submit and abort pass the updated snapshot straight to
 * ProcessorRegistry.processReturning, so the processor starts from what was just written without
 * reloading it. submitTcc, submitSaga and prepareMsg chain prepare, branch saving and submit in
 * that order, and timings go to TtmObservation.
 */
package io.gitee.gzcltech.ttm.server;

import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.SagaStep;
import io.gitee.gzcltech.ttm.core.model.TccBranchRegistration;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.core.util.CollectionUtils;
import io.gitee.gzcltech.ttm.server.lease.RecoveryLeaseHelper;
import io.gitee.gzcltech.ttm.server.observability.TtmObservation;
import io.gitee.gzcltech.ttm.server.processor.ProcessOutcome;
import io.gitee.gzcltech.ttm.server.processor.ProcessorRegistry;
import io.gitee.gzcltech.ttm.server.processor.SagaProcessor;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 协调者实现：准备事务、提交/回滚并驱动处理器推进。
 * <pre>
 * prepare → store.maySaveNewTrans
 * submit → status=submitted → registry.processReturning
 * abort → status=aborting → registry.processReturning
 * submitTcc/submitSaga → 写入分支 → submit()
 * </pre>
 */
public class TtmCoordinatorService {

    private static final Logger log = LoggerFactory.getLogger(TtmCoordinatorService.class);

    private final Store store;
    private final ProcessorRegistry registry;
    /**
     * Used both as the base for the prepare timeout and as the lease length passed to
     * RecoveryLeaseHelper when deferring recovery.
     */
    private final long activeLeaseMs;
    private final TtmObservation observation;
    private final StoreMapper storeMapper;

    /**
     * Takes the active lease length from the registry's recovery lease.
     */
    public TtmCoordinatorService(Store store, ProcessorRegistry registry) {
        this(store, registry, registry.recoveryLeaseMs(), TtmObservation.noop());
    }

    public TtmCoordinatorService(Store store, ProcessorRegistry registry, long activeLeaseMs) {
        this(store, registry, activeLeaseMs, TtmObservation.noop());
    }

    public TtmCoordinatorService(Store store, ProcessorRegistry registry, long activeLeaseMs,
            TtmObservation observation) {
        this(store, registry, activeLeaseMs, observation, StoreMapper.DEFAULT);
    }

    public TtmCoordinatorService(Store store, ProcessorRegistry registry, long activeLeaseMs,
            TtmObservation observation, StoreMapper storeMapper) {
        this.store = store;
        this.registry = registry;
        this.activeLeaseMs = activeLeaseMs;
        // A null observation or mapper falls back to the no-op observer or StoreMapper.DEFAULT, so
        // later calls never need null checks.
        this.observation = Objects.requireNonNullElse(observation, TtmObservation.noop());
        this.storeMapper = Objects.requireNonNullElse(storeMapper, StoreMapper.DEFAULT);
    }

    /**
     * Writes a copy of the global with its status forced to PREPARED and no branches, whatever
     * status the caller passed in.
     */
    public void prepare(TransGlobal global) {
        long start = System.nanoTime();
        log.info("ttm coordinator prepare gid={} type={}", global.gid(), global.transType());
        TransGlobal prepared = new TransGlobal(
                global.gid(),
                global.transType(),
                TransStatus.PREPARED,
                global.options(),
                global.protocol(),
                global.queryPrepared(),
                global.customData(),
                global.steps(),
                global.payloads(),
                global.extHeaders(),
                global.nextCronTime(),
                global.owner()
        );
        // The deadline is stored as nextCronTime; for example, if resolveTimeoutToFailMs returns
        // 30000 at time T, it becomes T+30000. The empty owner lets toGlobalStore choose the owner
        // through defaultIfBlank against the global's own owner.
        long leaseUntil = System.currentTimeMillis()
                + prepared.options().resolveTimeoutToFailMs(activeLeaseMs);
        store.maySaveNewTrans(storeMapper.toGlobalStore(prepared, leaseUntil, ""), List.of());
        observation.recordCoordinator("prepare", elapsedMs(start));
        log.debug("ttm timing coordinator-prepare gid={} elapsedMs={}", global.gid(), elapsedMs(start));
    }

    /**
     * Returns "" instead of throwing when the gid does not exist.
     */
    public String statusOf(String gid) {
        return store.findTransGlobal(gid).map(TransGlobalStore::status).orElse("");
    }

    /** 提交：推进 submitted 状态，按 waitResult 决定是否同步驱动处理（返回全局状态）。 */
    public String submit(String gid) {
        long totalStart = System.nanoTime();
        log.info("ttm coordinator submit gid={}", gid);
        GlobalSnapshot snapshot = load(gid);
        TransOptions options = storeMapper.parseOptionsJson(snapshot.global().options());
        // The deferred global replaces the snapshot's global, so the owner-conditional write below
        // compares against its status and owner.
        snapshot = withGlobal(snapshot, deferRecovery(snapshot.global(), options));

        TransType transType = TransType.parseRequired(snapshot.global().transType());
        TransStatus status = TransStatus.parseRequired(snapshot.global().status());

        // A prepared MSG transaction is run through the processor first; only if that moves it to
        // SUBMITTED does the submit continue.
        if (transType == TransType.MSG && status == TransStatus.PREPARED) {
            long processStart = System.nanoTime();
            ProcessOutcome preprocessed = registry.processReturning(gid, snapshot.global(), snapshot.branches(), "online");
            snapshot = withSnapshot(preprocessed);
            log.debug("ttm timing coordinator-submit-msg-preprocess gid={} elapsedMs={}", gid, elapsedMs(processStart));
            // Any other status, such as a failed prepared query, is returned as-is, and the
            // status-change write is skipped.
            if (TransStatus.parseRequired(snapshot.global().status()) != TransStatus.SUBMITTED) {
                log.warn("ttm coordinator submit stopped, msg query not ok gid={} status={}", gid, snapshot.global().status());
                log.debug("ttm timing coordinator-submit gid={} elapsedMs={} (msg failed early)",
                        gid, elapsedMs(totalStart));
                return snapshot.global().status();
            }
        }

        long statusStart = System.nanoTime();
        // The compare-and-set expects the current status and the "online" owner; if another owner
        // holds the transaction, the store refuses and submit throws before any processing.
        if (!store.changeGlobalStatusIfOwner(gid, TransStatus.SUBMITTED.value(), snapshot.global().status(),
                snapshot.branches(), "online")) {
            throw new IllegalStateException("global trans owner mismatch on submit: " + gid);
        }
        // Updates the local snapshot to match what was written, so the processor gets the new
        // status without reloading.
        snapshot = withGlobalStatus(snapshot, TransStatus.SUBMITTED);
        long statusMs = elapsedMs(statusStart);

        // With waitResult false, the cron time is set to now so the transaction is due
        // immediately, and the call returns "submitted" without running branches.
        if (!options.waitResult()) {
            store.touchCronTime(gid, System.currentTimeMillis(), Objects.requireNonNullElse(snapshot.global().owner(), ""));
            log.info("ttm coordinator submit async (waitResult=false) gid={}", gid);
            observation.recordCoordinator("submit_async", elapsedMs(totalStart));
            return snapshot.global().status();
        }
        long processStart = System.nanoTime();
        // With waitResult true, branches run synchronously, and the returned status is the
        // processor's final global status rather than "submitted".
        ProcessOutcome processed = registry.processReturning(gid, snapshot.global(), snapshot.branches(), "online");
        long processMs = elapsedMs(processStart);
        log.info("ttm coordinator submit done gid={} type={} status={}",
                gid, snapshot.global().transType(), processed.global().status());
        observation.recordCoordinator("submit", elapsedMs(totalStart));
        log.debug("ttm timing coordinator-submit gid={} changeStatusMs={} processMs={} totalMs={}",
                gid, statusMs, processMs, elapsedMs(totalStart));
        return processed.global().status();
    }

    /** 回滚：status=aborting，并由处理器驱动推进。 */
    public String abort(String gid) {
        long start = System.nanoTime();
        log.info("ttm coordinator abort gid={}", gid);
        GlobalSnapshot snapshot = load(gid);
        TransOptions options = storeMapper.parseOptionsJson(snapshot.global().options());
        snapshot = withGlobal(snapshot, deferRecovery(snapshot.global(), options));
        // Same owner-checked status change as submit, but to ABORTING; abort has no MSG
        // pre-processing or async branch, and it always runs the processor.
        if (!store.changeGlobalStatusIfOwner(gid, TransStatus.ABORTING.value(), snapshot.global().status(),
                snapshot.branches(), "online")) {
            throw new IllegalStateException("global trans owner mismatch on abort: " + gid);
        }
        snapshot = withGlobalStatus(snapshot, TransStatus.ABORTING);
        ProcessOutcome processed = registry.processReturning(gid, snapshot.global(), snapshot.branches(), "online");
        log.info("ttm coordinator abort done gid={} type={} status={}",
                gid, snapshot.global().transType(), processed.global().status());
        observation.recordCoordinator("abort", elapsedMs(start));
        log.debug("ttm timing coordinator-abort gid={} elapsedMs={}", gid, elapsedMs(start));
        return processed.global().status();
    }

    /** 注册 TCC 分支（prepared 阶段）。 */
    public void registerTccBranches(String gid, List<TccBranchRegistration> registrations) {
        // A null or empty list returns before loading, so it does not check whether the gid
        // exists.
        if (CollectionUtils.isEmpty(registrations)) {
            return;
        }
        long start = System.nanoTime();
        log.info("ttm coordinator registerTccBranches gid={} count={}", gid, registrations.size());
        String branchPrepared = TransStatus.PREPARED.value();
        List<TransBranchStore> branches = new ArrayList<>();
        // Each registration becomes two prepared rows with the same branchId and payload, one
        // CONFIRM and one CANCEL; for example, 3 registrations give 6 rows, and a null payload
        // becomes "{}".
        for (TccBranchRegistration reg : registrations) {
            String json = Objects.requireNonNullElse(reg.payloadJson(), "{}");
            branches.add(new TransBranchStore(gid, reg.branchId(), BranchOp.CONFIRM.value(),
                    reg.confirmKey(), json, branchPrepared));
            branches.add(new TransBranchStore(gid, reg.branchId(), BranchOp.CANCEL.value(),
                    reg.cancelKey(), json, branchPrepared));
        }
        GlobalSnapshot snapshot = load(gid);
        TransOptions options = storeMapper.parseOptionsJson(snapshot.global().options());
        snapshot = withGlobal(snapshot, deferRecovery(snapshot.global(), options));
        // The current status from the snapshot is passed as the expected value, so the branches
        // are saved only if this coordinator still owns the global.
        if (!store.lockGlobalSaveBranchesIfOwner(gid, snapshot.global().status(), branches, 0, "online")) {
            throw new IllegalStateException("global trans owner mismatch on registerTccBranches: " + gid);
        }
        log.debug("ttm timing coordinator-registerTccBranches gid={} count={} elapsedMs={}",
                gid, registrations.size(), elapsedMs(start));
    }

    /**
     * 一次性提交 TCC 全局事务：prepare（事务不存在时）→ 注册分支（可选）→ submit。
     */
    public String submitTcc(TransGlobal global, List<TccBranchRegistration> registrations) {
        long start = System.nanoTime();
        log.info("ttm coordinator submitTcc gid={} branchCount={}",
                global.gid(), registrations == null ? 0 : registrations.size());
        // prepare runs only when no global exists yet, so an already-prepared TCC transaction
        // keeps its stored header.
        if (store.findTransGlobal(global.gid()).isEmpty()) {
            prepare(global);
        }
        if (CollectionUtils.isNotEmpty(registrations)) {
            registerTccBranches(global.gid(), registrations);
        }
        String status = submit(global.gid());
        log.debug("ttm timing coordinator-submitTcc gid={} elapsedMs={}", global.gid(), elapsedMs(start));
        return status;
    }

    /**
     * 一次性提交 Saga 全局事务：prepare → 写入分支 → submit。
     */
    public String submitSaga(TransGlobal global, List<SagaStep> steps, List<String> payloads) {
        long start = System.nanoTime();
        log.info("ttm coordinator submitSaga gid={} steps={}", global.gid(), steps.size());
        // Unlike submitTcc, this always calls prepare; the branches must be saved after it,
        // because saveSagaBranches loads the global and throws if it is missing.
        prepare(global);
        saveSagaBranches(global.gid(), steps, payloads);
        String status = submit(global.gid());
        log.debug("ttm timing coordinator-submitSaga gid={} elapsedMs={}", global.gid(), elapsedMs(start));
        return status;
    }

    /**
     * MSG 两阶段：prepared 阶段写入 action 分支并等待 submit。
     */
    public void prepareMsg(TransGlobal global, String branchId, String actionKey, String payload) {
        long start = System.nanoTime();
        log.info("ttm coordinator prepareMsg gid={} branchId={} actionKey={}", global.gid(), branchId, actionKey);
        // Stops after saving the action branch; a later submit takes the MSG pre-processing path
        // because the global is still PREPARED.
        prepare(global);
        saveMsgBranch(global.gid(), branchId, actionKey, payload);
        log.debug("ttm timing coordinator-prepareMsg gid={} branchId={} elapsedMs={}",
                global.gid(), branchId, elapsedMs(start));
    }

    public void saveSagaBranches(String gid, List<SagaStep> steps, List<String> payloads) {
        long start = System.nanoTime();
        // Branch rows are generated from the steps and payloads before the global is loaded, so
        // they are built even if the load then throws.
        List<TransBranchStore> branches = SagaProcessor.genBranches(gid, steps, payloads);
        GlobalSnapshot snapshot = load(gid);
        TransOptions options = storeMapper.parseOptionsJson(snapshot.global().options());
        snapshot = withGlobal(snapshot, deferRecovery(snapshot.global(), options));
        if (!store.lockGlobalSaveBranchesIfOwner(gid, snapshot.global().status(), branches, 0, "online")) {
            throw new IllegalStateException("global trans owner mismatch on saveSagaBranches: " + gid);
        }
        log.debug("ttm timing coordinator-saveSagaBranches gid={} branchCount={} elapsedMs={}",
                gid, branches.size(), elapsedMs(start));
    }

    public void saveMsgBranch(String gid, String branchId, String actionKey, String payload) {
        long start = System.nanoTime();
        GlobalSnapshot snapshot = load(gid);
        TransOptions options = storeMapper.parseOptionsJson(snapshot.global().options());
        snapshot = withGlobal(snapshot, deferRecovery(snapshot.global(), options));
        // Saves a single prepared ACTION branch under the same owner-checked write used for TCC
        // and Saga branches.
        if (!store.lockGlobalSaveBranchesIfOwner(gid, snapshot.global().status(),
                List.of(new TransBranchStore(gid, branchId, BranchOp.ACTION.value(), actionKey, payload,
                        TransStatus.PREPARED.value())), 0, "online")) {
            throw new IllegalStateException("global trans owner mismatch on saveMsgBranch: " + gid);
        }
        log.debug("ttm timing coordinator-saveMsgBranch gid={} branchId={} elapsedMs={}",
                gid, branchId, elapsedMs(start));
    }

    /**
     * A missing gid is logged and raised as NoSuchElementException from inside orElseGet, so
     * callers get no partial snapshot.
     */
    private GlobalSnapshot load(String gid) {
        return store.loadTransWithBranches(gid)
                .map(tw -> new GlobalSnapshot(tw.global(), tw.branches()))
                .orElseGet(() -> {
                    log.error("ttm coordinator global trans not found gid={}", gid);
                    throw new NoSuchElementException("global trans not found: " + gid);
                });
    }

    /**
     * Builds an in-memory copy with only the status replaced; it does not write to the store.
     */
    private static GlobalSnapshot withGlobalStatus(GlobalSnapshot snapshot, TransStatus status) {
        TransGlobalStore global = snapshot.global();
        return new GlobalSnapshot(new TransGlobalStore(
                global.gid(),
                global.transType(),
                status.value(),
                global.queryPrepared(),
                global.protocol(),
                global.options(),
                global.customData(),
                global.nextCronTime(),
                global.owner()
        ), snapshot.branches());
    }

    /** 在线处理期间推迟恢复调度（nextCronTime）。 */
    private TransGlobalStore deferRecovery(TransGlobalStore global, TransOptions options) {
        // The returned record is what later owner checks use, so callers must replace their
        // snapshot's global with it.
        return RecoveryLeaseHelper.deferOnline(store, global, activeLeaseMs, options);
    }

    private static GlobalSnapshot withGlobal(GlobalSnapshot snapshot, TransGlobalStore global) {
        return new GlobalSnapshot(global, snapshot.branches());
    }

    private static GlobalSnapshot withSnapshot(ProcessOutcome outcome) {
        return new GlobalSnapshot(outcome.global(), outcome.branches());
    }

    /**
     * Immutable pair carried between steps; each with* helper returns a new instance instead of
     * changing this one.
     */
    private record GlobalSnapshot(TransGlobalStore global, List<TransBranchStore> branches) {
    }

    /**
     * Integer division truncates, so 2,999,999 ns reports 2 ms.
     */
    private static long elapsedMs(long startNano) {
        return (System.nanoTime() - startNano) / 1_000_000L;
    }
}
