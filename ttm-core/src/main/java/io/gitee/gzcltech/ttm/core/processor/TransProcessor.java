/*
 * Contract for a processor that advances one global transaction a single round, given its
 * branches. transType derives the stored string from the enum.
 */
package io.gitee.gzcltech.ttm.core.processor;

import io.gitee.gzcltech.ttm.core.model.TransBranch;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransType;

import java.util.List;

/**
 * 按事务类型推进一个全局事务一轮。
 */
public interface TransProcessor {

    TransType transTypeEnum();

    void processOnce(TransGlobal global, List<TransBranch> branches);

    default String transType() {
        return transTypeEnum().value();
    }
}
