/*
 * Persists distributed transactions in Redis: each global record is a hash, and its branches are a
 * second hash whose values are branch JSON keyed by RedisStoreLua.branchField. Two sorted sets
 * index the gids, cron by next scan time and term_purge by creation time. Every write touching
 * several keys runs as one Lua script through RedisScriptExecutor, so a hash update and its
 * sorted-set bookkeeping land together; plain reads use HGETALL. All commands go through
 * RedisConnections.execute. A recovery worker claims due work with lockOneGlobalTrans, and the
 * returned owner token then gates the IfOwner updates; purgeTerminalTrans later deletes old
 * succeed transactions.
 */
package io.gitee.gzcltech.ttm.storage.redis;

import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.core.util.CollectionUtils;
import io.gitee.gzcltech.ttm.core.util.MapUtils;
import io.gitee.gzcltech.ttm.core.util.StringUtils;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.TerminalPurgeResult;
import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;
import io.gitee.gzcltech.ttm.storage.model.TransWithBranches;
import io.lettuce.core.KeyScanCursor;
import io.lettuce.core.RedisClient;
import io.lettuce.core.ScanArgs;
import io.lettuce.core.ScanCursor;
import io.lettuce.core.ScriptOutputType;
import io.lettuce.core.api.sync.RedisCommands;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

/**
 * Redis 持久化存储（Lettuce，多键 Lua 脚本原子操作）。
 *
 * <h2>键空间（{prefix} 默认 {@code ttm}）</h2>
 * <ul>
 *   <li>{@code {prefix}:gh:{gid}} — 全局事务 Hash</li>
 *   <li>{@code {prefix}:bh:{gid}} — 分支 Hash，field 由 {@link RedisStoreLua#branchField} 生成</li>
 *   <li>{@code {prefix}:cron} — 扫描 ZSet，score=下次扫描时间，member=gid</li>
 *   <li>{@code {prefix}:term_purge} — 终态清理 ZSet，score=事务创建时间</li>
 *   <li>{@code {prefix}:lock:{gid}} — 恢复器认领锁（SET NX PX）</li>
 *   <li>{@code ttm:barrier:{gid}} — 屏障键（不带 prefix），清理事务时一并删除</li>
 * </ul>
 *
 * <h2>请求流程</h2>
 * <ol>
 *   <li>{@link #lockOneGlobalTrans}：{@code LOCK_ONE} 原子抢占 ZSet 成员</li>
 *   <li>{@link #maySaveNewTrans}：{@code EXISTS gh} 幂等校验后写 Hash + 分支批量 HSET</li>
 *   <li>{@link #changeGlobalStatus}：{@code CHANGE_STATUS} 改全局态 + 分支态；`succeed/failed` 时从 ZSet 移除 gid，
 *   `succeed` 时写入 term_purge</li>
 *   <li>{@link #purgeTerminalTrans}：先按 term_purge 清理，无结果时 `SCAN` {@code gh:*} 兜底</li>
 * </ol>
 */
public class RedisStore implements Store, AutoCloseable {

  /**
   * Pool every command borrows from; close releases it only when ownsConnections is true.
   */
  private final RedisConnections connections;
  /**
   * Runs the Lua bodies below; each call passes a script name together with the full script text.
   */
  private final RedisScriptExecutor scripts = new RedisScriptExecutor();
  /**
   * Leads every key except barrier keys, which always use the literal ttm prefix.
   */
  private final String prefix;
  /**
   * Upper bound on due cron members LOCK_ONE inspects per call; the constructor keeps it at least
   * 1.
   */
  private final int recoveryScanBatch;
  /**
   * True for the URL and RedisClient constructors, which build their own pool; false when the
   * caller supplies RedisConnections and keeps ownership.
   */
  private final boolean ownsConnections;

  /**
   * Builds its own pool from the URL with prefix ttm and a recovery scan batch of 32.
   */
  public RedisStore(String redisUrl) {
    this(RedisConnections.create(redisUrl, RedisConnections.PoolSettings.defaults(), true), "ttm", 32, true);
  }

  public RedisStore(RedisClient client, String prefix) {
    this(client, prefix, 32);
  }

  public RedisStore(RedisClient client, String prefix, int recoveryScanBatch) {
    this(new RedisConnections(client, RedisConnections.PoolSettings.defaults()), prefix, recoveryScanBatch, true);
  }

