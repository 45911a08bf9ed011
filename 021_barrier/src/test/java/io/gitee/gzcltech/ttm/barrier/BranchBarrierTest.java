/*
 * Unit tests of BranchBarrier backed by an in-memory BarrierStore. The business supplier counts
 * its runs and always returns FAILURE, so a FAILURE result means the business ran, while SUCCESS
 * with an unchanged count means the barrier skipped it. The cases are a repeated try,
 * compensations with no forward op, and a try after cancel, all on gid g1 and branch 01.
 */
package io.gitee.gzcltech.ttm.barrier;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.storage.BarrierStore;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

class BranchBarrierTest {

    /** In-memory store with the unique key (transType, gid, branchId, op, barrierId). */
    static final class MemoryBarrierStore implements BarrierStore {
        private final Set<String> rows = new HashSet<>();

        @Override
        public boolean insertBarrier(String transType, String gid, String branchId, String op, String barrierId,
                String reason) {
            // Both insert methods share one set, so a plain insert also reports a duplicate as
            // false rather than failing.
            return insertBarrierIgnore(transType, gid, branchId, op, barrierId, reason);
        }

        @Override
        public synchronized boolean insertBarrierIgnore(String transType, String gid, String branchId, String op,
                String barrierId, String reason) {
            // Set.add returns false when the joined key is already present, which mirrors an
            // insert ignored by a unique key; reason is not part of the key. synchronized keeps
            // concurrent inserts from racing on the HashSet.
            return rows.add(String.join("|", transType, gid, branchId, op, barrierId));
        }
    }

    private final BranchBarrier barrier = new BranchBarrier(new MemoryBarrierStore());
    private final AtomicInteger runs = new AtomicInteger();
    /**
     * The barrier never returns FAILURE when it skips, so a FAILURE result tells a real run apart
     * from a skip.
     */
    private final Supplier<BranchResult> busi = () -> {
        runs.incrementAndGet();
        return BranchResult.FAILURE;
    };

    private BranchResult call(TransType type, BranchOp op) {
        return barrier.call(new BranchContext(type, "g1", "01", op), busi);
    }

    @Test
    void repeatedBranchRunsOnce() {
        assertEquals(BranchResult.FAILURE, call(TransType.TCC, BranchOp.TRY));
        // A duplicate TRY returns SUCCESS without running the business a second time.
        assertEquals(BranchResult.SUCCESS, call(TransType.TCC, BranchOp.TRY));
        assertEquals(1, runs.get());
        // cancel after a real try runs the business compensation
        assertEquals(BranchResult.FAILURE, call(TransType.TCC, BranchOp.CANCEL));
        assertEquals(2, runs.get());
    }

    @Test
    void compensationWithoutForwardOpIsSkipped() {
        // With no forward op recorded, both the TCC cancel and the SAGA compensation return
        // SUCCESS and the business never runs.
        assertEquals(BranchResult.SUCCESS, call(TransType.TCC, BranchOp.CANCEL));
        assertEquals(BranchResult.SUCCESS, call(TransType.SAGA, BranchOp.COMPENSATE));
        assertEquals(0, runs.get());
    }

    @Test
    void tryAfterCancelIsRefused() {
        call(TransType.TCC, BranchOp.CANCEL);
        // The earlier cancel ran without a try and left a barrier row, so the later TRY is
        // answered with SUCCESS without running, and runs stays 0.
        assertEquals(BranchResult.SUCCESS, call(TransType.TCC, BranchOp.TRY));
        assertEquals(0, runs.get());
    }
}
