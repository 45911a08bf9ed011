/*
 * Stores transaction barriers in Redis as one hash per global transaction id, where each
 * branch/op/barrier triple is a field written only if absent. Single inserts call HSETNX directly.
 * Pair inserts run the Lua script through the SHA-caching executor, so both fields and the TTL are
 * applied in one atomic call. Connections come from a pool, which close shuts only when this store
 * created it.
 */
package io.gitee.gzcltech.ttm.storage.redis;

import io.gitee.gzcltech.ttm.storage.BarrierInsertPair;
import io.gitee.gzcltech.ttm.storage.BarrierStore;
import io.lettuce.core.RedisClient;
import io.lettuce.core.ScriptOutputType;

import java.util.List;

public class RedisBarrierStore implements BarrierStore, AutoCloseable {

    /**
     * Seven days (7 × 24 × 3600 seconds) of retention, applied only by the pair insert script.
     */
    private static final int DEFAULT_TTL_SECONDS = 604800;

    private final RedisConnections connections;
    private final String prefix;
    private final boolean ownsConnections;
    private final RedisScriptExecutor scripts = new RedisScriptExecutor();
    private final int barrierTtlSeconds;

    /**
     * Builds its own client and pool and shuts both down on close.
     */
    public RedisBarrierStore(String redisUrl) {
        this(RedisConnections.create(redisUrl, RedisConnections.PoolSettings.defaults(), true), true);
    }

    /**
     * The caller keeps ownership of the client; close shuts the pool built here but not the client.
     */
    public RedisBarrierStore(RedisClient client) {
        this(new RedisConnections(client, RedisConnections.PoolSettings.defaults()), true);
    }

    public RedisBarrierStore(RedisConnections connections) {
        this(connections, false);
    }

    private RedisBarrierStore(RedisConnections connections, boolean ownsConnections) {
        this(connections, ownsConnections, DEFAULT_TTL_SECONDS);
    }

    RedisBarrierStore(RedisConnections connections, boolean ownsConnections, int barrierTtlSeconds) {
        this.connections = connections;
        this.prefix = "ttm:barrier";
        this.ownsConnections = ownsConnections;
        // A negative TTL becomes 0, which makes the script skip EXPIRE.
        this.barrierTtlSeconds = Math.max(0, barrierTtlSeconds);
    }

    @Override
    public boolean insertBarrier(String transType, String gid, String branchId, String op, String barrierId, String reason) {
        // True only when HSETNX created the field, e.g. field "b1:try:01" under key
        // "ttm:barrier:g1"; repeating the same triple returns false. No expiry is set on this
        // path.
        return connections.execute(redis -> Boolean.TRUE.equals(
                redis.hsetnx(barrierKey(gid), field(branchId, op, barrierId), value(transType, reason))));
    }

    @Override
    public boolean insertBarrierIgnore(String transType, String gid, String branchId, String op, String barrierId, String reason) {
        return insertBarrier(transType, gid, branchId, op, barrierId, reason);
    }

    @Override
    public BarrierInsertPair insertBarrierPairIgnore(String transType, String gid, String branchId,
            String originOp, String currentOp, String barrierId, String reason) {
        // A null or blank origin op becomes an empty field name, which the script treats as no
        // origin insert.
        String originField = originOp != null && !originOp.isBlank()
                ? field(branchId, originOp, barrierId) : "";
        String currentField = field(branchId, currentOp, barrierId);
        String val = value(transType, reason);
        return connections.execute(redis -> {
            @SuppressWarnings("unchecked")
            List<Long> result = scripts.eval(redis, "BARRIER_INSERT_PAIR", RedisBarrierLua.INSERT_PAIR_IGNORE,
                    ScriptOutputType.MULTI, new String[]{barrierKey(gid)}, originField, val,
                    currentField, val, String.valueOf(barrierTtlSeconds));
            // A missing or short reply is reported as the current field not inserted.
            if (result == null || result.size() < 2) {
                return BarrierInsertPair.onlyCurrent(false);
            }
            return new BarrierInsertPair(result.get(0) == 1L, result.get(1) == 1L);
        });
    }

    @Override
    public void close() {
        if (ownsConnections) {
            connections.close();
        }
    }

    private String barrierKey(String gid) {
        return prefix + ":" + gid;
    }

    private static String field(String branchId, String op, String barrierId) {
        return branchId + ":" + op + ":" + barrierId;
    }

    private static String value(String transType, String reason) {
        return reason + "|" + transType;
    }
}
