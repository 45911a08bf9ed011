/*
 * Holds per-transaction options where zero or negative numbers mean unset. Each resolve method
 * returns the stored value only when it is positive, and otherwise returns the caller's default. A
 * null fail-fast flag resolves to true.
 */
package io.gitee.gzcltech.ttm.core.model;

import java.util.Map;

/**
 * 全局事务选项（以 JSON 存储）；数值 ≤ 0 表示未设置，由 resolveX 回落到调用方默认值。
 */
public record TransOptions(
        boolean waitResult,
        long timeoutToFail,
        boolean concurrent,
        long retryInterval,
        long requestTimeout,
        Map<String, String> branchHeaders,
        Boolean failFastOnBranchFailure) {

    /**
     * The default waits for the result and does not run steps concurrently. It leaves every
     * number, the branch headers and the fail-fast flag unset.
     */
    public static final TransOptions DEFAULT = new TransOptions(true, 0L, false, 0L, 0L, Map.of(), null);

    /**
     * For example, timeoutToFail 0 with defaultMs 5000 returns 5000, while timeoutToFail 8000
     * returns 8000.
     */
    public long resolveTimeoutToFailMs(long defaultMs) {
        return timeoutToFail > 0 ? timeoutToFail : defaultMs;
    }

    public long resolveRequestTimeoutMs(long defaultMs) {
        return requestTimeout > 0 ? requestTimeout : defaultMs;
    }

    public long resolveRetryIntervalMs(long defaultMs) {
        return retryInterval > 0 ? retryInterval : defaultMs;
    }

    /** 未配置（null）时按业务失败立即终结全局事务。 */
    public boolean resolveFailFastOnBranchFailure() {
        return failFastOnBranchFailure == null || failFastOnBranchFailure;
    }
}
