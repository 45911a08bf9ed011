/*
 * Holds the Lua source that a Redis-backed transaction store runs, with each script executing
 * atomically so that its status and owner checks and the writes that follow cannot interleave with
 * other clients. Each transaction uses a global hash, a branch hash with fields named branchId:op,
 * a cron sorted set scored by next_cron_time, and a success index scored by create_time.
 * MAY_SAVE_NEW registers a transaction in the cron set, and LOCK_ONE later claims a due one and
 * pushes its score to expireAt. The status scripts drop finished transactions from cron, and
 * PURGE_TERMINAL deletes their keys. LOCK_ONE and PURGE_TERMINAL build key names as prefix:gh:gid,
 * so the global keys passed to the other scripts must follow the same pattern.
 */
package io.gitee.gzcltech.ttm.storage.redis;

/**
 * RedisTtmStore 使用的 Lua 脚本集合，统一集中 —— RedisStore Lua scripts in one place.
 * <p>
 * 设计原则：
 * <ul>
 *   <li><b>纯字段级操作</b>：脚本只操作 HASH 字段 / Sorted Set。状态机做 compare-and-set：脚本内原子校验当前 status，
 *       不符合预期则放弃写入并返回 0 —— CAS 在 Lua 内完成。</li>
 *   <li><b>纯扁平数组</b>：脚本返回类型仅 {@code nil} / 平面数组 / 数字。</li>
 * </ul>
 * 分支字段名以 {@code :} 拼成 {@code branchId:op}。
 * <p>
 * 用法：
 * <ul>
 *   <li>{@link #MAY_SAVE_NEW}：保存新事务（仅当键不存在时才写入）</li>
 *   <li>{@link #CHANGE_STATUS}：状态推进（可带 owner CAS、同步更新分支、终态维护索引）</li>
 *   <li>{@link #CHANGE_STATUS_CUSTOM}：状态推进（同步更新 custom_data、终态维护索引）</li>
 *   <li>{@link #TOUCH_CRON}：无条件推进下次巡检时间并写入持有者</li>
 *   <li>{@link #TOUCH_CRON_IF_OWNER}：仅持有者匹配时推进下次巡检时间并写入新持有者</li>
 *   <li>{@link #LOCK_ONE}：扫描 + 加锁合一，返回一条到期事务的字段或 nil</li>
 *   <li>{@link #LOCK_SAVE_BRANCHES}：校验状态与持有者后批量写分支</li>
 *   <li>{@link #PURGE_TERMINAL}：清理超过保留期的终态事务</li>
 * </ul>
 */
final class RedisStoreLua {

    /**
     * The private constructor blocks instantiation, because the class only carries static script
     * strings and one static helper.
     */
    private RedisStoreLua() {}

    /**
     * 拼接分支字段名 {@code branchId:op} —— 分支以 HASH 字段存放（field = branchId:op）。
     */
    static String branchField(String branchId, String op) {
        // Java string concatenation joins the parts directly, so branchId "b1" and op "action"
        // give the field "b1:action", and a null part becomes the text "null". These names are
        // sent as the field halves of the field/value pairs in ARGV, starting at index 11 for
        // MAY_SAVE_NEW and at index 4 for CHANGE_STATUS and LOCK_SAVE_BRANCHES. Repeating the same
        // branchId and op targets the same hash field: a plain HSET overwrites it, while
        // LOCK_SAVE_BRANCHES in mode '-1' keeps the existing value.
        return branchId + ":" + op;
    }

    /**
     * 保存新事务：仅当全局键不存在时写入全局 HASH 与分支字段并注册巡检索引，返回 1；
     * 若已存在则不覆盖、返回 0。KEYS: {@code [globalKey, branchKey, cronKey]}；
     * ARGV: {@code [gid, transType, status, queryPrepared, protocol, options, customData,
     * nextCronTime, owner, createTime, field, value, ...]}（field/value 成对，可为 0 或 N 对）。
     */
    static final String MAY_SAVE_NEW =
            // 已存在则不覆盖 —— may_save_new 语义
            "if redis.call('EXISTS', KEYS[1]) == 1 then\n"
                    + "  return 0\n"
                    + "end\n"
                    // 写入全局 HASH 字段
                    + "redis.call('HSET', KEYS[1],\n"
                    + "  'gid', ARGV[1], 'trans_type', ARGV[2], 'status', ARGV[3],\n"
                    + "  'query_prepared', ARGV[4], 'protocol', ARGV[5], 'options', ARGV[6],\n"
                    + "  'custom_data', ARGV[7], 'next_cron_time', ARGV[8], 'owner', ARGV[9],\n"
                    + "  'create_time', ARGV[10])\n"
                    // 分支：ARGV[11:] 成对 field/value
                    + "local i = 11\n"
                    + "while i <= #ARGV do\n"
                    + "  redis.call('HSET', KEYS[2], ARGV[i], ARGV[i + 1])\n"
                    + "  i = i + 2\n"
                    + "end\n"
                    // 注册巡检时间索引
                    + "redis.call('ZADD', KEYS[3], ARGV[8], ARGV[1])\n"
                    + "return 1\n";

