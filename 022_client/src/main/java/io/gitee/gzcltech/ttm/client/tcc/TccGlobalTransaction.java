/*
 * Drives a TCC global transaction from the client side. The global record is prepared with the
 * gateway, and each Try runs locally, inside a branch barrier when a barrier store was supplied.
 * Only branches whose Try succeeded are queued, together with their confirm and cancel keys and
 * payload. submit hands the queue to the coordinator, or submits the bare gid when nothing is
 * queued. abort first registers the queued branches, then aborts. A failed Try triggers that abort
 * automatically and the failure is rethrown.
 */
package io.gitee.gzcltech.ttm.client.tcc;

import com.google.gson.Gson;

import io.gitee.gzcltech.ttm.barrier.BranchBarrier;
import io.gitee.gzcltech.ttm.client.TransContext;
import io.gitee.gzcltech.ttm.client.branch.TccBranchSpec;
import io.gitee.gzcltech.ttm.client.gateway.ClientGateway;
import io.gitee.gzcltech.ttm.client.handler.BranchHandler;
import io.gitee.gzcltech.ttm.client.registry.TtmBranchRegistry;
import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.BranchTransport;
import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.core.model.TccBranchRegistration;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.core.util.CollectionUtils;
import io.gitee.gzcltech.ttm.storage.BarrierStore;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TCC 全局事务（Prepare → Try → Confirm/Cancel）。
 */
public class TccGlobalTransaction {

    private static final Logger log = LoggerFactory.getLogger(TccGlobalTransaction.class);

    private final String gid;
    private final ClientGateway gateway;
    private final TtmBranchRegistry registry;
    private final BranchBarrier barrier;
    private final Gson gson;
    /**
     * Successful Try branches not yet sent to the coordinator; emptied by submit or by abort.
     */
    private final List<TccBranchRegistration> pendingBranches = new ArrayList<>();
    private TransOptions options = TransOptions.DEFAULT;
    private boolean prepared;
    private boolean aborted;
    private final BranchTransport transport;

    public TccGlobalTransaction(String gid, ClientGateway gateway, TtmBranchRegistry registry) {
        // The cast picks the BarrierStore overload; a bare null would be ambiguous with the Gson
        // overload.
        this(gid, gateway, registry, (BarrierStore) null);
    }

    public TccGlobalTransaction(String gid, ClientGateway gateway, TtmBranchRegistry registry, BarrierStore barrierStore) {
        this(gid, gateway, registry, barrierStore, TtmGson.get(), BranchTransport.DIRECT);
    }

    public TccGlobalTransaction(String gid, ClientGateway gateway, TtmBranchRegistry registry, Gson gson) {
        this(gid, gateway, registry, (BarrierStore) null, gson, BranchTransport.DIRECT);
    }

    public TccGlobalTransaction(String gid, ClientGateway gateway, TtmBranchRegistry registry,
                                  BarrierStore barrierStore, Gson gson) {
        this(gid, gateway, registry, barrierStore, gson, BranchTransport.DIRECT);
    }

    public TccGlobalTransaction(String gid, ClientGateway gateway, TtmBranchRegistry registry,
                                  BarrierStore barrierStore, Gson gson, BranchTransport transport) {
        this.gid = gid;
        this.gateway = gateway;
        this.registry = registry;
        // Without a barrier store, Try handlers are called directly with no barrier.
        this.barrier = barrierStore != null ? new BranchBarrier(barrierStore) : null;
        this.gson = gson;
        this.transport = transport != null ? transport : BranchTransport.DIRECT;
    }

    public String gid() {
        return gid;
    }

    public boolean aborted() {
        return aborted;
    }

    public TccGlobalTransaction options(TransOptions options) {
        this.options = options != null ? options : TransOptions.DEFAULT;
        return this;
    }

    public void prepare() {
        gateway.prepare(new TransGlobal(gid, TransType.TCC, TransStatus.PREPARED, options,
                BranchTransport.coordinatingProtocol(transport), "", "", null, null, null, 0L, ""));
        // Set only after the gateway call returns, so a failed prepare leaves the transaction
        // unprepared and a later callBranch prepares again.
        prepared = true;
    }

