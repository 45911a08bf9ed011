/*
 * Outcome of one Saga execution phase: complete, retry, or abort.
 */
package io.gitee.gzcltech.ttm.server.processor;

/** Saga 执行阶段的结果状态。 */
enum SagaPhaseResult {
    COMPLETE,
    RETRY,
    ABORT
}
