/*
 * Deletes terminal transactions older than the retention window in bounded batches, and is meant
 * to be invoked periodically through the JobRunr registrar.
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.TerminalPurgeResult;

import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Periodically purges terminal TTM transaction rows from the configured store. */
public class TtmTransactionCleanupJob {
    private static final Logger log = LoggerFactory.getLogger(TtmTransactionCleanupJob.class);

    private final Store store;
    private final TtmProperties properties;

    public TtmTransactionCleanupJob(Store store, TtmProperties properties) {
        this.store = store;
        this.properties = properties;
    }

    public void cleanup() {
        TtmProperties.Cleanup cleanup = properties.getCleanup();
        // For example, retentionDays 7 puts the cutoff 604,800,000 ms before now.
        long cutoffMs = System.currentTimeMillis()
                - Duration.ofDays(cleanup.getRetentionDays()).toMillis();
        // Floors of one keep a zero or negative setting from skipping the loop or requesting empty
        // batches.
        int batchSize = Math.max(1, cleanup.getBatchSize());
        int maxRounds = Math.max(1, cleanup.getMaxRoundsPerRun());
        int totalDeleted = 0;
        // Stops after maxRounds, or on the first round that deletes fewer than batchSize rows. For
        // example, with batch size 500 and 3 rounds, deletions of 500, 500 and 120 end at a total
        // of 1120. Deletions of 500 each end at 1500, leaving any remaining rows for the next run.
        for (int round = 0; round < maxRounds; round++) {
            TerminalPurgeResult result = store.purgeTerminalTrans(cutoffMs, batchSize);
            totalDeleted += result.deletedCount();
            if (result.deletedCount() < batchSize) {
                break;
            }
        }
        if (totalDeleted > 0) {
            log.info("ttm cleanup purged succeed transactions count={} retentionDays={} cutoffBefore={}",
                    totalDeleted, cleanup.getRetentionDays(), cutoffMs);
        } else {
            log.debug("ttm cleanup idle retentionDays={} cutoffBefore={}",
                    cleanup.getRetentionDays(), cutoffMs);
        }
    }
}