    /**
     * 改变事务状态（compare-and-set）。KEYS: {@code [globalKey, branchKey, cronKey,
     * successIndexKey]}；ARGV: {@code [expectStatus, newStatus, expectOwner,
     * (field, value)*]}。
     * <p>
     * <ul>
     *   <li>脚本内校验 {@code status == expectStatus}，不符合则返回 0（不写任何字段）。</li>
     *   <li>当 {@code expectOwner} 非空时，额外校验 {@code owner == expectOwner}，不符合
     *       同样返回 0。</li>
     *   <li>校验通过后 {@code HSET status=newStatus}，随后逐对写入分支字段。</li>
     *   <li>进入终态（newStatus ∈ {succeed, failed}）即 ZREM 巡检索引中的 gid；succeed 且 create_time 非空时再
     *       ZADD 成功索引（score=create_time）。</li>
     * </ul>
     * 返回值：1 = CAS 成功，0 = 当前状态或持有者与预期不符。
     */
    static final String CHANGE_STATUS =
            // 状态 CAS：当前不符合预期则放弃
            "local current = redis.call('HGET', KEYS[1], 'status')\n"
                    + "if not current or current ~= ARGV[1] then\n"
                    + "  return 0\n"
                    + "end\n"
                    // expectOwner 非空时脚本内原子校验持有者，不符合放弃
                    + "local expectedOwner = ARGV[3]\n"
                    + "if expectedOwner ~= '' then\n"
                    + "  local owner = redis.call('HGET', KEYS[1], 'owner') or ''\n"
                    + "  if owner ~= expectedOwner then\n"
                    + "    return 0\n"
                    + "  end\n"
                    + "end\n"
                    + "redis.call('HSET', KEYS[1], 'status', ARGV[2])\n"
                    // 逐分支更新：成对 field/value
                    + "local i = 4\n"
                    + "while i <= #ARGV do\n"
                    + "  redis.call('HSET', KEYS[2], ARGV[i], ARGV[i + 1])\n"
                    + "  i = i + 2\n"
                    + "end\n"
                    // succeed / failed 进入终态时统一处理：
                    //   1) 从巡检索引 ZREM 该 gid。
                    //   2) 仅 succeed 额外 ZADD 成功索引，score=create_time。
                    + "if ARGV[2] == 'succeed' or ARGV[2] == 'failed' then\n"
                    + "  local gid = redis.call('HGET', KEYS[1], 'gid')\n"
                    + "  redis.call('ZREM', KEYS[3], gid)\n"
                    + "  if ARGV[2] == 'succeed' then\n"
                    + "    local createTime = redis.call('HGET', KEYS[1], 'create_time')\n"
                    + "    if createTime and createTime ~= '' then\n"
                    + "      redis.call('ZADD', KEYS[4], createTime, gid)\n"
                    + "    end\n"
                    + "  end\n"
                    + "end\n"
                    + "return 1\n";

    /**
     * change_status_custom：带 custom_data 全量替换的状态推进 CAS。KEYS:
     * {@code [globalKey, cronKey, successIndexKey]}；ARGV: {@code [expectStatus,
     * newStatus, customData]}。仅当当前状态匹配时原子写 status + custom_data，终态处理同
     * {@link #CHANGE_STATUS}（succeed/failed → ZREM cron，succeed → ZADD 成功索引）；不符合返回 0。
     */
    static final String CHANGE_STATUS_CUSTOM =
            "local current = redis.call('HGET', KEYS[1], 'status')\n"
                    + "if not current or current ~= ARGV[1] then\n"
                    + "  return 0\n"
                    + "end\n"
                    + "redis.call('HSET', KEYS[1], 'status', ARGV[2], 'custom_data', ARGV[3])\n"
                    + "if ARGV[2] == 'succeed' or ARGV[2] == 'failed' then\n"
                    + "  local gid = redis.call('HGET', KEYS[1], 'gid')\n"
                    + "  redis.call('ZREM', KEYS[2], gid)\n"
                    + "  if ARGV[2] == 'succeed' then\n"
                    + "    local createTime = redis.call('HGET', KEYS[1], 'create_time')\n"
                    + "    if createTime and createTime ~= '' then\n"
                    + "      redis.call('ZADD', KEYS[3], createTime, gid)\n"
                    + "    end\n"
                    + "  end\n"
                    + "end\n"
                    + "return 1\n";