  /**
   * The caller still owns connections, so close leaves them open.
   */
  public RedisStore(RedisConnections connections, String prefix, int recoveryScanBatch) {
    this(connections, prefix, recoveryScanBatch, false);
  }

  private RedisStore(RedisConnections connections, String prefix, int recoveryScanBatch,
      boolean ownsConnections) {
    this.connections = connections;
    this.prefix = prefix;
    // A batch of 0 or -5 becomes 1, so LOCK_ONE always looks at at least one due member.
    this.recoveryScanBatch = Math.max(1, recoveryScanBatch);
    this.ownsConnections = ownsConnections;
  }

  /**
   * Sends PING through the pool to check that Redis answers; the reply is discarded.
   */
  public void ping() {
    connections.execute(redis -> redis.ping());
  }

  /**
   * HGETALL returns an empty map for an absent key, which is how a missing gid is detected.
   */
  public Optional<TransGlobalStore> findTransGlobal(String gid) {
    return connections.execute(redis -> {
      Map<String, String> hash = redis.hgetall(globalHashKey(gid));
      if (MapUtils.isEmpty(hash)) {
        return Optional.empty();
      }
      return Optional.of(fromGlobalHash(hash));
    });
  }

  /**
   * ARGV 1 to 10 carry the global fields in the order of globalArgs, and branch field/JSON pairs
   * follow from ARGV 11. If the global hash already exists the script returns 0 and writes
   * nothing, so the first save of a gid wins, branches included. Otherwise it writes the hash, the
   * branches and a cron member scored by next_cron_time. create_time comes from this process's
   * clock at the call.
   */
  public void maySaveNewTrans(TransGlobalStore global, List<TransBranchStore> branches) {
    connections.execute(redis -> {
      List<String> args = new ArrayList<>(globalArgs(global, System.currentTimeMillis()));
      appendBranchArgs(args, branches);
      // Keys come from keys(gid) in the order global hash, branch hash, cron set, matching
      // KEYS[1..3] in the script.
      Long ok = scripts.eval(redis, "MAY_SAVE_NEW",
          "if redis.call('EXISTS', KEYS[1]) == 1 then\n  return 0\nend\nredis.call('HSET', KEYS[1],\n  'gid', ARGV[1], 'trans_type', ARGV[2], 'status', ARGV[3],\n  'query_prepared', ARGV[4], 'protocol', ARGV[5], 'options', ARGV[6],\n  'custom_data', ARGV[7], 'next_cron_time', ARGV[8], 'owner', ARGV[9],\n  'create_time', ARGV[10])\nlocal i = 11\nwhile i <= #ARGV do\n  redis.call('HSET', KEYS[2], ARGV[i], ARGV[i + 1])\n  i = i + 2\nend\nredis.call('ZADD', KEYS[3], ARGV[8], ARGV[1])\nreturn 1\n",
          ScriptOutputType.INTEGER,
          keys(global.gid()),
          args.toArray(String[]::new));
      if (ok == null || ok == 0L) {
        // 重复提交：静默忽略
      }
      return null;
    });
  }

  /**
   * Passes a null owner, which skips the owner check, and turns a false result into an exception.
   */
  public void changeGlobalStatus(String gid, String newStatus, String oldStatus,
      List<TransBranchStore> branches) {
    if (!changeGlobalStatusIfOwner(gid, newStatus, oldStatus, branches, null)) {
      throw new IllegalStateException("global trans not found or status mismatch: " + gid);
    }
  }

