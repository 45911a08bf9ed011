package io.gitee.gzcltech.ttm.client.branch;

import io.gitee.gzcltech.ttm.client.handler.BranchHandler;
import io.gitee.gzcltech.ttm.client.saga.SagaBuilder;

/**
 * SAGA 分支声明：动作与补偿处理器。
 *
 * <pre>{@code
 * public static final SagaBranchSpec DEDUCT =
 *     SagaBranchSpec.of(
 *         BankTxBranches.ACCOUNT_DEDUCT_ID,
 *         AccountSagaAction.class,
 *         AccountSagaCompensate.class);
 * }</pre>
 *
 * @see #add(SagaBuilder, Object)
 */
public record SagaBranchSpec(
        String branchId,
        Class<? extends BranchHandler> actionHandler,
        Class<? extends BranchHandler> compensateHandler) {

    public static SagaBranchSpec of(
            String branchId,
            Class<? extends BranchHandler> actionHandler,
            Class<? extends BranchHandler> compensateHandler) {
        return new SagaBranchSpec(branchId, actionHandler, compensateHandler);
    }

    /**
     * 注册本 SAGA 步骤（{@code saga.add(spec, payload)} 的链式等价）。
     */
    public SagaBuilder add(SagaBuilder saga, Object payload) {
        return saga.add(this, payload);
    }
}
