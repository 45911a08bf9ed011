/*
 * Adds the scheduling layer on top of the core configuration, which it follows so that the Store
 * is already defined. It provides a Gson-based JobRunr JsonMapper, the recovery executor and job,
 * the cleanup job, and the registrar that hands both jobs to JobRunr. The recovery and cleanup
 * beans each depend on their own enabled property, which defaults to true. The registrar is always
 * created and rechecks those properties at startup.
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import io.gitee.gzcltech.ttm.server.observability.TtmObservation;
import io.gitee.gzcltech.ttm.server.processor.ProcessorRegistry;
import io.gitee.gzcltech.ttm.storage.Store;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jobrunr.scheduling.JobScheduler;
import org.jobrunr.utils.mapper.JsonMapper;
import org.jobrunr.utils.mapper.gson.GsonJsonMapper;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

/**
 * 协调服调度层：恢复线程池、恢复作业、清理作业及其 JobRunr 周期任务注册。
 */
@AutoConfiguration(after = TtmServerAutoConfiguration.class)
@ConditionalOnProperty(prefix = "ttm", name = "enabled", havingValue = "true", matchIfMissing = true)
public class TtmServerJobsAutoConfiguration {

    protected TtmServerJobsAutoConfiguration() {
    }

    /**
     * 基于 Gson 的 JobRunr {@link JsonMapper}。
     * 仅当类路径存在 JobRunr、且应用未提供自定义 {@link JsonMapper} 时生效。
     */
    @Bean(name = "jobRunrJsonMapper")
    @ConditionalOnClass(JsonMapper.class)
    @ConditionalOnMissingBean(JsonMapper.class)
    public JsonMapper jobRunrJsonMapper() {
        return new GsonJsonMapper();
    }

    @Bean
    @ConditionalOnMissingBean
    public TtmJobRunrRecurrentJobRegistrar ttmJobRunrRecurrentJobRegistrar(
            ObjectProvider<JobScheduler> jobScheduler,
            TtmProperties properties,
            ObjectProvider<TtmTransactionRecoveryJob> recoveryJob,
            ObjectProvider<TtmTransactionCleanupJob> cleanupJob
    ) {
        return new TtmJobRunrRecurrentJobRegistrar(jobScheduler, properties, recoveryJob, cleanupJob);
    }

    @Bean(destroyMethod = "shutdown")
    @ConditionalOnMissingBean(name = "ttmRecoveryExecutor")
    @ConditionalOnProperty(prefix = "ttm.recovery", name = "enabled", havingValue = "true", matchIfMissing = true)
    public ExecutorService ttmRecoveryExecutor(TtmProperties properties) {
        // The pool is floored at one thread; for example, a worker-threads setting of 0 or a
        // negative value still yields a single worker.
        int workers = Math.max(1, properties.getWorkerThreads());
        // The threads are daemons, so they do not keep the JVM alive, and all of them share the
        // name ttm-recovery. The shutdown destroy method stops the pool from accepting work when
        // the context closes.
        return Executors.newFixedThreadPool(workers, r -> {
            Thread thread = new Thread(r, "ttm-recovery");
            thread.setDaemon(true);
            return thread;
        });
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(prefix = "ttm.recovery", name = "enabled", havingValue = "true", matchIfMissing = true)
    public TtmTransactionRecoveryJob ttmTransactionRecoveryJob(
            Store store,
            ProcessorRegistry processorRegistry,
            TtmProperties properties,
            ExecutorService ttmRecoveryExecutor,
            ObjectProvider<TtmObservation> observation
    ) {
        // The executor is injected by type, with the parameter name ttmRecoveryExecutor acting as
        // Spring's tie-breaker if several ExecutorService beans exist. When no TtmObservation bean
        // exists, the job gets TtmObservation.noop() instead.
        return new TtmTransactionRecoveryJob(
                store,
                processorRegistry,
                properties,
                ttmRecoveryExecutor,
                observation.getIfAvailable(TtmObservation::noop)
        );
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(prefix = "ttm.cleanup", name = "enabled", havingValue = "true", matchIfMissing = true)
    public TtmTransactionCleanupJob ttmTransactionCleanupJob(
            Store store,
            TtmProperties properties
    ) {
        // Needs only the Store and the properties; when it runs is decided by the registrar, not
        // by this bean.
        return new TtmTransactionCleanupJob(store, properties);
    }
}
