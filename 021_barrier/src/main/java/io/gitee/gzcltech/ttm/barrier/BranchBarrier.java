/*
 * Runs a branch's business callback only after recording the operation in a barrier store, so that
 * repeated, empty and late calls return success without running it; call decides from which
 * barrier rows were newly inserted.
 */
package io.gitee.gzcltech.ttm.barrier;

import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.storage.BarrierInsertPair;
import io.gitee.gzcltech.ttm.storage.BarrierStore;

import java.util.Map;
import java.util.function.Supplier;

/**
 * 分支屏障检查：对补偿类操作先写入原操作记录，用于处理空回滚、幂等和防悬挂
 */
public class BranchBarrier {
    /**
     * Maps each compensating op to the forward op it undoes; forward ops have no entry, so
     * originOp is null for them.
     */
    private static final Map<BranchOp, BranchOp> ORIGIN_OP = Map.of(
            BranchOp.CANCEL, BranchOp.TRY,
            BranchOp.COMPENSATE, BranchOp.ACTION,
            BranchOp.ROLLBACK, BranchOp.ACTION
    );
    private static final String BARRIER_ID_PER_CALL = "01";

    private final BarrierStore store;

    public BranchBarrier(BarrierStore store) {
        this.store = store;
    }


    public BranchResult call(BranchContext ctx, Supplier<BranchResult> busiCall) {
        String barrierId = BARRIER_ID_PER_CALL;
        BranchOp originOp = ORIGIN_OP.get(ctx.op());
        String reason = ctx.op().value();
        // One store call writes the origin row and the current row, ignoring duplicates, and
        // reports which of them were newly inserted.
        BarrierInsertPair pair = store.insertBarrierPairIgnore(ctx.transTypeValue(), ctx.gid(),
                ctx.branchId(), originOp == null ? null : originOp.value(), ctx.op().value(), barrierId, reason);

        boolean originInserted = pair.originInserted();
        boolean currentInserted = pair.currentInserted();
        // A compensation that itself inserted the origin row means the forward op never ran, so
        // nothing needs undoing.
        if (isNullCompensate(ctx.op()) && originInserted) {
            // 空回滚
            return BranchResult.SUCCESS;
        }
        // The current row already existed: either this is a repeat, or a compensation already
        // wrote this forward op's row.
        if (!currentInserted) {
            // 防悬挂
            return BranchResult.SUCCESS;
        }

        return busiCall.get();
    }

    private static boolean isNullCompensate(BranchOp op) {
        return op == BranchOp.CANCEL || op == BranchOp.COMPENSATE || op == BranchOp.ROLLBACK;
    }

}
