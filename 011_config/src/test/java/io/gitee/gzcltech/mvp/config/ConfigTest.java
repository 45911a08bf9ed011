/*
 * Tests the Config wrapper against the mvptest node of the test resources: typed getters,
 * placeholder values, suppliers that re-read on each get, relaxed lookups of upper- or mixed-case
 * keys, and named executors from CommonConfig.
 */
package io.gitee.gzcltech.mvp.config;

import io.gitee.gzcltech.mvp.config.config.CommonConfig;
import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ConfigTest {

    @Test
    void readsFileValuesAndResolvesPlaceholders() {
        Config config = ConfigInstance.get().getConfig("mvptest");
        assertEquals(Optional.of("plain"), config.getAsString("name"));
        // The path key is expected to resolve to the PATH environment variable, and missingEnv to
        // the value fallback.
        assertEquals(Optional.of(System.getenv("PATH")), config.getAsString("path"));
        assertEquals(Optional.of("fallback"), config.getAsString("missingEnv"));
        // Likewise javaVersion comes from a system property, and missingProp falls back to other.
        assertEquals(Optional.of(System.getProperty("java.specification.version")), config.getAsString("javaVersion"));
        assertEquals(Optional.of("other"), config.getAsString("missingProp"));
        assertEquals(Optional.of(42), config.getAsInt("count"));
        assertEquals(Optional.of(Duration.ofSeconds(5)), config.getAsDuration("timeout"));
        // system properties are a source too
        assertEquals(Optional.of(System.getProperty("java.specification.version")),
                ConfigInstance.get().getConfig("java").getAsString("specification.version"));
        // An absent node yields empty rather than throwing.
        assertTrue(ConfigInstance.get().getConfig("absent").getAsString("x").isEmpty());
    }

    @Test
    void suppliersReadTheirValueOnEachGet() {
        Config config = ConfigInstance.get().getConfig("mvptest");
        assertEquals(System.getenv("PATH"), config.supplierAsString("path").get());
        // Non-optional suppliers return the plain value, here 42 as a long.
        assertEquals(42L, config.supplierAsLong("count").get());
        assertEquals(Optional.of(42), config.supplierAsOptInt("count").get());
        assertEquals(Optional.empty(), config.supplierAsOptLong("nothing").get());

        Config count = config.getAsNode("count").orElseThrow();
        assertEquals(Optional.of(42L), count.supplierAsOptLong().get());
        assertEquals(42L, count.supplierAsLong().get());
        assertEquals(Optional.of((short) 42), count.supplierAsOptShort().get());
        // On an empty Config the optional suppliers give empty.
        assertEquals(Optional.empty(), Config.empty().supplierAsOptLong().get());
        assertEquals(Optional.empty(), Config.empty().supplierAsOptShort().get());
    }

    @Test
    void relaxedConfigFallsBackToLowerCaseKeys() {
        // Wraps the raw Helidon node so that keys such as CamelKey and COUNT are also tried in
        // lower case.
        Config relax = Config.createRelax(io.helidon.config.Config.create().get("mvptest"));
        assertEquals(Optional.of("relaxed"), relax.getAsString("CamelKey"));
        assertEquals(Optional.of(42), relax.getAsInt("COUNT"));
        assertTrue(relax.getAsNode("MISSING").isEmpty());
        // the no-argument forms read the node itself
        assertEquals(Optional.of("plain"), relax.getAsNode("NAME").orElseThrow().getAsString());
        // The no-argument getter on an empty node returns empty.
        assertEquals(Optional.empty(), Config.createRelax(io.helidon.config.Config.empty()).getAsString());
    }

    @Test
    void commonConfigBuildsNamedExecutors() throws Exception {
        assertEquals("test-client", CommonConfig.INSTANCE.clientName());
        ExecutorService workers = CommonConfig.INSTANCE.executorService("workers");
        // The same name returns the cached executor; an unconfigured name gets a different one.
        assertSame(workers, CommonConfig.INSTANCE.executorService("workers"));
        assertNotSame(workers, CommonConfig.INSTANCE.executorService("unknown"));

        // the pool grows to maximumPoolSize before queueing: two blocking tasks meet
        CountDownLatch both = new CountDownLatch(2);
        // Each task counts down and then waits for the other; if the second task were queued
        // behind the first, the first would wait out its 5-second timeout and return false.
        Future<Boolean> first = workers.submit(() -> {
            both.countDown();
            return both.await(5, TimeUnit.SECONDS);
        });
        Future<Boolean> second = workers.submit(() -> {
            both.countDown();
            return both.await(5, TimeUnit.SECONDS);
        });
        // Both results being true means the two tasks ran at the same time on separate threads.
        assertTrue(first.get(10, TimeUnit.SECONDS));
        assertTrue(second.get(10, TimeUnit.SECONDS));
    }
}
