/*
 * Pairs a message branch id with the handler classes for the prepared check and for the action,
 * and hands local execution plus submission to MsgTransaction.
 */
package io.gitee.gzcltech.ttm.client.branch;

import io.gitee.gzcltech.ttm.client.handler.BranchHandler;
import io.gitee.gzcltech.ttm.client.msg.MsgTransaction;
import io.gitee.gzcltech.ttm.core.model.BranchResult;

import java.util.function.Supplier;

/**
 * 消息模式分支声明：回查器 + 动作处理器。
 *
 * <pre>{@code
 * public static final MsgBranchSpec ORDER_LOG =
 *     MsgBranchSpec.of(
 *         BankTxBranches.ORDER_LOG_PREPARED_ID,
 *         OrderMsgQueryPrepared.class,
 *         OrderMsgBranchHandler.class);
 * }</pre>
 *
 * @see #doAndSubmit(MsgTransaction, Supplier, Object)
 */
public record MsgBranchSpec(
        String branchId,
        Class<? extends BranchHandler> queryPreparedHandler,
        Class<? extends BranchHandler> actionHandler) {

    /**
     * Plain factory with no argument checks, so null ids or handler classes reach the transaction
     * unchanged.
     */
    public static MsgBranchSpec of(
            String branchId,
            Class<? extends BranchHandler> queryPreparedHandler,
            Class<? extends BranchHandler> actionHandler) {
        return new MsgBranchSpec(branchId, queryPreparedHandler, actionHandler);
    }

    /**
     * 执行本地业务并提交（{@code tx.doAndSubmit(spec, localBusiness, payload)} 的链式等价）。
     */
    public void doAndSubmit(MsgTransaction tx, Supplier<BranchResult> localBusiness, Object payload) {
        // Passes this spec along, so tx decides how the local business and payload are run and
        // submitted; TtmTemplate.msg fails if this never happens inside its callback.
        tx.doAndSubmit(this, localBusiness, payload);
    }
}