  /**
   * ARGV is old status, new status, expected owner, then branch pairs from ARGV 4. The script
   * returns 0 if the stored status differs from the old one, or if a non-empty owner differs from
   * the stored owner. Otherwise it sets the status and overwrites each given branch field. A
   * succeed or failed status removes the gid from cron; succeed also adds it to term_purge scored
   * by create_time. Example: submitted to succeed with create_time 1000 drops the cron member and
   * adds a term_purge member with score 1000.
   */
  public boolean changeGlobalStatusIfOwner(String gid, String newStatus, String oldStatus,
      List<TransBranchStore> branches, String expectedOwner) {
    return connections.execute(redis -> {
      List<String> args = new ArrayList<>();
      args.add(oldStatus);
      args.add(newStatus);
      // An empty string here tells the script to skip the owner comparison.
      args.add(StringUtils.defaultString(expectedOwner));
      appendBranchArgs(args, branches);
      Long ok = scripts.eval(redis, "CHANGE_STATUS",
          "local current = redis.call('HGET', KEYS[1], 'status')\nif not current or current ~= ARGV[1] then\n  return 0\nend\nlocal expectedOwner = ARGV[3]\nif expectedOwner ~= '' then\n  local owner = redis.call('HGET', KEYS[1], 'owner') or ''\n  if owner ~= expectedOwner then\n    return 0\n  end\nend\nredis.call('HSET', KEYS[1], 'status', ARGV[2])\nlocal i = 4\nwhile i <= #ARGV do\n  redis.call('HSET', KEYS[2], ARGV[i], ARGV[i + 1])\n  i = i + 2\nend\nif ARGV[2] == 'succeed' or ARGV[2] == 'failed' then\n  local gid = redis.call('HGET', KEYS[1], 'gid')\n  redis.call('ZREM', KEYS[3], gid)\n  if ARGV[2] == 'succeed' then\n    local createTime = redis.call('HGET', KEYS[1], 'create_time')\n    if createTime and createTime ~= '' then\n      redis.call('ZADD', KEYS[4], createTime, gid)\n    end\n  end\nend\nreturn 1\n",
          ScriptOutputType.INTEGER, changeStatusKeys(gid),
          args.toArray(String[]::new));
      return ok != null && ok > 0L;
    });
  }

  /**
   * Same status compare-and-set and terminal bookkeeping as changeGlobalStatusIfOwner, but it
   * writes custom_data instead of branches and never checks the owner; KEYS are global hash, cron,
   * term_purge.
   */
  public boolean changeGlobalStatusAndCustomData(String gid, String newStatus, String oldStatus,
      String customData) {
    return connections.execute(redis -> {
      Long ok = scripts.eval(redis, "CHANGE_STATUS_CUSTOM",
          "local current = redis.call('HGET', KEYS[1], 'status')\nif not current or current ~= ARGV[1] then\n  return 0\nend\nredis.call('HSET', KEYS[1], 'status', ARGV[2], 'custom_data', ARGV[3])\nif ARGV[2] == 'succeed' or ARGV[2] == 'failed' then\n  local gid = redis.call('HGET', KEYS[1], 'gid')\n  redis.call('ZREM', KEYS[2], gid)\n  if ARGV[2] == 'succeed' then\n    local createTime = redis.call('HGET', KEYS[1], 'create_time')\n    if createTime and createTime ~= '' then\n      redis.call('ZADD', KEYS[3], createTime, gid)\n    end\n  end\nend\nreturn 1\n",
          ScriptOutputType.INTEGER,
          new String[] {globalHashKey(gid), cronKey(), termPurgeKey()},
          oldStatus, newStatus, StringUtils.defaultString(customData));
      return ok != null && ok > 0L;
    });
  }

