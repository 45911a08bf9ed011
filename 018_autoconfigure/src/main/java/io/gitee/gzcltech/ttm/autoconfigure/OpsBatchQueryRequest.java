package io.gitee.gzcltech.ttm.autoconfigure;

import java.util.List;

/** {@code POST .../transactions/query} 请求体。 */
public record OpsBatchQueryRequest(List<String> gids) {
}
