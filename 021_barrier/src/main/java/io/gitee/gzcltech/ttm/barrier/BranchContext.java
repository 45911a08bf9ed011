/*
 * Carries the transaction type, gid, branch id and operation that BranchBarrier uses as its
 * barrier keys.
 */
package io.gitee.gzcltech.ttm.barrier;

import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.TransType;

public record BranchContext(
        TransType transType,
        String gid,
        String branchId,
        BranchOp op
) {

    public String transTypeValue() {
        return transType.value();
    }
}
