/*
 * Works the storage layer directly against local MariaDB, PostgreSQL and Redis without starting
 * the program. The first test saves a due saga row under each JdbcStore claim mode, polls until
 * that row is claimed and checks its owner, then backdates a succeed row and purges it. The second
 * drives BranchBarrier over each barrier store. It checks that a repeated action runs once and
 * that a cancel before its try succeeds without running the business and blocks the later try. It
 * also checks that inserting the same barrier twice is reported the second time.
 */
package io.gitee.gzcltech.ttm.server.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitee.gzcltech.ttm.barrier.BranchBarrier;
import io.gitee.gzcltech.ttm.barrier.BranchContext;
import io.gitee.gzcltech.ttm.core.id.TtmGid;
import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.storage.BarrierStore;
import io.gitee.gzcltech.ttm.storage.TerminalPurgeResult;
import io.gitee.gzcltech.ttm.storage.jdbc.JdbcBarrierStore;
import io.gitee.gzcltech.ttm.storage.jdbc.JdbcStore;
import io.gitee.gzcltech.ttm.storage.jdbc.SqlDialect;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;
import io.gitee.gzcltech.ttm.storage.redis.RedisBarrierStore;

import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/** SQL store claims and purge on MariaDB and PostgreSQL; the barrier on the SQL and the Redis barrier store. */
class TtmStoresTest {

    /**
     * Any value but postgres falls to MariaDB with the MySQL script; the schema script runs on
     * every call, so tables exist before a store is built.
     */
    private static DataSource dataSource(String db) {
        DataSource ds = "postgres".equals(db)
                ? new DriverManagerDataSource("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "")
                : new DriverManagerDataSource("jdbc:mariadb://127.0.0.1:3306/test", "root", "");
        new ResourceDatabasePopulator(new ClassPathResource(
                "postgres".equals(db) ? "schema/ttm-postgresql.sql" : "schema/ttm-mysql.sql")).execute(ds);
        return ds;
    }

    /** Both claim paths (SKIP LOCKED and the UPDATE with a sub-select) take a due row; then a backdated succeed row is purged. */
    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgres"})
    void claimsDueRowsAndPurgesOldSucceedRows(String db) {
        DataSource ds = dataSource(db);
        // The dialect is picked from a bare JDBC URL prefix for the chosen database.
        SqlDialect dialect = SqlDialect.fromJdbcUrl("postgres".equals(db) ? "jdbc:postgresql:" : "jdbc:mariadb:");
        // Both claim modes run on the same tables, each with its own row, so one mode's claim
        // cannot count for the other.
        for (boolean skipLocked : new boolean[] {true, false}) {
            JdbcStore store = new JdbcStore(ds, dialect, skipLocked);
            String gid = TtmGid.newGid();
            store.maySaveNewTrans(new TransGlobalStore(gid, "saga", "submitted", "", "direct", "", "", 1L, ""), List.of());
            Optional<TransGlobalStore> claimed = Optional.empty();
            // Other due rows in the shared tables may be claimed first, so up to 20 claims are
            // tried until this gid comes back; each claim is given a 1 ms duration.
            for (int i = 0; i < 20 && claimed.filter(g -> g.gid().equals(gid)).isEmpty(); i++) {
                claimed = store.lockOneGlobalTrans(Duration.ofMillis(1));
            }
            assertEquals(gid, claimed.orElseThrow().gid(), "skipLocked=" + skipLocked);
            // The owner returned by the claim must match the stored one, showing the claim wrote
            // it.
            assertEquals(claimed.get().owner(), store.findTransGlobal(gid).orElseThrow().owner());
            // Moves the row from submitted to succeed, so it is no longer in the submitted status
            // it was claimed in.
            store.changeGlobalStatus(gid, "succeed", "submitted", List.of());
        }

        JdbcStore store = new JdbcStore(ds, dialect, true);
        String old = TtmGid.newGid();
        // Saved as succeed, then its create_time is set one day before the purge cutoff; with a
        // limit of 10, this row is the only one expected in deletedGids.
        store.maySaveNewTrans(new TransGlobalStore(old, "msg", "succeed", "", "direct", "", "", 0L, ""), List.of());
        new JdbcTemplate(ds).update("UPDATE ttm_trans_global SET create_time = ? WHERE gid = ?",
                Timestamp.from(Instant.parse("2000-01-01T00:00:00Z")), old);
        TerminalPurgeResult purged = store.purgeTerminalTrans(Instant.parse("2000-01-02T00:00:00Z").toEpochMilli(), 10);
        assertEquals(List.of(old), purged.deletedGids());
        assertTrue(store.findTransGlobal(old).isEmpty());
    }

    /** Repeated calls run the business once; a cancel before its try is empty and blocks the late try. */
    @ParameterizedTest
    @ValueSource(strings = {"mariadb", "postgres", "redis"})
    void barrierKeepsRepeatedAndOutOfOrderBranchesSafe(String kind) {
        // Redis gets its own URL; any other kind gets a JDBC barrier store on that database after
        // a fresh schema run.
        BarrierStore barrierStore = "redis".equals(kind)
                ? new RedisBarrierStore("redis://127.0.0.1:6379") : new JdbcBarrierStore(dataSource(kind));
        BranchBarrier barrier = new BranchBarrier(barrierStore);
        String gid = TtmGid.newGid();
        AtomicInteger runs = new AtomicInteger();

        // The same context twice: the second call skips the business, so runs stays at 1.
        BranchContext action = new BranchContext(TransType.SAGA, gid, "b1", BranchOp.ACTION);
        barrier.call(action, () -> count(runs));
        barrier.call(action, () -> count(runs));
        assertEquals(1, runs.get(), "repeated action");

        // A cancel on b2 with no try before it answers SUCCESS without running the business, and
        // the try that follows is blocked, so runs still reads 1.
        BranchContext cancel = new BranchContext(TransType.TCC, gid, "b2", BranchOp.CANCEL);
        assertEquals(BranchResult.SUCCESS, barrier.call(cancel, () -> count(runs)));
        barrier.call(new BranchContext(TransType.TCC, gid, "b2", BranchOp.TRY), () -> count(runs));
        assertEquals(1, runs.get(), "empty cancel and hanging try");

        // The first insert of these six values returns true and the identical second returns
        // false.
        assertTrue(barrierStore.insertBarrier("tcc", gid, "b3", "try", "01", "try"));
        assertFalse(barrierStore.insertBarrier("tcc", gid, "b3", "try", "01", "try"));
        // Only stores that are AutoCloseable are closed; an exception while closing is ignored.
        if (barrierStore instanceof AutoCloseable closeable) {
            try {
                closeable.close();
            } catch (Exception ignored) {
                // nothing to release
            }
        }
    }

    /**
     * Counts each real business run and always answers SUCCESS.
     */
    private static BranchResult count(AtomicInteger runs) {
        runs.incrementAndGet();
        return BranchResult.SUCCESS;
    }
}
