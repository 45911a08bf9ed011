package io.gitee.gzcltech.ttm.server.processor;

/**
 * 分支执行汇总结果。
 * 任一步 RETRY → 整轮 RETRY；否则任一步 FAIL → 整轮 FAIL；否则 OK。
 */
enum BranchInvokeResult {
    /** 全部子步骤成功 */
    OK,
    /** 任一子步骤需重试 */
    RETRY,
    /** 任一子步骤失败 */
    FAIL;

    /** 合并两个结果：RETRY 优先于 FAIL，FAIL 优先于 OK。 */
    static BranchInvokeResult merge(BranchInvokeResult left, BranchInvokeResult right) {
        if (left == RETRY || right == RETRY) {
            return RETRY;
        }
        if (left == FAIL || right == FAIL) {
            return FAIL;
        }
        return OK;
    }
}
