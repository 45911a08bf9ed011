/*
 * Runs one pass of a TCC global transaction. A PREPARED record is first switched to ABORTING. The
 * branches are then filtered by the op that matches the status, and runPhase invokes them one at a
 * time, collecting their tracked updates in a single batch. The global is marked SUCCEED or FAILED
 * only when runPhase reports that every branch in the phase succeeded; otherwise it keeps its
 * status and waits for a retry.
 */
package io.gitee.gzcltech.ttm.server.processor;

import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.TransBranch;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.server.StoreMapper;
import io.gitee.gzcltech.ttm.server.dispatch.BranchDispatch;
import io.gitee.gzcltech.ttm.storage.Store;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TCC 模式：SUBMITTED 时依次 confirm，全部成功则 SUCCEED；ABORTING 时逆序 cancel，完成后 FAILED。
 * confirm/cancel 不会失败终结，未成功的分支调度重试。
 * 仍为 PREPARED 时说明客户端在租约/超时内未提交（只会由恢复任务认领到），按超时回滚。
 */
public class TccProcessor extends AbstractTransProcessor {

    private static final Logger log = LoggerFactory.getLogger(TccProcessor.class);

    public TccProcessor(Store store, BranchDispatch dispatcher, StoreMapper storeMapper) {
        super(store, dispatcher, storeMapper);
    }

    @Override
    public TransType transTypeEnum() {
        return TransType.TCC;
    }

    @Override
    public void processOnce(TransGlobal global, List<TransBranch> branches) {
        TransGlobal current = global;
        if (global.status() == TransStatus.PREPARED) {
            log.warn("ttm tcc not submitted in time, abort gid={}", global.gid());
            markGlobal(global, TransStatus.ABORTING, List.of());
            // markGlobal persists ABORTING, but the record in hand still says PREPARED, so a copy
            // carrying the new status is built and the cancel phase runs in this same pass. Every
            // component has to be passed along here, so this call must change whenever TransGlobal
            // gains or loses one.
            current = new TransGlobal(global.gid(), global.transType(), TransStatus.ABORTING, global.options(),
                    global.protocol(), global.queryPrepared(), global.customData(), global.steps(), global.payloads(),
                    global.extHeaders(), global.nextCronTime(), global.owner());
        }
        if (current.status() == TransStatus.SUBMITTED) {
            // For example, with confirms c1, c2 and c3, if c2 answers ONGOING then c1's update is
            // flushed, a retry tagged "ongoing" is scheduled, c3 is not called and the global
            // stays SUBMITTED.
            if (runPhase(current, branches.stream().filter(b -> b.op() == BranchOp.CONFIRM).toList())) {
                markGlobal(current, TransStatus.SUCCEED, List.of());
            }
            return;
        }
        if (current.status() == TransStatus.ABORTING) {
            // reversed() gives the filtered list last-to-first, so cancels undo branches in the
            // opposite of their stored order.
            if (runPhase(current, branches.stream().filter(b -> b.op() == BranchOp.CANCEL).toList().reversed())) {
                markGlobal(current, TransStatus.FAILED, List.of());
            }
        }
    }

    private boolean runPhase(TransGlobal global, List<TransBranch> phase) {
        BranchUpdateBatch batch = new BranchUpdateBatch();
        for (TransBranch branch : phase) {
            BranchResult result = invokeBranchTracked(global, branch, batch);
            if (result.status() != BranchResult.ResultStatus.SUCCESS) {
                // The updates of branches that already succeeded in this pass are written before
                // the retry is scheduled, so they are not lost when the pass stops here.
                batch.flush(store, global);
                scheduleRecoveryRetry(global, result.status() == BranchResult.ResultStatus.ONGOING
                        ? "ongoing" : "branch_failure");
                return false;
            }
        }
        // An empty phase skips the loop, flushes nothing and returns true, so a global with no
        // matching branches is finished at once.
        batch.flush(store, global);
        return true;
    }
}
