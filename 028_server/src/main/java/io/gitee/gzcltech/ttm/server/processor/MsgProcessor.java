/*
 * Moves an MSG transaction forward one step per processOnce call, with the step chosen by global
 * status. ABORTING becomes FAILED, PREPARED runs the queryPrepared check, SUBMITTED runs the
 * ACTION branches in list order, and any other status does nothing. A PREPARED global with no
 * query key, or whose check returns neither FAILURE nor ONGOING, moves to SUBMITTED; its actions
 * then run on a later call. In SUBMITTED, branch results build up in a BranchUpdateBatch that is
 * flushed before the round returns.
 */
package io.gitee.gzcltech.ttm.server.processor;

import io.gitee.gzcltech.ttm.core.message.TransMessage;
import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.TransBranch;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.core.util.StringUtils;
import io.gitee.gzcltech.ttm.server.StoreMapper;
import io.gitee.gzcltech.ttm.server.dispatch.BranchDispatch;
import io.gitee.gzcltech.ttm.storage.Store;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MSG 模式：PREPARED 时回查 queryPrepared 后转 SUBMITTED；SUBMITTED 时依次执行 action 分支，全部成功则 SUCCEED。
 * 本模式没有补偿（compensate）步骤，只有 action 分支执行。
 */
public class MsgProcessor extends AbstractTransProcessor {

    private static final Logger log = LoggerFactory.getLogger(MsgProcessor.class);

    public MsgProcessor(Store store, BranchDispatch dispatcher) {
        super(store, dispatcher);
    }

    public MsgProcessor(Store store, BranchDispatch dispatcher, StoreMapper storeMapper) {
        super(store, dispatcher, storeMapper);
    }

    @Override
    public TransType transTypeEnum() {
        return TransType.MSG;
    }

    @Override
    public void processOnce(TransGlobal global, List<TransBranch> branches) {
        // A timed-out abort fails the global at once without calling any branch.
        if (global.status() == TransStatus.ABORTING) {
            log.warn("ttm msg timeout abort gid={}", global.gid());
            markGlobal(global, TransStatus.FAILED, List.of());
            return;
        }
        if (global.status() == TransStatus.PREPARED) {
            handlePrepared(global, branches);
            return;
        }
        if (global.status() == TransStatus.SUBMITTED) {
            handleSubmitted(global, branches);
        }
    }

    private void handlePrepared(TransGlobal global, List<TransBranch> branches) {
        String queryKey = global.queryPrepared();
        // With no query key there is nothing to check, so the global moves straight to SUBMITTED.
        if (StringUtils.isBlank(queryKey)) {
            markGlobal(global, TransStatus.SUBMITTED, List.of());
            return;
        }
        // The branch id header uses the first ACTION branch, or "00" when there is none.
        String branchId = branches.stream()
                .filter(b -> b.op() == BranchOp.ACTION)
                .map(TransBranch::branchId)
                .findFirst()
                .orElse("00");
        // MSG 的 queryPrepared 不携带 payload，使用 body 为 null 的 TransMessage
        TransMessage msg = new TransMessage(Map.of(
                "ttm-gid", global.gid(),
                "ttm-trans-type", transType(),
                "ttm-branch-id", branchId,
                "ttm-op", BranchOp.MSG.value()
        ), null);
        BranchResult result = dispatcher.queryPrepared(queryKey, msg);
        // A FAILURE follows the same fail-fast choice as handleBranchFailure, but there is no
        // batch to flush here.
        if (result.status() == BranchResult.ResultStatus.FAILURE) {
            log.warn("ttm msg queryPrepared failed gid={} queryKey={}", global.gid(), queryKey);
            if (global.options().resolveFailFastOnBranchFailure()) {
                markGlobal(global, TransStatus.FAILED, List.of());
            } else {
                scheduleRecoveryRetry(global, "query_prepared_failure");
            }
            return;
        }
        if (result.status() == BranchResult.ResultStatus.ONGOING) {
            scheduleRetry(global, result);
            return;
        }
        log.info("ttm msg queryPrepared ok gid={} queryKey={}", global.gid(), queryKey);
        markGlobal(global, TransStatus.SUBMITTED, List.of());
    }

    private void handleSubmitted(TransGlobal global, List<TransBranch> branches) {
        // Each round starts with a fresh batch, so rows from an earlier round are never re-sent.
        BranchUpdateBatch batch = new BranchUpdateBatch();
        for (TransBranch branch : branches) {
            if (branch.op() != BranchOp.ACTION) {
                continue;
            }
            // Branches already SUCCEED return SUCCESS without a call, so a retried round picks up
            // after the finished actions.
            BranchResult result = invokeBranchTracked(global, branch, batch);
            // ONGOING stops the loop, so later actions are not called this round. The retry is
            // scheduled, then the rows recorded so far are written.
            if (result.status() == BranchResult.ResultStatus.ONGOING) {
                scheduleRetry(global, result);
                batch.flush(store, global);
                return;
            }
            if (result.status() == BranchResult.ResultStatus.FAILURE) {
                // handleBranchFailure flushes the batch itself before deciding between fail-fast
                // and retry.
                handleBranchFailure(global, branch, batch, TransStatus.FAILED);
                return;
            }
            // Any other status is flushed and then handled as a failure; handleBranchFailure then
            // finds the batch already empty.
            if (result.status() != BranchResult.ResultStatus.SUCCESS) {
                batch.flush(store, global);
                log.warn("ttm msg action unexpected gid={} branchId={} result={}",
                        global.gid(), branch.branchId(), result.status());
                handleBranchFailure(global, branch, batch, TransStatus.FAILED);
                return;
            }
        }
        // Branch rows are written before the SUCCEED status, so the global never shows success
        // ahead of its branches.
        batch.flush(store, global);
        markGlobal(global, TransStatus.SUCCEED, List.of());
        log.info("ttm msg action phase done gid={}", global.gid());
    }
}