    public void callBranch(TccBranchSpec spec, Object payload) {
        callBranch(spec.branchId(), spec.tryHandler(), spec.confirmHandler(), spec.cancelHandler(), payload);
    }

    public void callBranch(String branchId, Class<? extends BranchHandler> tryHandler,
                           Class<? extends BranchHandler> confirmHandler,
                           Class<? extends BranchHandler> cancelHandler,
                           Object payload) {
        if (!prepared) {
            // The first branch call prepares the global transaction if the caller has not done so.
            prepare();
        }
        String json = gson.toJson(payload);
        // Timing starts after serialization and covers handler lookup and the Try. For example,
        // 2,500,000 ns elapsed logs as 2 ms, because the division truncates.
        long start = System.nanoTime();
        TransContext ctx = new TransContext(gid, TransType.TCC, branchId, BranchOp.TRY);
        BranchHandler tryHandlerBean = registry.getRequired(tryHandler);
        BranchResult result;
        try {
            result = runTry(ctx, tryHandlerBean, json);
        } catch (RuntimeException ex) {
            // Abort is attempted before rethrowing, so branches already queued are registered and
            // the global is aborted. The original exception, not any abort failure, reaches the
            // caller.
            safeAbortAfterTryFailure();
            throw ex;
        }
        long elapsedMs = (System.nanoTime() - start) / 1_000_000;
        String tryKey = tryHandlerBean.branchKey();
        log.debug("ttm timing tcc-try gid={} branchId={} tryKey={} elapsedMs={}",
                gid, branchId, tryKey, elapsedMs);
        // Any status other than SUCCESS counts as failure and becomes an IllegalStateException
        // after the abort attempt.
        if (result.status() != BranchResult.ResultStatus.SUCCESS) {
            safeAbortAfterTryFailure();
            log.warn("ttm tcc try failed gid={} branchId={} tryKey={} result={}",
                    gid, branchId, tryKey, result.status());
            throw new IllegalStateException("try branch failed: " + tryKey);
        }
        // Confirm and cancel handlers are resolved only after the Try has succeeded, and the same
        // payload JSON is stored with them.
        String confirmKey = registry.getRequired(confirmHandler).branchKey();
        String cancelKey = registry.getRequired(cancelHandler).branchKey();
        pendingBranches.add(new TccBranchRegistration(branchId, confirmKey, cancelKey, json));
    }

    public CoordinatorResult submit() {
        // With no queued branches, the gateway's plain submit by gid is used instead of submitTcc.
        if (CollectionUtils.isEmpty(pendingBranches)) {
            return gateway.submit(gid);
        }
        CoordinatorResult result = gateway.submitTcc(
                new TransGlobal(gid, TransType.TCC, TransStatus.PREPARED, options,
                        BranchTransport.coordinatingProtocol(transport), "", "", null, null, null, 0L, ""),
                List.copyOf(pendingBranches));
        // The queue is cleared only after submitTcc returns. The gateway received a copy, so
        // clearing does not change what was sent.
        pendingBranches.clear();
        return result;
    }

    public CoordinatorResult abort() {
        // Queued branches are registered first so the abort covers them. aborted is set only once
        // the gateway abort returns.
        flushBranchRegistration();
        CoordinatorResult result = gateway.abort(gid);
        aborted = true;
        return result;
    }

    private void flushBranchRegistration() {
        if (CollectionUtils.isNotEmpty(pendingBranches)) {
            gateway.registerTccBranches(gid, List.copyOf(pendingBranches));
            pendingBranches.clear();
        }
    }

    private BranchResult runTry(TransContext ctx, BranchHandler tryHandler, String json) {
        if (barrier == null) {
            return tryHandler.handle(ctx, json);
        }
        // The barrier receives the branch context derived from ctx and wraps the handler call.
        return barrier.call(ctx.toBranchContext(), () -> tryHandler.handle(ctx, json));
    }

    private void safeAbortAfterTryFailure() {
        // There is nothing to abort when no global record was prepared.
        if (!prepared) {
            return;
        }
        try {
            abort();
        } catch (RuntimeException ex) {
            // Abort failures are logged and swallowed so they do not mask the Try failure.
            log.warn("ttm tcc abort after try failure gid={} msg={}", gid, ex.getMessage());
        }
    }
}
