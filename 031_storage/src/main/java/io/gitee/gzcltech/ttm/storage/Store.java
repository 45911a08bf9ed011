/*
 * Persists global transactions and their branches, covering lookups, status changes, lease-based
 * locking of pending work, cron-time updates and purging of terminal records. The default loaders
 * combine findTransGlobal or lockOneGlobalTrans with findBranches as two separate store calls.
 * Methods ending in IfOwner take an owner and return whether the write was applied.
 */
package io.gitee.gzcltech.ttm.storage;

import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;
import io.gitee.gzcltech.ttm.storage.model.TransWithBranches;

import java.time.Duration;
import java.util.List;
import java.util.Optional;

public interface Store {
    /**
     * 事务管理器启动前/健康检查时可调用，用于快速验证存储层是否可用。
     */
    void ping();

    Optional<TransGlobalStore> findTransGlobal(String gid);

    /**
     * Returns empty when no global row exists, and branches are only queried when one does.
     */
    default Optional<TransWithBranches> loadTransWithBranches(String gid) {
        return findTransGlobal(gid)
                .map(global -> new TransWithBranches(global, findBranches(gid)));
    }

    void maySaveNewTrans(TransGlobalStore global, List<TransBranchStore> branches);

    void changeGlobalStatus(String gid, String status, String queryPrepared, List<TransBranchStore> branches);

    /**
     * 仅当当前持有租约（owner 匹配）时才允许落库更新全局事务状态与分支状态。
     *
     * @return 是否成功落库
     */
    boolean changeGlobalStatusIfOwner(String gid, String status, String queryPrepared, List<TransBranchStore> branches, String owner);

    /**
     * Takes custom data and an owner but no branch list, and returns whether the write was
     * applied.
     */
    boolean changeGlobalStatusAndCustomData(String gid, String status, String customData, String owner);

    /**
     * 并发锁定一个待处理事务。
     *
     * <p>存储层必须保证"同一时间同一 gid 只能被一个 worker 锁定"（至少对外可见效果如此）。
     *
     * @param expireIn 锁过期时间（到期后说明锁定对象应再次可被拉取）
     */
    Optional<TransGlobalStore> lockOneGlobalTrans(Duration expireIn);

    /**
     * Branches are read by the locked global's gid only after the lock call returns, in a separate
     * call from the lock.
     */
    default Optional<TransWithBranches> lockOneGlobalTransWithBranches(Duration expireIn) {
        return lockOneGlobalTrans(expireIn)
                .map(global -> new TransWithBranches(global, findBranches(global.gid())));
    }

    void touchCronTime(String gid, long nextCronTime, String owner);

    /**
     * 仅当当前持有租约（owner 匹配）时才允许推进 next_cron_time。
     *
     * @return 是否成功落库
     */
    boolean touchCronTimeIfOwner(String gid, long nextCronTime, String owner);

    List<TransBranchStore> findBranches(String gid);

    void lockGlobalSaveBranches(String gid, String status, List<TransBranchStore> branches, int cronInterval);

    /**
     * 仅当当前持有租约（owner 匹配）时才允许写入全局事务状态并保存分支。
     *
     * @return 是否成功落库
     */
    boolean lockGlobalSaveBranchesIfOwner(String gid, String status, List<TransBranchStore> branches, int cronInterval, String owner);

    /**
     * 清理已进入终态的历史事务记录。
     *
     * @param expireTimeMsBefore 清理截止时间戳
     * @param limit              单次最多清理多少条事务记录
     * @return 清理结果
     */
    TerminalPurgeResult purgeTerminalTrans(long expireTimeMsBefore, int limit);
}