    /**
     * 无条件推进下次巡检时间：全局键不存在时返回 0；否则写入 next_cron_time 与 owner，
     * 并更新巡检索引分值，返回 1。
     * KEYS: {@code [globalKey, cronKey]}；ARGV: {@code [gid, nextCronTime, owner]}。
     */
    static final String TOUCH_CRON =
            "if redis.call('EXISTS', KEYS[1]) == 0 then\n"
                    + "  return 0\n"
                    + "end\n"
                    + "redis.call('HSET', KEYS[1], 'next_cron_time', ARGV[2], 'owner', ARGV[3])\n"
                    + "redis.call('ZADD', KEYS[2], ARGV[2], ARGV[1])\n"
                    + "return 1\n";

    /**
     * 仅持有者匹配时推进下次巡检时间：全局键不存在或当前 owner 不等于 expectedOwner 时返回 0；
     * 否则写入 next_cron_time 与 newOwner，并更新巡检索引分值，返回 1。
     * KEYS: {@code [globalKey, cronKey]}；ARGV: {@code [gid, nextCronTime, newOwner, expectedOwner]}。
     */
    static final String TOUCH_CRON_IF_OWNER =
            "if redis.call('EXISTS', KEYS[1]) == 0 then\n"
                    + "  return 0\n"
                    + "end\n"
                    + "local current = redis.call('HGET', KEYS[1], 'owner') or ''\n"
                    + "if current ~= ARGV[4] then\n"
                    + "  return 0\n"
                    + "end\n"
                    + "redis.call('HSET', KEYS[1], 'next_cron_time', ARGV[2], 'owner', ARGV[3])\n"
                    + "redis.call('ZADD', KEYS[2], ARGV[2], ARGV[1])\n"
                    + "return 1\n";

    /**
     * 批量写分支：脚本内原子校验当前 status == expectStatus，且 expectOwner 非空时 owner 匹配后，
     * 才逐对写入分支字段。
     * <p>
     * KEYS: {@code [globalKey, branchKey]}；ARGV: {@code [expectStatus, mode,
     * expectOwner, (field, value)*]}。mode 为 {@code '-1'} 时仅写入不存在的字段，否则无条件覆盖。
     * 返回 1 = 校验通过并已写入，0 = status / owner 不匹配。
     */
    static final String LOCK_SAVE_BRANCHES =
            // 显式 CAS：当前状态不符合预期则放弃，返回 0
            "local current = redis.call('HGET', KEYS[1], 'status')\n"
                    + "if not current or current ~= ARGV[1] then\n"
                    + "  return 0\n"
                    + "end\n"
                    // expectOwner 非空时脚本内原子校验持有者，不符合放弃
                    + "local expectedOwner = ARGV[3]\n"
                    + "if expectedOwner ~= '' then\n"
                    + "  local owner = redis.call('HGET', KEYS[1], 'owner') or ''\n"
                    + "  if owner ~= expectedOwner then\n"
                    + "    return 0\n"
                    + "  end\n"
                    + "end\n"
                    + "local insertIgnore = ARGV[2] == '-1'\n"
                    + "local i = 4\n"
                    + "while i <= #ARGV do\n"
                    + "  local field = ARGV[i]\n"
                    + "  local value = ARGV[i + 1]\n"
                    + "  if insertIgnore then\n"
                    // 只在字段不存在时写入（幂等插入）
                    + "    if redis.call('HEXISTS', KEYS[2], field) == 0 then\n"
                    + "      redis.call('HSET', KEYS[2], field, value)\n"
                    + "    end\n"
                    + "  else\n"
                    // 无条件覆盖
                    + "    redis.call('HSET', KEYS[2], field, value)\n"
                    + "  end\n"
                    + "  i = i + 2\n"
                    + "end\n"
                    + "return 1\n";

