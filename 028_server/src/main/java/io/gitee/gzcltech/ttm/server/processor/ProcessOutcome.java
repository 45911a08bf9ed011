package io.gitee.gzcltech.ttm.server.processor;

import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;

import java.util.List;

/**
 * 一次处理的结果载体：全局存储记录与对应的分支存储记录。
 */
public record ProcessOutcome(TransGlobalStore global, List<TransBranchStore> branches) {
}
