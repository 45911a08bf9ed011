/*
 * Enum singleton that, on first use, reads the "executor" list and the "common" node from
 * ConfigInstance once and serves the client name and named executor services from those snapshots.
 * A missing section falls back to an empty list or to CommonOption defaults.
 */
package io.gitee.gzcltech.mvp.config.config;

import io.gitee.gzcltech.mvp.commons.MoreThreads;
import io.gitee.gzcltech.mvp.commons.threads.ThreadPool;
import io.gitee.gzcltech.mvp.config.ConfigInstance;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;

public enum CommonConfig {
    INSTANCE;

    private final List<ExecutorOption> executors = ConfigInstance.get()
            .getConfig("executor")
            .asList(ExecutorOption.MAPPER)
            .orElse(Collections.emptyList());

    /**
     * 通用配置
     */
    private final CommonOption common = ConfigInstance.get()
            .getConfig("common")
            .deepAs(CommonOption.MAPPER)
            .orElseGet(CommonOption::defaults);

    public String clientName() {
        return common.getClientName();
    }

    /**
     * Ignores the executor settings and returns the default daemon pool.
     */
    public ExecutorService executorService() {
        return MoreThreads.daemonPool().defaults();
    }

    public ExecutorService executorService(String name) {
        // If names repeat, the first matching option wins; an unknown name gets the default daemon
        // pool.
        Optional<ExecutorOption> optional = this.executors.stream()
                .filter(s -> s.getName().equals(name))
                .findFirst();
        if (optional.isEmpty()) {
            return MoreThreads.daemonPool().defaults();
        }

        ExecutorOption option = optional.get();

        ThreadPool threadPool;
        // daemon picks the pool type; the remaining options size the cached pool that
        // enhanceCached builds.
        if (option.getDaemon()) {
            threadPool = MoreThreads.daemonPool();
        } else {
            threadPool = MoreThreads.pool();
        }
        return threadPool.enhanceCached(
                option.getName(),
                option.getCoreSize(),
                option.getMaximumPoolSize(),
                option.getKeepAlive());
    }

}