    /**
     * 清理超过保留期的终态事务。ARGV: {@code [olderThan, maxBatch, prefix]}，KEYS[1] 为按创建时间
     * 排序的终态索引，KEYS[2] 为另一个需同步移除成员的索引。从 KEYS[1] 取出分值早于 olderThan 的
     * gid（最多 maxBatch 条，默认 500），逐条删除 gh/bh/lock/barrier 键并从两个 ZSet 移除成员，
     * 返回实际清理的 gid 列表。
     */
    static final String PURGE_TERMINAL =
            "local olderThan = tonumber(ARGV[1])\n"
                    + "local limit = tonumber(ARGV[2]) or 500\n"
                    + "local prefix = ARGV[3]\n"
                    + "local max = '(' .. olderThan\n"
                    + "local gids = redis.call('ZRANGEBYSCORE', KEYS[1], '-inf', max, 'LIMIT', 0, limit)\n"
                    + "for _, gid in ipairs(gids) do\n"
                    + "  redis.call('DEL', prefix .. ':gh:' .. gid)\n"
                    + "  redis.call('DEL', prefix .. ':bh:' .. gid)\n"
                    + "  redis.call('DEL', prefix .. ':lock:' .. gid)\n"
                    + "  redis.call('DEL', 'ttm:barrier:' .. gid)\n"
                    + "  redis.call('ZREM', KEYS[1], gid)\n"
                    + "  redis.call('ZREM', KEYS[2], gid)\n"
                    + "end\n"
                    + "return gids\n";

    /**
     * 扫描 + 加锁合一（每次只拿一个）。KEYS: {@code [cronKey]}。<br>
     * ARGV: {@code [now, expireAt, owner, storePrefix, lockTtl, scanLimit]}（lockTtl 默认 30000，scanLimit 默认 32）。<br>
     * 返回 {@code {gid, transType, status, queryPrepared, protocol, options, customData, expireAt, owner}} 或 {@code nil}。<br>
     * 单脚本串起 {@code ZRANGEBYSCORE} → {@code HMGET} 预检 → {@code SET NX PX} 抢锁 →
     * {@code HSET owner/next_cron_time} 与 {@code ZADD} 续期 → {@code HMGET} 回读。<br>
     * 仅当 status 为 submitted / prepared / aborting 且 next_cron_time 早于 now 时才尝试抢锁；
     * 全局键不存在或不满足条件的成员跳过，继续扫下一条。
     */
    static final String LOCK_ONE =
            "local now = tonumber(ARGV[1])\n"
                    + "local expireAt = ARGV[2]\n"
                    + "local owner = ARGV[3]\n"
                    + "local prefix = ARGV[4]\n"
                    + "local lockTtl = tonumber(ARGV[5]) or 30000\n"
                    + "local scanLimit = tonumber(ARGV[6]) or 32\n"
                    + "local gids = redis.call('ZRANGEBYSCORE', KEYS[1], '-inf', now, 'LIMIT', 0, scanLimit)\n"
                    + "for _, gid in ipairs(gids) do\n"
                    + "  local globalKey = prefix .. ':gh:' .. gid\n"
                    + "  -- 单次 HMGET 取出预检字段；key 不存在（ZSet 脏成员）时返回 nil，由下方判空跳过。\n"
                    + "  local meta = redis.call('HMGET', globalKey, 'status', 'next_cron_time')\n"
                    + "  local status = meta[1]\n"
                    + "  local nextCron = tonumber(meta[2] or '0')\n"
                    + "  if status and nextCron < now\n"
                    + "      and (status == 'submitted' or status == 'prepared' or status == 'aborting') then\n"
                    + "    local lockKey = prefix .. ':lock:' .. gid\n"
                    + "    if redis.call('SET', lockKey, owner, 'NX', 'PX', lockTtl) then\n"
                    + "      redis.call('HSET', globalKey, 'owner', owner, 'next_cron_time', expireAt)\n"
                    + "      redis.call('ZADD', KEYS[1], expireAt, gid)\n"
                    + "      -- 单次 HMGET 取返回字段（HSET 仅改 owner/next_cron_time，status 不变）。\n"
                    + "      local f = redis.call('HMGET', globalKey,\n"
                    + "        'trans_type', 'status', 'query_prepared', 'protocol', 'options', 'custom_data')\n"
                    + "      return { gid, f[1], f[2], f[3], f[4], f[5], f[6], expireAt, owner }\n"
                    + "    end\n"
                    + "  end\n"
                    + "end\n"
                    + "return nil\n";
}
