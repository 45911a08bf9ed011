/*
 * Runs once after all singletons exist and, if a JobRunr JobScheduler bean is present, registers
 * the recovery and cleanup jobs as recurring JobRunr jobs under fixed ids and intervals read from
 * TtmProperties. The scheduler and job beans are reached through ObjectProviders, so a missing
 * bean produces a log line instead of a startup failure.
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import org.jobrunr.scheduling.JobScheduler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.SmartInitializingSingleton;

/** Registers TTM periodic work as JobRunr recurring jobs when a JobRunr scheduler is present. */
public class TtmJobRunrRecurrentJobRegistrar implements SmartInitializingSingleton {
    private static final Logger log = LoggerFactory.getLogger(TtmJobRunrRecurrentJobRegistrar.class);

    private final ObjectProvider<JobScheduler> jobScheduler;
    private final TtmProperties properties;
    private final ObjectProvider<TtmTransactionRecoveryJob> recoveryJob;
    private final ObjectProvider<TtmTransactionCleanupJob> cleanupJob;

    public TtmJobRunrRecurrentJobRegistrar(
            ObjectProvider<JobScheduler> jobScheduler,
            TtmProperties properties,
            ObjectProvider<TtmTransactionRecoveryJob> recoveryJob,
            ObjectProvider<TtmTransactionCleanupJob> cleanupJob
    ) {
        this.jobScheduler = jobScheduler;
        this.properties = properties;
        this.recoveryJob = recoveryJob;
        this.cleanupJob = cleanupJob;
    }

    @Override
    public void afterSingletonsInstantiated() {
        // Resolving the scheduler here rather than in the constructor relies on
        // afterSingletonsInstantiated running after every non-lazy singleton, including a JobRunr
        // scheduler, has been created.
        JobScheduler scheduler = jobScheduler.getIfAvailable();
        if (scheduler == null) {
            log.warn("JobScheduler bean not found; TTM JobRunr recurrent jobs were not registered");
            return;
        }
        if (properties.getRecovery().isEnabled()) {
            // If recovery is enabled but no recovery job bean exists, this lambda never runs, so
            // nothing is registered and nothing is logged.
            recoveryJob.ifAvailable(job -> {
                // The job is given as a method reference rather than the resolved instance, so
                // JobRunr has to obtain a TtmTransactionRecoveryJob itself whenever it runs the
                // job.
                scheduler.scheduleRecurrently("ttm-transaction-recovery", properties.getPollInterval(),
                        TtmTransactionRecoveryJob::recover);
                log.info("JobRunr recurrent job registered: id=ttm-transaction-recovery interval={}",
                        properties.getPollInterval());
            });
        }
        if (properties.getCleanup().isEnabled()) {
            if (cleanupJob.getIfAvailable() == null) {
                log.warn("ttm.cleanup.enabled=true but TtmTransactionCleanupJob bean is missing; "
                        + "ttm-transaction-cleanup was not registered");
            } else {
                scheduler.scheduleRecurrently("ttm-transaction-cleanup",
                        properties.getCleanup().getPollInterval(), TtmTransactionCleanupJob::cleanup);
                log.info("JobRunr recurrent job registered: id=ttm-transaction-cleanup interval={}",
                        properties.getCleanup().getPollInterval());
            }
        }
    }
}
