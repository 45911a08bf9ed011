/*
 * Holds the gid, transaction type, branch id and operation parsed from request headers, and turns
 * them into a barrier context.
 */
package io.gitee.gzcltech.ttm.client;

import io.gitee.gzcltech.ttm.barrier.BranchContext;
import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.TransType;

/**
 * 分支侧上下文：由报文头解析后填充。
 */
public record TransContext(String gid, TransType transType, String branchId, BranchOp op) {

    /**
     * BranchContext takes the type before the gid, so the argument order differs from this record.
     */
    public BranchContext toBranchContext() {
        return new BranchContext(transType, gid, branchId, op);
    }
}
