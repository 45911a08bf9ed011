/*
 * Persists distributed-transaction state in ttm_trans_global, one row per gid, and its child rows
 * in ttm_trans_branch, and purges finished rows together with their ttm_barrier rows. Status
 * changes are compare-and-set updates, optionally guarded by the owner column, so a caller that
 * lost the race gets false instead of overwriting. Pollers claim one due row at a time by writing
 * a fresh UUID into owner and pushing next_cron_time forward. The claim uses one of three
 * strategies, chosen by dialect and the skipLocked flag. Multi-statement work runs inside the
 * TransactionTemplate so that it commits or rolls back as a unit.
 */
package io.gitee.gzcltech.ttm.storage.jdbc;

import io.gitee.gzcltech.ttm.core.util.CollectionUtils;
import io.gitee.gzcltech.ttm.core.util.StringUtils;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.TerminalPurgeResult;
import io.gitee.gzcltech.ttm.storage.model.TransBranchStore;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;
import io.gitee.gzcltech.ttm.storage.model.TransWithBranches;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * JDBC 存储实现（MySQL / PostgreSQL / H2）。
 *
 */
public class JdbcStore implements Store {

    private final JdbcTemplate jdbc;
    /**
     * Wraps the same DataSource as jdbc, so JdbcTemplate calls made inside tx callbacks join the
     * open transaction.
     */
    private final TransactionTemplate tx;
    private final SqlDialect dialect;
    /**
     * When true, row selection adds FOR UPDATE SKIP LOCKED; H2 ignores it because
     * lockOneGlobalTrans and selectTerminalGidsForPurge both check for H2 first.
     */
    private final boolean skipLocked;

    public JdbcStore(DataSource dataSource) {
       // Passes skipLocked as true whatever the detected dialect; the H2 checks elsewhere keep it
       // from reaching H2 SQL.
       this(dataSource, SqlDialect.fromJdbcUrl(extractJdbcUrl(dataSource)), true);
    }

    public JdbcStore(DataSource dataSource, SqlDialect dialect) {
        // The flag follows the dialect here: true for MYSQL and POSTGRESQL, false for H2.
        this(dataSource, dialect, dialect.supportsSkipLocked());
    }

    public JdbcStore(DataSource dataSource, SqlDialect dialect, boolean skipLocked) {
        this.jdbc = new JdbcTemplate(dataSource);
        this.tx = new TransactionTemplate(new DataSourceTransactionManager(dataSource));
        this.dialect = dialect;
        this.skipLocked = skipLocked;
    }

    @Override
    public void ping() {
        jdbc.queryForObject("SELECT 1", Integer.class);
    }

    @Override
    public Optional<TransGlobalStore> findTransGlobal(String gid) {
        List<TransGlobalStore> rows = jdbc.query(
                "SELECT gid, trans_type, status, query_prepared, protocol, options, custom_data,\n" +
                        "       next_cron_time, owner\n" +
                        "FROM ttm_trans_global WHERE gid = ?\n",
                GLOBAL_MAPPER, gid
        );
        // Takes the first row when any row exists, so a gid with no row gives an empty Optional
        // rather than an exception.
        return CollectionUtils.isEmpty(rows) ? Optional.empty() : Optional.of(rows.getFirst());
    }

    @Override
    public Optional<TransWithBranches> loadTransWithBranches(String gid) {
        // Both reads run in one transaction, so the global row and its branches come from the same
        // connection; with no global row, the branches are never queried.
        return tx.execute(status -> findTransGlobal(gid)
                .map(global -> new TransWithBranches(global, findBranches(gid))));
    }

