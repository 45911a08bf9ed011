/*
 * Turns an incoming branch call into a TransContext and runs the handler registered under the
 * given key, passing the body as JSON text. If a barrier store was supplied, the handler runs
 * inside BranchBarrier.call with the same context; otherwise it is called directly. Dispatch
 * parses trans type and op from header strings and rejects unknown values, while the prepared
 * check always uses the MSG type and the MSG op.
 */
package io.gitee.gzcltech.ttm.client.dispatch;

import com.google.gson.Gson;

import io.gitee.gzcltech.ttm.barrier.BranchBarrier;
import io.gitee.gzcltech.ttm.client.TransContext;
import io.gitee.gzcltech.ttm.client.registry.TtmBranchRegistry;
import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.storage.BarrierStore;

import java.util.Objects;

/**
 * HTTP 层统一入口：按分支 key 从 {@link TtmBranchRegistry} 取处理器并执行；配置了屏障存储时经屏障调用。
 */
public final class BranchHandlerInvoker {

    private final TtmBranchRegistry registry;
    private final Gson gson;
    private final BranchBarrier barrier;

    public BranchHandlerInvoker(TtmBranchRegistry registry, Gson gson, BarrierStore barrierStore) {
        this.registry = registry;
        this.gson = gson;
        // With no store there is no barrier, and both invoke methods call the handler directly.
        this.barrier = barrierStore != null ? new BranchBarrier(barrierStore) : null;
    }

    /**
     * 执行 HTTP 分支调度。
     *
     * @param branch handler 注册 key
     */
    public BranchResult invokeDispatch(
            String branch, String gid, String transType, String branchId, String op, Object body) {
        // A String body is passed through unchanged as JSON; any other object is serialized, for
        // example a map {a=1} becomes {"a":1}.
        String bodyJson = body instanceof String s ? s : gson.toJson(body);
        // A missing gid or branch id becomes an empty string, while an unrecognized trans type or
        // op throws IllegalArgumentException before any handler lookup.
        var ctx = new TransContext(
                gidOrEmpty(gid),
                parseTransType(transType),
                idOrEmpty(branchId),
                parseOpRequired(op));
        if (barrier == null) {
            return registry.getRequired(branch).handle(ctx, bodyJson);
        }
        // The lookup sits inside the supplier, so it runs only if the barrier invokes it.
        return barrier.call(ctx.toBranchContext(), () -> registry.getRequired(branch).handle(ctx, bodyJson));
    }

    /** MSG prepared 回查 */
    public BranchResult invokeQueryPrepared(String branchKey, String gid, String branchId, Object body) {
        String bodyJson = body instanceof String s ? s : gson.toJson(body);
        // Prepared checks carry no type or op headers, so both are fixed to MSG.
        var ctx = new TransContext(
                gidOrEmpty(gid),
                TransType.MSG,
                idOrEmpty(branchId),
                BranchOp.MSG);
        if (barrier == null) {
            return registry.getRequired(branchKey).handle(ctx, bodyJson);
        }
        return barrier.call(ctx.toBranchContext(), () -> registry.getRequired(branchKey).handle(ctx, bodyJson));
    }

    private static String gidOrEmpty(String gid) {
        return Objects.requireNonNullElse(gid, "");
    }

    private static String idOrEmpty(String branchId) {
        return Objects.requireNonNullElse(branchId, "");
    }

    /**
     * Op is required: a value that cannot be parsed fails the request instead of falling back to a
     * default.
     */
    private static BranchOp parseOpRequired(String op) {
        return BranchOp.parse(op).orElseThrow(() -> new IllegalArgumentException("unknown branch op header: " + op));
    }

    private static TransType parseTransType(String raw) {
        return TransType.parse(raw).orElseThrow(() -> new IllegalArgumentException("unknown trans type header: " + raw));
    }
}
