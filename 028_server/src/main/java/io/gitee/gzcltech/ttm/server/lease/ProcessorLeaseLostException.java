/*
 * Signals that the stored owner of a transaction no longer matches the run's expected owner; the
 * message names both owners.
 */
package io.gitee.gzcltech.ttm.server.lease;

/**
 * 处理期间租约丢失：库中 owner 已不是本次执行的持有者（被恢复任务或在线调用接管）。
 */
public class ProcessorLeaseLostException extends RuntimeException {

    public ProcessorLeaseLostException(String gid, String expectedOwner, String actualOwner) {
        super("ttm processor lease lost gid=" + gid + " expected=" + expectedOwner + " actual=" + actualOwner);
    }
}
