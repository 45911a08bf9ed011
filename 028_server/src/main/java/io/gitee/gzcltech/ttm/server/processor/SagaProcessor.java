/*
 * Runs saga transactions as layered DAG steps. genBranches turns each step into an action row and
 * a compensate row. processOnce reads step order and concurrency from the custom data and runs
 * action layers while the global is SUBMITTED. If a failure aborts the run, it compensates the
 * succeeded actions in the same call. Layers run one branch at a time or on a shared pool. Updates
 * collect in BranchUpdateBatch objects that are flushed after each layer, and the thread-bound
 * lease is handed to pool threads.
 */
package io.gitee.gzcltech.ttm.server.processor;

import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.SagaStep;
import io.gitee.gzcltech.ttm.core.model.TransBranch;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.core.util.StringUtils;
import io.gitee.gzcltech.ttm.server.StoreMapper;
import io.gitee.gzcltech.ttm.server.config.TtmServerSettings;
import io.gitee.gzcltech.ttm.server.dispatch.BranchDispatch;
import io.gitee.gzcltech.ttm.server.lease.ProcessorExecutionLease;
import io.gitee.gzcltech.ttm.server.saga.SagaCustomData;
import io.gitee.gzcltech.ttm.server.saga.SagaDagExecutor;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SAGA 模式：SUBMITTED 时按 DAG 分层执行 action（{@code concurrent} 时同层并发），全部成功则 SUCCEED；
 * action 失败时转 ABORTING（fail-fast）或调度重试；ABORTING 时按层逆序补偿已成功的 action，完成后 FAILED。
 */
public class SagaProcessor extends AbstractTransProcessor implements AutoCloseable {

    private static final Logger log = LoggerFactory.getLogger(SagaProcessor.class);

    /**
     * One pool is shared by every concurrent layer of every transaction this processor handles;
     * close() stops it.
     */
    private final ExecutorService pool;