  /**
   * The script reads cron members scored at or below now, up to recoveryScanBatch of them. It
   * skips a gid whose hash is missing, whose next_cron_time is not below now, or whose status is
   * not submitted, prepared or aborting. Otherwise it takes the lock key with SET NX PX; if
   * another holder has it, the loop moves on to the next gid. The first gid it locks gets owner
   * and next_cron_time set to expireAt, is rescored in cron to expireAt, and comes back as nine
   * fields. Example: now 1,000,000 and 30 s gives expireAt 1,030,000, with a lock living 30000 ms.
   */
  public Optional<TransGlobalStore> lockOneGlobalTrans(Duration expireIn) {
    long now = System.currentTimeMillis();
    long expireAt = now + expireIn.toMillis();
    // A fresh random owner per claim lets later IfOwner calls tell this claim apart from any
    // other.
    String owner = UUID.randomUUID().toString();
    // Redis rejects a PX of 0, so a zero or negative duration still sets a lock of at least 1 ms.
    long lockTtlMs = Math.max(1L, expireIn.toMillis());
    List<String> locked = connections.execute(redis -> scripts.eval(redis, "LOCK_ONE",
        "local now = tonumber(ARGV[1])\nlocal expireAt = ARGV[2]\nlocal owner = ARGV[3]\nlocal prefix = ARGV[4]\nlocal lockTtl = tonumber(ARGV[5]) or 30000\nlocal scanLimit = tonumber(ARGV[6]) or 32\nlocal gids = redis.call('ZRANGEBYSCORE', KEYS[1], '-inf', now, 'LIMIT', 0, scanLimit)\nfor _, gid in ipairs(gids) do\n  local globalKey = prefix .. ':gh:' .. gid\n  -- \u5355\u6b21 HMGET \u53d6\u51fa\u9884\u68c0\u5b57\u6bb5\uff1bkey \u4e0d\u5b58\u5728\uff08ZSet \u810f\u6210\u5458\uff09\u65f6\u8fd4\u56de nil\uff0c\u7531\u4e0b\u65b9\u5224\u7a7a\u8df3\u8fc7\u3002\n  local meta = redis.call('HMGET', globalKey, 'status', 'next_cron_time')\n  local status = meta[1]\n  local nextCron = tonumber(meta[2] or '0')\n  if status and nextCron < now\n      and (status == 'submitted' or status == 'prepared' or status == 'aborting') then\n    local lockKey = prefix .. ':lock:' .. gid\n    if redis.call('SET', lockKey, owner, 'NX', 'PX', lockTtl) then\n      redis.call('HSET', globalKey, 'owner', owner, 'next_cron_time', expireAt)\n      redis.call('ZADD', KEYS[1], expireAt, gid)\n      -- \u5355\u6b21 HMGET \u53d6\u8fd4\u56de\u5b57\u6bb5\uff08HSET \u4ec5\u6539 owner/next_cron_time\uff0cstatus \u4e0d\u53d8\uff09\u3002\n      local f = redis.call('HMGET', globalKey,\n        'trans_type', 'status', 'query_prepared', 'protocol', 'options', 'custom_data')\n      return { gid, f[1], f[2], f[3], f[4], f[5], f[6], expireAt, owner }\n    end\n  end\nend\nreturn nil\n",
        ScriptOutputType.MULTI,
        new String[] {cronKey()},
        String.valueOf(now), String.valueOf(expireAt), owner, prefix,
        String.valueOf(lockTtlMs), String.valueOf(recoveryScanBatch)));
    // The script returns nil when no gid could be claimed; a missing or blank gid is also treated
    // as no claim.
    if (CollectionUtils.isEmpty(locked) || StringUtils.isBlank(locked.getFirst())) {
      return Optional.empty();
    }
    return Optional.of(fromLockFields(locked));
  }

  /**
   * Field positions follow the script's return list: gid, trans_type, status, query_prepared,
   * protocol, options, custom_data, expireAt, owner. Absent hash fields become empty strings, and
   * position 7 is parsed as the expiry time.
   */
  private static TransGlobalStore fromLockFields(List<String> fields) {
    return new TransGlobalStore(
        fields.get(0),
        nullToEmpty(fields.get(1)),
        nullToEmpty(fields.get(2)),
        nullToEmpty(fields.get(3)),
        nullToEmpty(fields.get(4)),
        nullToEmpty(fields.get(5)),
        nullToEmpty(fields.get(6)),
        Long.parseLong(fields.get(7)),
        nullToEmpty(fields.get(8)));
  }

  private static String nullToEmpty(String value) {
    return Objects.requireNonNullElse(value, "");
  }

  /**
   * Sets next_cron_time and owner with no owner check and reschedules the cron member; it throws
   * when the global hash is gone. A null owner is stored as an empty string.
   */
  public void touchCronTime(String gid, long nextCronTime, String owner) {
    connections.execute(redis -> {
      Long ok = scripts.eval(redis, "TOUCH_CRON",
          "if redis.call('EXISTS', KEYS[1]) == 0 then\n  return 0\nend\nredis.call('HSET', KEYS[1], 'next_cron_time', ARGV[2], 'owner', ARGV[3])\nredis.call('ZADD', KEYS[2], ARGV[2], ARGV[1])\nreturn 1\n",
          ScriptOutputType.INTEGER, new String[] {globalHashKey(gid), cronKey()}, gid,
          String.valueOf(nextCronTime), StringUtils.defaultString(owner));
      if (ok == null || ok == 0L) {
        throw new IllegalStateException("global trans not found: " + gid);
      }
      return null;
    });
  }