    @Override
    public void maySaveNewTrans(TransGlobalStore global, List<TransBranchStore> branches) {
        tx.executeWithoutResult(status -> {
            String globalSql = dialect.insertIgnore(
                    "ttm_trans_global",
                    "gid, trans_type, status, query_prepared, protocol, options, custom_data, next_cron_time, owner",
                    "?, ?, ?, ?, ?, ?, ?, ?, ?",
                    "(gid)"
            );
            // A count of 0 means a row with this gid already exists. The method then returns
            // without touching branches, so repeating the call with the same gid leaves the stored
            // data unchanged.
            int inserted = jdbc.update(globalSql,
                    global.gid(), global.transType(), global.status(), global.queryPrepared(),
                    global.protocol(), global.options(), global.customData(), global.nextCronTime(), global.owner());
            if (inserted <= 0) {
                return;
            }
            if (CollectionUtils.isEmpty(branches)) {
                return;
            }
            // Branch rows use insert-ignore on (gid, branch_id, op), so a duplicate branch in the
            // list is skipped instead of failing the batch.
            String branchSql = dialect.insertIgnore(
                    "ttm_trans_branch",
                    "gid, branch_id, op, branch_key, payload, status",
                    "?, ?, ?, ?, ?, ?",
                    "(gid, branch_id, op)"
            );
            jdbc.batchUpdate(branchSql, branches, branches.size(), (ps, b) -> {
                ps.setString(1, b.gid());
                ps.setString(2, b.branchId());
                ps.setString(3, b.op());
                ps.setString(4, b.branchKey());
                ps.setString(5, b.payload());
                ps.setString(6, b.status());
            });
        });
    }

    @Override
    public void changeGlobalStatus(String gid, String newStatus, String oldStatus, List<TransBranchStore> branches) {
        // Calls the owner-guarded variant with no owner check and turns its false result into an
        // exception.
        if (!changeGlobalStatusIfOwner(gid, newStatus, oldStatus, branches, null)) {
            throw new IllegalStateException("global trans not found or status mismatch: " + gid);
        }
    }

    @Override
    public boolean changeGlobalStatusIfOwner(
            String gid,
            String newStatus,
            String oldStatus,
            List<TransBranchStore> branches,
            String expectedOwner
    ) {
        // The UPDATE succeeds only while the row still holds oldStatus, and also the expected
        // owner when one is given; if another worker moved it first, n is 0.
        Boolean updated = tx.execute(status -> {
            int n;
            if (expectedOwner == null) {
                n = jdbc.update(
                        "UPDATE ttm_trans_global SET status = ? WHERE gid = ? AND status = ?",
                        newStatus, gid, oldStatus
                );
            } else {
                n = jdbc.update(
                        "UPDATE ttm_trans_global SET status = ? WHERE gid = ? AND status = ? AND owner = ?",
                        newStatus, gid, oldStatus, expectedOwner
                );
            }
            if (n == 0) {
                // Returning before the upsert means the branches are written only when the status
                // transition actually took place.
                return false;
            }
            if (CollectionUtils.isNotEmpty(branches)) {
                upsertBranches(branches);
            }
            return true;
        });
        // tx.execute may return null, so the result is compared with TRUE rather than unboxed.
        return Boolean.TRUE.equals(updated);
    }

    @Override
    public boolean changeGlobalStatusAndCustomData(String gid, String newStatus, String oldStatus, String customData) {
        int n = jdbc.update(
                "UPDATE ttm_trans_global SET status = ?, custom_data = ? WHERE gid = ? AND status = ?",
                newStatus, StringUtils.defaultString(customData), gid, oldStatus
        );
        return n > 0;
    }

    @Override
    public Optional<TransGlobalStore> lockOneGlobalTrans(Duration expireIn) {
        // Example: with now = 1000 and expireIn of 30 s, nextCronTime becomes 31000. The claimed
        // row then drops out of the next_cron_time < now filter for 30 s, which works as a lease.
        long now = System.currentTimeMillis();
        long nextCronTime = now + expireIn.toMillis();
        // A random UUID makes the owner value unique to this claim, which lets findByOwner read
        // back exactly the claimed row.
        String owner = UUID.randomUUID().toString();

        // The order matters: H2 is checked before skipLocked because the one-argument constructor
        // sets skipLocked to true even for H2.
        if (dialect == SqlDialect.H2) {
            return lockOneGlobalTransH2(now, nextCronTime, owner);
        }
        if (skipLocked) {
            return lockOneGlobalTransSkipLocked(now, nextCronTime, owner);
        }
        return lockOneGlobalTransSubquery(now, nextCronTime, owner);
    }

