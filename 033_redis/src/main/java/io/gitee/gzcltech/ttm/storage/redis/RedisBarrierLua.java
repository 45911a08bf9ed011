/*
 * Holds a Lua script that atomically records up to two barrier fields in one Redis hash and
 * reports which of them were new.
 */
package io.gitee.gzcltech.ttm.storage.redis;

final class RedisBarrierLua {

    /**
     * ARGV is origin field, origin value, current field, current value and TTL seconds; an empty
     * origin field is skipped, and EXPIRE NX sets a TTL only when the key has none yet.
     */
    static final String INSERT_PAIR_IGNORE = """
            local originField = ARGV[1]
            local originInserted = 0
            if originField ~= '' then
              if redis.call('HSETNX', KEYS[1], originField, ARGV[2]) == 1 then
                originInserted = 1
              end
            end
            local currentInserted = 0
            if redis.call('HSETNX', KEYS[1], ARGV[3], ARGV[4]) == 1 then
              currentInserted = 1
            end
            local ttl = tonumber(ARGV[5]) or 0
            if ttl > 0 and redis.call('EXISTS', KEYS[1]) == 1 then
              redis.call('EXPIRE', KEYS[1], ttl, 'NX')
            end
            return {originInserted, currentInserted}
            """;

    private RedisBarrierLua() {}
}