    public SagaProcessor(Store store, BranchDispatch dispatcher, StoreMapper storeMapper, TtmServerSettings settings) {
        super(store, dispatcher, storeMapper);
        AtomicLong seq = new AtomicLong();
        int core = Math.max(1, settings.sagaCoreSize());
        // A SynchronousQueue holds no tasks, so each submit gets an idle or new thread up to the
        // max size. Once all threads are busy, CallerRunsPolicy runs the task on the submitting
        // thread. Core size is at least 1 and max is never below core. Extra idle threads end
        // after 60 seconds, and daemon threads do not block JVM exit.
        this.pool = new ThreadPoolExecutor(core, Math.max(core, settings.sagaMaxSize()), 60, TimeUnit.SECONDS,
                new SynchronousQueue<>(), r -> {
                    Thread t = new Thread(r, "ttm-saga-" + seq.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }, new ThreadPoolExecutor.CallerRunsPolicy());
    }

    @Override
    public TransType transTypeEnum() {
        return TransType.SAGA;
    }

    /** 每个 step 生成一行 action 与一行 compensate（prepared）；未给 branchId 的 step 按序号编号 01、02…。 */
    public static List<TransBranchStore> genBranches(String gid, List<SagaStep> steps, List<String> payloads) {
        List<TransBranchStore> branches = new ArrayList<>(steps.size() * 2);
        String prepared = TransStatus.PREPARED.value();
        for (int i = 0; i < steps.size(); i++) {
            SagaStep step = steps.get(i);
            // Example: three steps where only the second has branch id pay produce ids 01, pay and
            // 03, six rows in all. Payloads line up by index; a null list, a short list or a null
            // entry gives {}.
            String branchId = StringUtils.isBlank(step.branchId()) ? String.format("%02d", i + 1) : step.branchId();
            String payload = payloads != null && i < payloads.size() && payloads.get(i) != null ? payloads.get(i) : "{}";
            branches.add(new TransBranchStore(gid, branchId, BranchOp.ACTION.value(), step.actionKey(), payload, prepared));
            branches.add(new TransBranchStore(gid, branchId, BranchOp.COMPENSATE.value(), step.compensateKey(), payload,
                    prepared));
        }
        return branches;
    }

    @Override
    public void processOnce(TransGlobal global, List<TransBranch> branches) {
        SagaCustomData custom = SagaCustomData.parse(global.customData(), global.options());
        SagaDagExecutor dag = new SagaDagExecutor(custom.orders(), custom.concurrent());
        Map<String, TransBranch> actions = byOp(branches, BranchOp.ACTION);
        Map<String, TransBranch> compensates = byOp(branches, BranchOp.COMPENSATE);
        Set<String> succeeded = new HashSet<>();
        // Seeds the set with actions that isBranchDone already accepts, so actions finished in an
        // earlier run are also compensated if the saga later aborts.
        actions.values().stream().filter(this::isBranchDone).forEach(b -> succeeded.add(b.branchId()));

        TransGlobal current = global;
        if (global.status() == TransStatus.SUBMITTED) {
            // COMPLETE marks the global SUCCEED, and RETRY returns at once. ABORT switches an
            // in-memory copy to ABORTING and falls through to compensation below without
            // reloading.
            SagaPhaseResult phase = runActions(global, dag, actions, succeeded);
            if (phase == SagaPhaseResult.COMPLETE) {
                markGlobal(global, TransStatus.SUCCEED, List.of());
                log.info("ttm saga succeed gid={}", global.gid());
                return;
            }
            if (phase == SagaPhaseResult.RETRY) {
                return;
            }
            current = withStatus(global, TransStatus.ABORTING);
        }
        if (current.status() == TransStatus.ABORTING) {
            // Only succeeded actions are compensated, taken in action order before the DAG
            // arranges them into layers. Ids without a compensate row are dropped from their
            // layer.
            List<String> done = actions.keySet().stream().filter(succeeded::contains).toList();
            List<List<TransBranch>> layers = new ArrayList<>();
            for (List<String> ids : dag.compensateLayers(done)) {
                layers.add(ids.stream().map(compensates::get).filter(b -> b != null).toList());
            }
            BranchUpdateBatch batch = new BranchUpdateBatch();
            for (List<TransBranch> layer : layers) {
                // Passing null for succeeded keeps compensations out of the action success set,
                // and the fresh failed list is discarded.
                BranchInvokeResult r = runLayer(current, layer, dag.concurrent(), batch, null, new ArrayList<>());
                batch.flush(store, current);
                if (r != BranchInvokeResult.OK) {
                    // Any non-OK layer stops compensation and schedules a recovery retry, with
                    // reason ongoing for RETRY and compensate_failure for FAIL; the global is then
                    // not marked FAILED.
                    scheduleRecoveryRetry(current, r == BranchInvokeResult.RETRY ? "ongoing" : "compensate_failure");
                    return;
                }
            }
            markGlobal(current, TransStatus.FAILED, List.of());
            log.info("ttm saga compensated, failed gid={}", current.gid());
        }
    }

    private SagaPhaseResult runActions(TransGlobal global, SagaDagExecutor dag, Map<String, TransBranch> actions,
                                       Set<String> succeeded) {
        BranchUpdateBatch batch = new BranchUpdateBatch();
        for (List<String> ids : dag.actionLayers(new ArrayList<>(actions.keySet()))) {
            List<TransBranch> layer = ids.stream().map(actions::get).toList();
            List<TransBranch> failed = new ArrayList<>();
            BranchInvokeResult r = runLayer(global, layer, dag.concurrent(), batch, succeeded, failed);
            if (r == BranchInvokeResult.OK) {
                batch.flush(store, global);
                continue;
            }
            if (r == BranchInvokeResult.RETRY) {
                batch.flush(store, global);
                scheduleRecoveryRetry(global, "ongoing");
                return SagaPhaseResult.RETRY;
            }
            // Only the layer's first failed branch goes to handleBranchFailure, with ABORTING as
            // the target status. The result is ABORT under the fail-fast option and RETRY
            // otherwise.
            handleBranchFailure(global, failed.getFirst(), batch, TransStatus.ABORTING);
            return global.options().resolveFailFastOnBranchFailure() ? SagaPhaseResult.ABORT : SagaPhaseResult.RETRY;
        }
        batch.flush(store, global);
        return SagaPhaseResult.COMPLETE;
    }

    private BranchInvokeResult runLayer(TransGlobal global, List<TransBranch> layer, boolean concurrent,
                                        BranchUpdateBatch batch, Set<String> succeeded, List<TransBranch> failed) {
        BranchInvokeResult merged = BranchInvokeResult.OK;
        // This sequential path is also used for layers with fewer than two branches. It stops at
        // the first non-OK result, so later branches in the layer are not invoked in this run.
        if (!concurrent || layer.size() < 2) {
            for (TransBranch branch : layer) {
                BranchInvokeResult r = toResult(invokeBranchTracked(global, branch, batch));
                record(branch, r, succeeded, failed);
                merged = BranchInvokeResult.merge(merged, r);
                if (r != BranchInvokeResult.OK) {
                    break;
                }
            }
            return merged;
        }
        // The lease is captured here on the calling thread, because a ThreadLocal set here is not
        // visible on pool threads.
        Optional<ProcessorExecutionLease> lease = ProcessorExecutionLease.current();
        List<Future<BranchInvokeResult>> futures = new ArrayList<>();
        List<BranchUpdateBatch> batches = new ArrayList<>();
        for (TransBranch branch : layer) {
            // Each branch gets its own batch, so concurrent tasks never write to a shared one; the
            // batches are merged in layer order afterwards.
            BranchUpdateBatch own = new BranchUpdateBatch();
            batches.add(own);
            futures.add(pool.submit(() -> {
                // The task restores whatever lease was bound before it ran. Under CallerRunsPolicy
                // it may run on the calling thread itself, where clearing would drop the caller's
                // own lease.
                Optional<ProcessorExecutionLease> previous = ProcessorExecutionLease.current();
                lease.ifPresent(ProcessorExecutionLease::bind);
                try {
                    return toResult(invokeBranchTracked(global, branch, own));
                } finally {
                    previous.ifPresentOrElse(ProcessorExecutionLease::bind, ProcessorExecutionLease::clear);
                }
            }));
        }
        RuntimeException error = null;
        // Waits for every future even after one fails, so all branch updates are absorbed; if
        // several fail, the last exception seen is the one thrown.
        for (int i = 0; i < layer.size(); i++) {
            try {
                BranchInvokeResult r = futures.get(i).get();
                record(layer.get(i), r, succeeded, failed);
                merged = BranchInvokeResult.merge(merged, r);
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                error = new IllegalStateException("saga branch interrupted gid=" + global.gid(), ex);
            } catch (ExecutionException ex) {
                // A RuntimeException from the task is rethrown as is; checked causes are wrapped
                // with the gid.
                error = ex.getCause() instanceof RuntimeException re ? re
                        : new IllegalStateException("saga branch failed gid=" + global.gid(), ex.getCause());
            }
            batch.absorb(batches.get(i));
        }
        if (error != null) {
            batch.flush(store, global);
            throw error;
        }
        return merged;
    }

    private static void record(TransBranch branch, BranchInvokeResult r, Set<String> succeeded,
                               List<TransBranch> failed) {
        // succeeded is null on the compensation path; RETRY results go into neither collection.
        if (r == BranchInvokeResult.OK && succeeded != null) {
            succeeded.add(branch.branchId());
        }
        if (r == BranchInvokeResult.FAIL) {
            failed.add(branch);
        }
    }

    private static BranchInvokeResult toResult(BranchResult result) {
        return switch (result.status()) {
            case SUCCESS -> BranchInvokeResult.OK;
            case ONGOING -> BranchInvokeResult.RETRY;
            case FAILURE -> BranchInvokeResult.FAIL;
        };
    }

    /**
     * Map order follows the input list; a repeated branch id for the same op keeps the last row.
     */
    private static Map<String, TransBranch> byOp(List<TransBranch> branches, BranchOp op) {
        Map<String, TransBranch> map = new LinkedHashMap<>();
        for (TransBranch b : branches) {
            if (b.op() == op) {
                map.put(b.branchId(), b);
            }
        }
        return map;
    }

    private static TransGlobal withStatus(TransGlobal g, TransStatus status) {
        return new TransGlobal(g.gid(), g.transType(), status, g.options(), g.protocol(), g.queryPrepared(),
                g.customData(), g.steps(), g.payloads(), g.extHeaders(), g.nextCronTime(), g.owner());
    }

    @Override
    public void close() {
        pool.shutdownNow();
    }
}
