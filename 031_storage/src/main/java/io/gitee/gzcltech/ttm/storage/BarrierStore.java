/*
 * Writes unique barrier records keyed by transaction type, gid, branch and op, and reports whether
 * each insert was new or a duplicate. The pair helper calls the ignore insert once for the origin
 * op and then once for the current op.
 */
package io.gitee.gzcltech.ttm.storage;

public interface BarrierStore {
    /**
     * 插入唯一屏障记录。
     *
     * @return true 表示本次成功插入；false 表示已存在（重复请求）
     */
    boolean insertBarrier(String transType, String gid, String branchId, String op, String barrierId, String reason);

    /**
     * 以 ignore 语义插入唯一屏障记录。
     *
     * <p>若唯一键已存在则返回 false；该方法用于显式表达“重复写入应被忽略”的语义。
     */
    boolean insertBarrierIgnore(String transType, String gid, String branchId, String op, String barrierId, String reason);

    /**
     * 同时插入 originOp（非空白时）与 currentOp 的屏障记录（ignore 语义）。
     */
    default BarrierInsertPair insertBarrierPairIgnore(
            String transType,
            String gid,
            String branchId,
            String originOp,
            String currentOp,
            String barrierId,
            String reason
    ) {
        // Stays false when originOp is null or blank, because no origin row is attempted then.
        boolean originInserted = false;
        if (originOp != null && !originOp.isBlank()) {
            originInserted = insertBarrierIgnore(transType, gid, branchId, originOp, barrierId, reason);
        }
        // The current op is inserted even when the origin insert returned false.
        boolean currentInserted = insertBarrierIgnore(transType, gid, branchId, currentOp, barrierId, reason);
        return new BarrierInsertPair(originInserted, currentInserted);
    }
}
