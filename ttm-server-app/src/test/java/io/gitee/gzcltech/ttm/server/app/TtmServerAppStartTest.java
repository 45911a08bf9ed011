/*
 * Starts the whole coordinator program once per profile and checks which store and which JobRunr
 * storage provider got wired, then that the recovery and cleanup recurring jobs are the only ones
 * registered. The background job server is off so jobs are only registered, not run, and port 0
 * lets each run take a free port.
 */
package io.gitee.gzcltech.ttm.server.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.jdbc.JdbcStore;
import io.gitee.gzcltech.ttm.storage.redis.RedisStore;

import java.util.Set;
import java.util.stream.Collectors;

import org.jobrunr.storage.StorageProvider;
import org.jobrunr.storage.sql.SqlStorageProvider;
import org.jobrunr.storage.InMemoryStorageProvider;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The coordinator program starts with its shipped settings on MariaDB (default), PostgreSQL and the Redis store,
 * and registers the recovery and cleanup jobs with JobRunr (persistent storage refuses intervals under 5 s).
 */
class TtmServerAppStartTest {

    /**
     * Rows pair a profile with the expected family: jdbc expects JdbcStore with
     * SqlStorageProvider, redis expects RedisStore with the in-memory JobRunr provider.
     */
    @ParameterizedTest
    @CsvSource({"default, jdbc", "postgres, jdbc", "redis, redis"})
    void startsAndRegistersJobs(String profile, String store) {
        // try-with-resources closes each context, so the next profile starts fresh.
        try (ConfigurableApplicationContext ctx = new SpringApplicationBuilder(TtmServerApplication.class)
                .profiles(profile)
                .run("--server.port=0", "--jobrunr.background-job-server.enabled=false")) {
            Store bean = ctx.getBean(Store.class);
            // Pinging first makes an unreachable backend end the run before the type checks.
            bean.ping();
            assertEquals("jdbc".equals(store) ? JdbcStore.class : RedisStore.class, bean.getClass());
            StorageProvider jobs = ctx.getBean(StorageProvider.class);
            assertEquals("jdbc".equals(store), jobs instanceof SqlStorageProvider);
            assertEquals("redis".equals(store), jobs instanceof InMemoryStorageProvider);
            // Comparing as a set checks that both ids exist and that no other recurring job is
            // present.
            Set<String> ids = jobs.getRecurringJobs().stream().map(j -> j.getId()).collect(Collectors.toSet());
            assertEquals(Set.of("ttm-transaction-recovery", "ttm-transaction-cleanup"), ids);
        }
    }
}
