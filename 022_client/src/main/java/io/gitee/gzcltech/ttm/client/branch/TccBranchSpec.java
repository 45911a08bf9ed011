/*
 * Pairs a TCC branch id with its try, confirm and cancel handler classes, and forwards a typed
 * branch call to TccGlobalTransaction.
 */
package io.gitee.gzcltech.ttm.client.branch;

import io.gitee.gzcltech.ttm.client.handler.BranchHandler;
import io.gitee.gzcltech.ttm.client.tcc.TccGlobalTransaction;

/**
 * TCC 分支声明：类型化调用 + 三处理器映射。
 *
 * <pre>{@code
 * public static final TccBranchSpec DEDUCT =
 *     TccBranchSpec.of(
 *         BankTxBranches.ACCOUNT_DEDUCT_ID,
 *         AccountTccTry.class,
 *         AccountTccConfirm.class,
 *         AccountTccCancel.class);
 * }</pre>
 *
 * @see #call(TccGlobalTransaction, Object)
 */
public record TccBranchSpec(
        String branchId,
        Class<? extends BranchHandler> tryHandler,
        Class<? extends BranchHandler> confirmHandler,
        Class<? extends BranchHandler> cancelHandler) {

    /**
     * Plain factory with no argument checks, so null ids or handler classes pass through to the
     * transaction unchanged.
     */
    public static TccBranchSpec of(
            String branchId,
            Class<? extends BranchHandler> tryHandler,
            Class<? extends BranchHandler> confirmHandler,
            Class<? extends BranchHandler> cancelHandler) {
        return new TccBranchSpec(branchId, tryHandler, confirmHandler, cancelHandler);
    }

    /**
     * 调用本分支（{@code tx.callBranch(spec, request)} 的链式等价）。
     */
    public void call(TccGlobalTransaction tx, Object request) {
        // Passes this spec with the request, so tx decides how the try runs and how its confirm
        // and cancel are registered.
        tx.callBranch(this, request);
    }
}