    /** 子查询方式（不使用 SKIP LOCKED 时） */
    private Optional<TransGlobalStore> lockOneGlobalTransSubquery(long now, long nextCronTime, String owner) {
        // The inner SELECT is wrapped in the derived table picked, so the UPDATE never reads its
        // own target table directly in a subquery, which MySQL rejects.
        int updated = jdbc.update(
                "UPDATE ttm_trans_global t\n" +
                        "SET owner = ?, next_cron_time = ?\n" +
                        "WHERE t.gid IN (\n" +
                        "    SELECT picked.gid FROM (\n" +
                        "        SELECT gid\n" +
                        "        FROM ttm_trans_global\n" +
                        "        WHERE next_cron_time < ?\n" +
                        "          AND status IN ('submitted', 'prepared', 'aborting')\n" +
                        "        ORDER BY next_cron_time ASC\n" +
                        "        LIMIT 1\n" +
                        "    ) picked\n" +
                        ")\n" +
                        "AND t.next_cron_time < ?\n" +
                        "AND t.status IN ('submitted', 'prepared', 'aborting')\n",
                owner, nextCronTime, now, now
        );
        if (updated == 0) {
            return Optional.empty();
        }
        return findByOwner(owner);
    }

    /** MySQL / PostgreSQL：FOR UPDATE SKIP LOCKED 抢占式加锁 */
    private Optional<TransGlobalStore> lockOneGlobalTransSkipLocked(long now, long nextCronTime, String owner) {
        return tx.execute(status -> {
            // FOR UPDATE SKIP LOCKED locks the chosen row until the transaction commits, and
            // concurrent pollers skip it instead of waiting, so each poller picks a different row.
            List<TransGlobalStore> locked = jdbc.query(
                    "SELECT gid, trans_type, status, query_prepared, protocol, options, custom_data,\n" +
                            "       next_cron_time, owner\n" +
                            "FROM ttm_trans_global\n" +
                            "WHERE next_cron_time < ? AND status IN ('submitted', 'prepared', 'aborting')\n" +
                            "ORDER BY next_cron_time ASC LIMIT 1\n" +
                            "FOR UPDATE SKIP LOCKED\n",
                    GLOBAL_MAPPER, now
            );
            if (CollectionUtils.isEmpty(locked)) {
                return Optional.empty();
            }
            TransGlobalStore picked = locked.getFirst();
            // The update re-checks next_cron_time < now as a guard; on success, the result is
            // built from the picked row with the new lease values rather than queried again.
            int updated = jdbc.update(
                    "UPDATE ttm_trans_global SET owner = ?, next_cron_time = ?\n" +
                            "WHERE gid = ? AND next_cron_time < ?\n",
                    owner, nextCronTime, picked.gid(), now
            );
            if (updated == 0) {
                return Optional.empty();
            }
            return Optional.of(new TransGlobalStore(
                    picked.gid(), picked.transType(), picked.status(), picked.queryPrepared(),
                    picked.protocol(), picked.options(), picked.customData(), nextCronTime, owner));
        });
    }

