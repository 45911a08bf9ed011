/*
 * Describes one saga step as a record with two factories; the two-argument form leaves branchId
 * null so the coordinator assigns it.
 */
package io.gitee.gzcltech.ttm.core.model;

/**
 * Saga 的一步：正向 action 与补偿 compensate 的 handler key；branchId 为空时由协调器生成。
 */
public record SagaStep(String branchId, String actionKey, String compensateKey) {

    public static SagaStep of(String branchId, String actionKey, String compensateKey) {
        return new SagaStep(branchId, actionKey, compensateKey);
    }

    public static SagaStep of(String actionKey, String compensateKey) {
        return new SagaStep(null, actionKey, compensateKey);
    }
}
