/*
 * Writes barrier rows into ttm_barrier, keyed by gid, branch id, op and barrier id, and reports
 * through a boolean whether a row was actually written. The conflict-tolerant inserts get their
 * SQL from the SqlDialect fixed at construction, so the same calls run on MySQL, PostgreSQL and
 * H2.
 */
package io.gitee.gzcltech.ttm.storage.jdbc;

import io.gitee.gzcltech.ttm.storage.BarrierInsertPair;
import io.gitee.gzcltech.ttm.storage.BarrierStore;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcBarrierStore implements BarrierStore {

    private static final String BARRIER_COLUMNS =
            "trans_type, gid, branch_id, op, barrier_id, reason";
    private static final String PLACEHOLDERS = "?, ?, ?, ?, ?, ?";
    private static final String CONFLICT_COLUMNS = "(gid, branch_id, op, barrier_id)";

    private final JdbcTemplate jdbc;
    private final SqlDialect dialect;

    public JdbcBarrierStore(DataSource dataSource) {
        // Detects the dialect from the live connection URL; if the URL cannot be read, the empty
        // result matches no marker and the dialect falls back to MYSQL.
        this(dataSource, SqlDialect.fromJdbcUrl(extractJdbcUrl(dataSource)));
    }

    public JdbcBarrierStore(DataSource dataSource, SqlDialect dialect) {
        this.jdbc = new JdbcTemplate(dataSource);
        this.dialect = dialect;
    }

    @Override
    public boolean insertBarrier(String transType, String gid, String branchId, String op, String barrierId, String reason) {
        // No conflict clause is added here; a duplicate key is reported as false.
        try {
            int n = jdbc.update(
                    "INSERT INTO ttm_barrier (" + BARRIER_COLUMNS + ")\nVALUES (" + PLACEHOLDERS + ")\n",
                    transType, gid, branchId, op, barrierId, reason
            );
            return n > 0;
        } catch (DuplicateKeyException ex) {
            return false;
        }
    }

    @Override
    public boolean insertBarrierIgnore(String transType, String gid, String branchId, String op, String barrierId, String reason) {
        // Only POSTGRESQL uses the conflict target; MySQL and H2 emit INSERT IGNORE, so an
        // existing barrier yields a count of 0 (false) and a new one yields 1 (true).
        String sql = dialect.insertIgnore(
                "ttm_barrier",
                BARRIER_COLUMNS,
                PLACEHOLDERS,
                CONFLICT_COLUMNS
        );
        int n = jdbc.update(sql, transType, gid, branchId, op, barrierId, reason);
        return n > 0;
    }

    @Override
    public BarrierInsertPair insertBarrierPairIgnore(
            String transType,
            String gid,
            String branchId,
            String originOp,
            String currentOp,
            String barrierId,
            String reason
    ) {
        // A null or blank originOp skips the first insert and reports it as false, while currentOp
        // is always attempted; the two statements run separately, with no transaction of their own
        // here.
        boolean originInserted = false;
        if (originOp != null && !originOp.isBlank()) {
            originInserted = insertBarrierIgnore(transType, gid, branchId, originOp, barrierId, reason);
        }
        boolean currentInserted = insertBarrierIgnore(transType, gid, branchId, currentOp, barrierId, reason);
        return new BarrierInsertPair(originInserted, currentInserted);
    }

    private static String extractJdbcUrl(DataSource dataSource) {
        try (Connection c = dataSource.getConnection()) {
            return c.getMetaData().getURL();
        } catch (Exception e) {
            return "";
        }
    }
}