    /** H2：先查出 id，再按 id 条件更新 */
    private Optional<TransGlobalStore> lockOneGlobalTransH2(long now, long nextCronTime, String owner) {
        // The first statement only reads a candidate id and takes no lock; the claim relies on the
        // guarded UPDATE that follows.
        List<Long> ids = jdbc.query(
                "SELECT id FROM ttm_trans_global\n" +
                        "WHERE next_cron_time < ? AND status IN ('submitted', 'prepared', 'aborting')\n" +
                        "ORDER BY next_cron_time ASC LIMIT 1\n",
                (rs, rowNum) -> rs.getLong("id"),
                now
        );
        if (CollectionUtils.isEmpty(ids)) {
            return Optional.empty();
        }
        long id = ids.getFirst();
        // The WHERE clause repeats the due and status checks, so a row claimed by another poller
        // in the meantime gives 0 rows and an empty result.
        int updated = jdbc.update(
                "UPDATE ttm_trans_global SET owner = ?, next_cron_time = ?\n" +
                        "WHERE id = ? AND next_cron_time < ? AND status IN ('submitted', 'prepared', 'aborting')\n",
                owner, nextCronTime, id, now
        );
        if (updated == 0) {
            return Optional.empty();
        }
        return findByOwner(owner);
    }

    @Override
    public void touchCronTime(String gid, long nextCronTime, String owner) {
        // Overwrites the lease and owner without any check on the current owner.
        jdbc.update("UPDATE ttm_trans_global SET next_cron_time = ?, owner = ? WHERE gid = ?",
                nextCronTime, owner, gid);
    }

    @Override
    public boolean touchCronTimeIfOwner(String gid, long nextCronTime, String expectedOwner) {
        // The normalized owner both filters the row and is written back, so ownership never
        // changes here; only next_cron_time moves, and only when the stored owner matches.
        String owner = StringUtils.defaultString(expectedOwner);
        int n = jdbc.update(
                "UPDATE ttm_trans_global SET next_cron_time = ?, owner = ? WHERE gid = ? AND owner = ?",
                nextCronTime, owner, gid, owner
        );
        return n > 0;
    }

    @Override
    public List<TransBranchStore> findBranches(String gid) {
        // Sorting by the id column returns branches in insertion order.
        return jdbc.query(
                "SELECT gid, branch_id, op, branch_key, payload, status\n" +
                        "FROM ttm_trans_branch WHERE gid = ? ORDER BY id ASC\n",
                BRANCH_MAPPER, gid
        );
    }

    @Override
    public void lockGlobalSaveBranches(String gid, String status, List<TransBranchStore> branches, int branchStart) {
        // The no-owner variant turns a false result into an IllegalStateException.
        if (!lockGlobalSaveBranchesIfOwner(gid, status, branches, branchStart, null)) {
            throw new IllegalStateException("global trans not found or status mismatch: " + gid);
        }
    }

    @Override
    public boolean lockGlobalSaveBranchesIfOwner(
            String gid,
            String status,
            List<TransBranchStore> branches,
            int branchStart,
            String expectedOwner
    ) {
        // With no branches there is nothing to write, so it only checks status and owner without
        // locking; a null expectedOwner accepts any owner.
        if (CollectionUtils.isEmpty(branches)) {
            return findTransGlobal(gid)
                    .filter(g -> status.equals(g.status()))
                    .filter(g -> expectedOwner == null || StringUtils.equals(expectedOwner, g.owner()))
                    .isPresent();
        }
        Boolean ok = tx.execute(txStatus -> {
            List<TransGlobalStore> locked;
            if (expectedOwner == null) {
                // SELECT FOR UPDATE locks the global row for the rest of the transaction, so
                // concurrent branch writes for the same gid run one after another and must see the
                // expected status.
                locked = jdbc.query(
                        "SELECT gid, trans_type, status, query_prepared, protocol, options, custom_data,\n" +
                                "       next_cron_time, owner\n" +
                                "FROM ttm_trans_global WHERE gid = ? AND status = ? FOR UPDATE\n",
                        GLOBAL_MAPPER, gid, status
                );
            } else {
                locked = jdbc.query(
                        "SELECT gid, trans_type, status, query_prepared, protocol, options, custom_data,\n" +
                                "       next_cron_time, owner\n" +
                                "FROM ttm_trans_global WHERE gid = ? AND status = ? AND owner = ? FOR UPDATE\n",
                        GLOBAL_MAPPER, gid, status, expectedOwner
                );
            }
            if (CollectionUtils.isEmpty(locked)) {
                return false;
            }
            // branchStart == -1 selects insert-ignore, which keeps any existing branch rows
            // unchanged; any other value overwrites branch_key, payload and status through
            // upsertBranches.
            if (branchStart == -1) {
                String branchSql = dialect.insertIgnore(
                        "ttm_trans_branch",
                        "gid, branch_id, op, branch_key, payload, status",
                        "?, ?, ?, ?, ?, ?",
                        "(gid, branch_id, op)"
                );
                jdbc.batchUpdate(branchSql, branches, branches.size(), (ps, b) -> {
                    ps.setString(1, b.gid());
                    ps.setString(2, b.branchId());
                    ps.setString(3, b.op());
                    ps.setString(4, b.branchKey());
                    ps.setString(5, b.payload());
                    ps.setString(6, b.status());
                });
            } else {
                upsertBranches(branches);
            }
            return true;
        });
        return Boolean.TRUE.equals(ok);
    }