  /**
   * ARGV 4 is compared with the stored owner, which counts as empty when absent. ARGV 3 is the
   * same value, so a successful call keeps the owner and only moves next_cron_time and the cron
   * score. Returns false when the hash is missing or the owner differs.
   */
  public boolean touchCronTimeIfOwner(String gid, long nextCronTime, String expectedOwner) {
    String owner = StringUtils.defaultString(expectedOwner);
    return connections.execute(redis -> {
      Long ok = scripts.eval(redis, "TOUCH_CRON_IF_OWNER",
          "if redis.call('EXISTS', KEYS[1]) == 0 then\n  return 0\nend\nlocal current = redis.call('HGET', KEYS[1], 'owner') or ''\nif current ~= ARGV[4] then\n  return 0\nend\nredis.call('HSET', KEYS[1], 'next_cron_time', ARGV[2], 'owner', ARGV[3])\nredis.call('ZADD', KEYS[2], ARGV[2], ARGV[1])\nreturn 1\n",
          ScriptOutputType.INTEGER, new String[] {globalHashKey(gid), cronKey()}, gid,
          String.valueOf(nextCronTime), owner, owner);
      return ok != null && ok > 0L;
    });
  }

  /**
   * Returns an empty list when the gid has no branch hash.
   */
  public List<TransBranchStore> findBranches(String gid) {
    return connections.execute(redis -> parseBranchHash(redis.hgetall(branchHashKey(gid))));
  }

  /**
   * Branches are read only after the global hash is found; an unknown gid yields empty without
   * touching the branch key.
   */
  public Optional<TransWithBranches> loadTransWithBranches(String gid) {
    return connections.execute(redis -> {
      Map<String, String> globalHash = redis.hgetall(globalHashKey(gid));
      if (MapUtils.isEmpty(globalHash)) {
        return Optional.empty();
      }
      List<TransBranchStore> branches = parseBranchHash(redis.hgetall(branchHashKey(gid)));
      return Optional.of(new TransWithBranches(fromGlobalHash(globalHash), branches));
    });
  }

  /**
   * Each hash value is branch JSON. Hash field order is not defined, so the list is sorted by
   * branchId and then op to give callers a stable order.
   */
  private static List<TransBranchStore> parseBranchHash(Map<String, String> hash) {
    if (MapUtils.isEmpty(hash)) {
      return List.of();
    }
    List<TransBranchStore> result = new ArrayList<>();
    for (String json : hash.values()) {
      result.add(TtmGson.get().fromJson(json, TransBranchStore.class));
    }
    result.sort(
        Comparator.comparing(TransBranchStore::branchId)
            .thenComparing(TransBranchStore::op));
    return result;
  }

  /**
   * Passes a null owner, so only the status is checked, and throws when the check fails.
   */
  public void lockGlobalSaveBranches(String gid, String status, List<TransBranchStore> branches,
      int branchStart) {
    if (!lockGlobalSaveBranchesIfOwner(gid, status, branches, branchStart, null)) {
      throw new IllegalStateException("global trans not found or status mismatch: " + gid);
    }
  }

  /**
   * Checks that the global status equals status, and the owner when one is given, then writes
   * branches without changing the global record. ARGV is status, branchStart, owner, then branch
   * pairs from ARGV 4. A branchStart of -1 makes the script insert only fields not already
   * present; any other value overwrites every given field.
   */
  public boolean lockGlobalSaveBranchesIfOwner(String gid, String status,
      List<TransBranchStore> branches, int branchStart,
      String expectedOwner) {
    // With no branches there is nothing to write, so the same status and owner checks run on a
    // plain read instead of a script; a null expectedOwner skips the owner filter.
    if (CollectionUtils.isEmpty(branches)) {
      return findTransGlobal(gid).filter(g -> status.equals(g.status()))
          .filter(g -> expectedOwner == null || StringUtils.equals(expectedOwner, g.owner()))
          .isPresent();
    }
    return connections.execute(redis -> {
      List<String> args = new ArrayList<>();
      args.add(status);
      args.add(String.valueOf(branchStart));
      args.add(StringUtils.defaultString(expectedOwner));
      appendBranchArgs(args, branches);
      Long ok = scripts.eval(redis, "LOCK_SAVE_BRANCHES",
          "local current = redis.call('HGET', KEYS[1], 'status')\nif not current or current ~= ARGV[1] then\n  return 0\nend\nlocal expectedOwner = ARGV[3]\nif expectedOwner ~= '' then\n  local owner = redis.call('HGET', KEYS[1], 'owner') or ''\n  if owner ~= expectedOwner then\n    return 0\n  end\nend\nlocal insertIgnore = ARGV[2] == '-1'\nlocal i = 4\nwhile i <= #ARGV do\n  local field = ARGV[i]\n  local value = ARGV[i + 1]\n  if insertIgnore then\n    if redis.call('HEXISTS', KEYS[2], field) == 0 then\n      redis.call('HSET', KEYS[2], field, value)\n    end\n  else\n    redis.call('HSET', KEYS[2], field, value)\n  end\n  i = i + 2\nend\nreturn 1\n",
          ScriptOutputType.INTEGER,
          new String[] {globalHashKey(gid), branchHashKey(gid)}, args.toArray(String[]::new));
      return ok != null && ok > 0L;
    });
  }

