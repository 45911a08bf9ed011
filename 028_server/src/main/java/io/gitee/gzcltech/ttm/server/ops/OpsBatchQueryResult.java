package io.gitee.gzcltech.ttm.server.ops;

import java.util.List;

/**
 * 批量查询结果。
 */
public record OpsBatchQueryResult(List<OpsTransactionView> found, List<String> notFound) {
}
