package io.gitee.gzcltech.ttm.core.model;

import java.util.List;
import java.util.Map;

/**
 * 全局事务。
 */
public record TransGlobal(
        String gid,
        TransType transType,
        TransStatus status,
        TransOptions options,
        String protocol,
        String queryPrepared,
        String customData,
        List<SagaStep> steps,
        List<String> payloads,
        Map<String, String> extHeaders,
        long nextCronTime,
        String owner) {
}