  /**
   * A batchSize of 0 or less still purges up to one transaction.
   */
  public TerminalPurgeResult purgeTerminalTrans(long olderThanEpochMs, int batchSize) {
    int limit = Math.max(1, batchSize);
    return connections.execute(redis -> {
      // `term_purge` 仅在状态变更为 succeed 时写入；未经该路径进入 succeed 的事务不在 ZSet 中，
      // ZSet 无结果时走 SCAN 全量 gh:* 兜底。
      List<String> fromZset = purgeFromTerminalZset(redis, olderThanEpochMs, limit);
      if (!fromZset.isEmpty()) {
        return new TerminalPurgeResult(fromZset.size(), List.copyOf(fromZset));
      }
      return purgeTerminalTransScanFallback(redis, olderThanEpochMs, limit);
    });
  }

  private List<String> purgeFromTerminalZset(RedisCommands<String, String> redis,
      long olderThanEpochMs, int limit) {
    // The '(' prefix makes the bound exclusive, so only members scored strictly below
    // olderThanEpochMs are removed. Example: with 5000, scores 4999 and 5000 give only the first.
    // Each gid loses its global, branch, lock and barrier keys and its term_purge and cron members
    // in one script.
    List<String> gids = scripts.eval(redis, "PURGE_TERMINAL",
        "local olderThan = tonumber(ARGV[1])\nlocal limit = tonumber(ARGV[2]) or 500\nlocal prefix = ARGV[3]\nlocal max = '(' .. olderThan\nlocal gids = redis.call('ZRANGEBYSCORE', KEYS[1], '-inf', max, 'LIMIT', 0, limit)\nfor _, gid in ipairs(gids) do\n  redis.call('DEL', prefix .. ':gh:' .. gid)\n  redis.call('DEL', prefix .. ':bh:' .. gid)\n  redis.call('DEL', prefix .. ':lock:' .. gid)\n  redis.call('DEL', 'ttm:barrier:' .. gid)\n  redis.call('ZREM', KEYS[1], gid)\n  redis.call('ZREM', KEYS[2], gid)\nend\nreturn gids\n",
        ScriptOutputType.MULTI,
        new String[] {termPurgeKey(), cronKey()},
        String.valueOf(olderThanEpochMs), String.valueOf(limit), prefix);
    // An empty script result is normalised to an immutable empty list, so the caller's isEmpty
    // test selects the scan path.
    if (CollectionUtils.isEmpty(gids)) {
      return List.of();
    }
    return List.copyOf(gids);
  }

  /**
   * Walks global hash keys with SCAN and a count hint of 128, keeping succeed records created
   * before olderThanEpochMs. It stops when the cursor finishes or limit gids are collected, then
   * deletes them with ordinary commands outside a script.
   */
  private TerminalPurgeResult purgeTerminalTransScanFallback(RedisCommands<String, String> redis,
      long olderThanEpochMs, int limit) {
    List<String> toDelete = new ArrayList<>(limit);
    ScanCursor cursor = ScanCursor.INITIAL;
    ScanArgs scanArgs = ScanArgs.Builder.matches(globalHashPattern()).limit(128);
    do {
      KeyScanCursor<String> scan = redis.scan(cursor, scanArgs);
      for (String globalKey : scan.getKeys()) {
        // Once limit is reached, the rest of this SCAN page is left unexamined.
        if (toDelete.size() >= limit) {
          break;
        }
        String gid = gidFromGlobalKey(globalKey);
        // Skips any matched key that does not begin with the literal prefix, so the substring
        // below cannot misparse.
        if (gid == null) {
          continue;
        }
        Map<String, String> hash = redis.hgetall(globalKey);
        if (MapUtils.isEmpty(hash)) {
          continue;
        }
        String status = hash.get("status");
        if (!"succeed".equals(status)) {
          continue;
        }
        // A blank create_time maps to Long.MAX_VALUE, so such a record never passes the age test.
        long createTime = terminalPurgeTime(hash);
        if (createTime >= olderThanEpochMs) {
          continue;
        }
        toDelete.add(gid);
      }
      // KeyScanCursor is itself a ScanCursor, so the next SCAN continues where this page ended.
      cursor = scan;
    } while (!cursor.isFinished() && toDelete.size() < limit);
    if (CollectionUtils.isEmpty(toDelete)) {
      return TerminalPurgeResult.empty();
    }
    for (String gid : toDelete) {
      // One DEL removes all four per-gid keys, including the barrier key that does not use the
      // prefix.
      redis.del(globalHashKey(gid), branchHashKey(gid), lockKey(gid), barrierKey(gid));
      redis.zrem(cronKey(), gid);
      redis.zrem(termPurgeKey(), gid);
    }
    return new TerminalPurgeResult(toDelete.size(), List.copyOf(toDelete));
  }

