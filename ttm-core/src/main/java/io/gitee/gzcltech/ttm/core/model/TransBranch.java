package io.gitee.gzcltech.ttm.core.model;

/**
 * 全局事务下的一个分支。
 */
public record TransBranch(String gid, String branchId, BranchOp op, TransStatus status, String branchKey,
                          String payload) {
}
