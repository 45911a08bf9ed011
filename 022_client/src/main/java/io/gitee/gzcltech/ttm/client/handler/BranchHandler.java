package io.gitee.gzcltech.ttm.client.handler;

import io.gitee.gzcltech.ttm.client.TransContext;
import io.gitee.gzcltech.ttm.core.model.BranchResult;

/**
 * 与 {@code GeneratedTtmBranchRegistry} 一致：每个 handler 唯一 {@link #branchKey()}。
 */
public interface BranchHandler {

    String branchKey();

    BranchResult handle(TransContext ctx, String branchId);
}