  private long terminalPurgeTime(Map<String, String> hash) {
    String time = hash.get("create_time");
    if (StringUtils.isBlank(time)) {
      return Long.MAX_VALUE;
    }
    return Long.parseLong(time);
  }

  private String globalHashPattern() {
    return prefix + ":gh:*";
  }

  /**
   * Example: with prefix ttm, ttm:gh:abc yields abc, while a key outside that prefix yields null.
   */
  private String gidFromGlobalKey(String globalKey) {
    String prefixKey = prefix + ":gh:";
    if (!globalKey.startsWith(prefixKey)) {
      return null;
    }
    return globalKey.substring(prefixKey.length());
  }

  private String lockKey(String gid) {
    return prefix + ":lock:" + gid;
  }

  private String barrierKey(String gid) {
    return "ttm:barrier:" + gid;
  }

  @Override
  public void close() {
    if (ownsConnections) {
      connections.close();
    }
  }

  /**
   * Order must match KEYS[1..3] in MAY_SAVE_NEW.
   */
  private String[] keys(String gid) {
    return new String[] {globalHashKey(gid), branchHashKey(gid), cronKey()};
  }

  /**
   * Order must match KEYS[1..4] in CHANGE_STATUS: global hash, branch hash, cron, term_purge.
   */
  private String[] changeStatusKeys(String gid) {
    return new String[] {globalHashKey(gid), branchHashKey(gid), cronKey(), termPurgeKey()};
  }

  private String termPurgeKey() {
    return prefix + ":term_purge";
  }

  /**
   * Order must match ARGV 1 to 10 in MAY_SAVE_NEW. Only owner is defaulted; List.of throws on
   * null, so every other field must be non-null.
   */
  private List<String> globalArgs(TransGlobalStore global, long createTimeMs) {
    return List.of(
        global.gid(),
        global.transType(),
        global.status(),
        global.queryPrepared(),
        global.protocol(),
        global.options(),
        global.customData(),
        String.valueOf(global.nextCronTime()),
        StringUtils.defaultString(global.owner()),
        String.valueOf(createTimeMs));
  }

  /**
   * Appends field/JSON pairs that the scripts consume two at a time from their first branch index.
   * A null list adds nothing.
   */
  private void appendBranchArgs(List<String> args, List<TransBranchStore> branches) {
    if (branches == null) {
      return;
    }
    for (TransBranchStore branch : branches) {
      args.add(RedisStoreLua.branchField(branch.branchId(), branch.op()));
      args.add(TtmGson.get().toJson(branch));
    }
  }

  private String globalHashKey(String gid) {
    return prefix + ":gh:" + gid;
  }

  private String branchHashKey(String gid) {
    return prefix + ":bh:" + gid;
  }

  private String cronKey() {
    return prefix + ":cron";
  }

  /**
   * Absent fields stay null, next_cron_time defaults to 0, and a non-numeric next_cron_time makes
   * parseLong throw.
   */
  private static TransGlobalStore fromGlobalHash(Map<String, String> hash) {
    return new TransGlobalStore(
        hash.get("gid"),
        hash.get("trans_type"),
        hash.get("status"),
        hash.get("query_prepared"),
        hash.get("protocol"),
        hash.get("options"),
        hash.get("custom_data"),
        Long.parseLong(hash.getOrDefault("next_cron_time", "0")),
        hash.get("owner"));
  }

}