    /**
     * Rows are matched on (gid, branch_id, op); an existing match gets branch_key, payload and
     * status replaced, and a row with no match is inserted. Callers run it inside an open
     * transaction.
     */
    private void upsertBranches(List<TransBranchStore> branches) {
        if (dialect == SqlDialect.H2) {
            // H2 gets one MERGE ... KEY statement per branch rather than a batch.
            for (TransBranchStore b : branches) {
                jdbc.update(
                        "MERGE INTO ttm_trans_branch (gid, branch_id, op, branch_key, payload, status)\n" +
                                "KEY (gid, branch_id, op)\n" +
                                "VALUES (?, ?, ?, ?, ?, ?)\n",
                        b.gid(), b.branchId(), b.op(), b.branchKey(), b.payload(), b.status()
                );
            }
            return;
        }
        if (dialect == SqlDialect.POSTGRESQL) {
            jdbc.batchUpdate(
                    "INSERT INTO ttm_trans_branch (gid, branch_id, op, branch_key, payload, status)\n" +
                            "VALUES (?, ?, ?, ?, ?, ?)\n" +
                            "ON CONFLICT (gid, branch_id, op) DO UPDATE SET branch_key = EXCLUDED.branch_key,\n" +
                            "    payload = EXCLUDED.payload, status = EXCLUDED.status\n",
                    branches, branches.size(), (ps, b) -> {
                        ps.setString(1, b.gid());
                        ps.setString(2, b.branchId());
                        ps.setString(3, b.op());
                        ps.setString(4, b.branchKey());
                        ps.setString(5, b.payload());
                        ps.setString(6, b.status());
                    });
            return;
        }
        // Any dialect other than H2 and POSTGRESQL falls through to MySQL ON DUPLICATE KEY UPDATE
        // syntax.
        jdbc.batchUpdate(
                "INSERT INTO ttm_trans_branch (gid, branch_id, op, branch_key, payload, status)\n" +
                        "VALUES (?, ?, ?, ?, ?, ?)\n" +
                        "ON DUPLICATE KEY UPDATE branch_key = VALUES(branch_key), payload = VALUES(payload),\n" +
                        "                        status = VALUES(status)\n",
                branches, branches.size(), (ps, b) -> {
                    ps.setString(1, b.gid());
                    ps.setString(2, b.branchId());
                    ps.setString(3, b.op());
                    ps.setString(4, b.branchKey());
                    ps.setString(5, b.payload());
                    ps.setString(6, b.status());
                });
    }

