/*
 * Wraps one of three outcomes. The shared constants let handlers return a result without building
 * a new one.
 */
package io.gitee.gzcltech.ttm.core.model;

/**
 * 分支执行结果。
 */
public record BranchResult(ResultStatus status) {

    public static final BranchResult SUCCESS = new BranchResult(ResultStatus.SUCCESS);
    public static final BranchResult ONGOING = new BranchResult(ResultStatus.ONGOING);
    public static final BranchResult FAILURE = new BranchResult(ResultStatus.FAILURE);

    public enum ResultStatus {
        SUCCESS, ONGOING, FAILURE
    }
}
