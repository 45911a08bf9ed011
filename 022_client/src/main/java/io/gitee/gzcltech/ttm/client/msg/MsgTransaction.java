/*
 * Runs one reliable-message transaction for a fixed gid in three ordered steps. It registers a
 * prepared MSG global with the coordinator, runs the caller's local business, and then submits so
 * the coordinator can deliver the action branch. A failure before the local work commits triggers
 * an abort, while a failure after it leaves the transaction prepared. When a BarrierStore is
 * given, the local work runs through a barrier. The submitted and localCommitted flags and
 * lastResult record how far doAndSubmit got.
 */
package io.gitee.gzcltech.ttm.client.msg;

import com.google.gson.Gson;

import io.gitee.gzcltech.ttm.barrier.BranchBarrier;
import io.gitee.gzcltech.ttm.client.TransContext;
import io.gitee.gzcltech.ttm.client.branch.MsgBranchSpec;
import io.gitee.gzcltech.ttm.client.gateway.ClientGateway;
import io.gitee.gzcltech.ttm.client.registry.TtmBranchRegistry;
import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.BranchTransport;
import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.storage.BarrierStore;

import java.util.Objects;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 可靠消息：prepare 预占 → 本地事务（有 barrier 时幂等）→ 提交协调器投递；失败 abort。
 */
public class MsgTransaction {

    private static final Logger log = LoggerFactory.getLogger(MsgTransaction.class);

    private final String gid;
    private final ClientGateway gateway;
    private final TtmBranchRegistry registry;
    private final BranchBarrier barrier;
    private final Gson gson;
    /**
     * Replaced through options(), where null falls back to DEFAULT, so it is never null when the
     * prepare global is built.
     */
    private TransOptions options = TransOptions.DEFAULT;
    /**
     * Stays null until a submit returns; lastResult() hides this behind a placeholder.
     */
    private volatile CoordinatorResult lastResult;
    private boolean submitted;
    private boolean localCommitted;
    private final BranchTransport transport;

    public MsgTransaction(String gid, ClientGateway gateway, TtmBranchRegistry registry,
                          BarrierStore barrierStore) {
        this(gid, gateway, registry, barrierStore, TtmGson.get(), BranchTransport.DIRECT);
    }

    public MsgTransaction(String gid, ClientGateway gateway, TtmBranchRegistry registry,
                          BarrierStore barrierStore, Gson gson) {
        this(gid, gateway, registry, barrierStore, gson, BranchTransport.DIRECT);
    }

    public MsgTransaction(String gid, ClientGateway gateway, TtmBranchRegistry registry,
                          BarrierStore barrierStore, Gson gson, BranchTransport transport) {
        this.gid = gid;
        this.gateway = gateway;
        this.registry = registry;
        // Without a BarrierStore the local business runs directly, with no barrier around it.
        this.barrier = barrierStore != null ? new BranchBarrier(barrierStore) : null;
        this.gson = gson;
        // A null transport falls back to DIRECT, the same value the shorter constructors pass.
        this.transport = Objects.requireNonNullElse(transport, BranchTransport.DIRECT);
    }

    public MsgTransaction options(TransOptions options) {
        this.options = Objects.requireNonNullElse(options, TransOptions.DEFAULT);
        return this;
    }

    public boolean submitted() {
        return submitted;
    }

    public boolean localCommitted() {
        return localCommitted;
    }

    public CoordinatorResult lastResult() {
        // Never returns null: before any successful submit it yields a fresh CoordinatorResult for
        // the gid with an empty string.
        return Objects.requireNonNullElse(lastResult, new CoordinatorResult(gid, ""));
    }

    public CoordinatorResult doAndSubmit(MsgBranchSpec spec, Supplier<BranchResult> localBusiness, Object payload) {
        // Both handlers are resolved first, so a missing one fails with IllegalStateException
        // before anything reaches the coordinator; only their branch keys are sent.
        String queryPreparedKey = registry.getRequired(spec.queryPreparedHandler()).branchKey();
        String actionKey = registry.getRequired(spec.actionHandler()).branchKey();
        log.info("ttm msg doAndSubmit start gid={} branchId={} actionKey={}", gid, spec.branchId(), actionKey);

        // The prepared global carries the query-prepared handler's key and the coordinating
        // protocol derived from the transport; the other fields are left empty, null or zero.
        TransGlobal prepareGlobal = new TransGlobal(gid, TransType.MSG, TransStatus.PREPARED, options,
                BranchTransport.coordinatingProtocol(transport), queryPreparedKey,
                "", null, null, null, 0L, "");
        // The payload is serialised to JSON here and sent together with the action key. This call
        // sits outside the try, so if prepare itself fails no abort is sent.
        gateway.prepareMsg(prepareGlobal, spec.branchId(), actionKey, gson.toJson(payload));

        try {
            runLocalBusiness(spec.branchId(), localBusiness);
            // Set before submitting, so that the catch below can tell that a submit failure
            // happened after the local commit.
            localCommitted = true;
            lastResult = gateway.submit(gid);
            submitted = true;
            log.info("ttm msg doAndSubmit ok gid={} branchId={} status={}", gid, spec.branchId(), lastResult.status());
            return lastResult;
        } catch (RuntimeException ex) {
            // Local work that has already committed cannot be undone by an abort, so no abort is
            // sent and the transaction is left prepared.
            if (localCommitted) {
                log.warn("ttm msg submit failed after local commit, left prepared gid={} branchId={} cause={}",
                        gid, spec.branchId(), ex.toString());
                throw ex;
            }
            log.warn("ttm msg doAndSubmit failed, abort gid={} branchId={} cause={}", gid, spec.branchId(), ex.toString());
            // Abort is best effort: its own failure is only logged, and the caller receives the
            // original exception.
            try {
                gateway.abort(gid);
            } catch (RuntimeException abortEx) {
                log.error("ttm msg abort failed gid={}", gid, abortEx);
            }
            throw ex;
        }
    }

    private void runLocalBusiness(String branchId, Supplier<BranchResult> localBusiness) {
        // In both paths any non-SUCCESS result becomes an IllegalStateException, so doAndSubmit
        // treats it as a failure and aborts.
        if (barrier == null) {
            BranchResult r = localBusiness.get();
            if (r.status() != BranchResult.ResultStatus.SUCCESS) {
                log.warn("ttm msg local business failed gid={} result={}", gid, r.status());
                throw new IllegalStateException("local msg business failed");
            }
            return;
        }
        TransContext ctx = new TransContext(gid, TransType.MSG, branchId, BranchOp.MSG);
        // Routes the supplier through the barrier with a branch context built from the gid, the
        // branch id and the MSG op.
        BranchResult r = barrier.call(ctx.toBranchContext(), localBusiness::get);
        if (r.status() != BranchResult.ResultStatus.SUCCESS) {
            log.warn("ttm msg local business failed (barrier) gid={} result={}", gid, r.status());
            throw new IllegalStateException("local msg business failed");
        }
    }
}