    @Override
    public TerminalPurgeResult purgeTerminalTrans(long olderThanEpochMs, int batchSize) {
        // A batchSize of 0 or less is raised to 1, so each call removes at most max(1, batchSize)
        // transactions.
        int limit = Math.max(1, batchSize);
        Timestamp cutoff = new Timestamp(olderThanEpochMs);
        // Selecting and deleting share one transaction, so the row locks taken during selection
        // last until the deletes commit, and a failed delete rolls all three tables back.
        List<String> gids = tx.execute(status -> {
            List<String> picked = selectTerminalGidsForPurge(cutoff, limit);
            if (CollectionUtils.isEmpty(picked)) {
                return List.<String>of();
            }
            deleteTerminalRows(picked);
            return picked;
        });
        if (CollectionUtils.isEmpty(gids)) {
            return TerminalPurgeResult.empty();
        }
        // A copy of the gid list goes into the result.
        return new TerminalPurgeResult(gids.size(), List.copyOf(gids));
    }

    private List<String> selectTerminalGidsForPurge(Timestamp cutoff, int limit) {
        // Only rows with status 'succeed' created before the cutoff qualify, oldest first;
        // skipping locked rows lets parallel purgers take disjoint batches.
        String lockClause = skipLocked && dialect != SqlDialect.H2 ? " FOR UPDATE SKIP LOCKED" : "";
        return jdbc.query(
                "SELECT gid FROM ttm_trans_global\n" +
                        "WHERE status = 'succeed' AND create_time < ?\n" +
                        "ORDER BY create_time ASC\n" +
                        "LIMIT ?\n" + lockClause,
                (rs, rowNum) -> rs.getString("gid"),
                cutoff,
                limit
        );
    }

    private void deleteTerminalRows(List<String> gids) {
        // Builds one placeholder per gid, e.g. three gids give "?,?,?".
        String placeholders = StringUtils.join(gids.stream().map(g -> "?").toList(), ",");
        Object[] args = gids.toArray();
        // Branch and barrier rows are deleted before the global row, and the same argument array
        // is bound to all three statements.
        jdbc.update("DELETE FROM ttm_trans_branch WHERE gid IN (" + placeholders + ")", args);
        jdbc.update("DELETE FROM ttm_barrier WHERE gid IN (" + placeholders + ")", args);
        jdbc.update("DELETE FROM ttm_trans_global WHERE gid IN (" + placeholders + ")", args);
    }

    private Optional<TransGlobalStore> findByOwner(String owner) {
        // Returns the first row carrying this owner; after a claim this is the row that the UUID
        // was written to.
        List<TransGlobalStore> rows = jdbc.query(
                "SELECT gid, trans_type, status, query_prepared, protocol, options, custom_data,\n" +
                        "       next_cron_time, owner\n" +
                        "FROM ttm_trans_global WHERE owner = ?\n",
                GLOBAL_MAPPER, owner
        );
        return CollectionUtils.isEmpty(rows) ? Optional.empty() : Optional.of(rows.getFirst());
    }

    private static final RowMapper<TransGlobalStore> GLOBAL_MAPPER = (rs, rowNum) -> mapGlobal(rs);

    private static final RowMapper<TransBranchStore> BRANCH_MAPPER = (rs, rowNum) -> mapBranch(rs);

    private static TransGlobalStore mapGlobal(ResultSet rs) throws SQLException {
        return new TransGlobalStore(
                rs.getString("gid"),
                rs.getString("trans_type"),
                rs.getString("status"),
                rs.getString("query_prepared"),
                rs.getString("protocol"),
                rs.getString("options"),
                rs.getString("custom_data"),
                rs.getLong("next_cron_time"),
                rs.getString("owner"));
    }

    private static TransBranchStore mapBranch(ResultSet rs) throws SQLException {
        return new TransBranchStore(
                rs.getString("gid"),
                rs.getString("branch_id"),
                rs.getString("op"),
                rs.getString("branch_key"),
                rs.getString("payload"),
                rs.getString("status"));
    }

    private static String extractJdbcUrl(DataSource dataSource) {
        // Only SQLException is caught here; it gives an empty URL, which fromJdbcUrl maps to
        // MYSQL.
        try (Connection c = dataSource.getConnection()) {
            return c.getMetaData().getURL();
        } catch (SQLException e) {
            return "";
        }
    }
}
