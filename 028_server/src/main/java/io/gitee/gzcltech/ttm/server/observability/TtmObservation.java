/*
 * Records TTM metrics on a Micrometer registry: counters for branch dispatch, coordinator
 * operations, processor runs and recovery, plus timers for branch dispatch and coordinator time.
 * Every record method returns at once when the registry is null, which is how the shared noop()
 * instance turns all calls into nothing. Timers are built once per tag combination and cached in
 * two concurrent maps. Counters are looked up from the registry on each call.
 */
package io.gitee.gzcltech.ttm.server.observability;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Timer;

import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * TTM 核心指标门面；Micrometer 未启用时所有调用为 no-op。
 */
public final class TtmObservation {

    /**
     * Shared instance built with a null registry, so every record call on it returns without
     * effect.
     */
    private static final TtmObservation NOOP = new TtmObservation(null);

    private final MeterRegistry registry;
    /**
     * Branch timers are keyed by "type|outcome"; for example, a null type with outcome "ok" gives
     * the key "|ok".
     */
    private final ConcurrentHashMap<String, Timer> branchTimers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Timer> coordinatorTimers = new ConcurrentHashMap<>();

    public TtmObservation(MeterRegistry registry) {
        this.registry = registry;
    }

    public static TtmObservation noop() {
        return NOOP;
    }

    public void recordBranchDispatch(String transType, String outcome, long elapsedMs) {
        if (registry == null) {
            return;
        }
        registry.counter("ttm.branch.dispatch", "type", nullToEmpty(transType), "outcome", outcome).increment();
        branchTimer(transType, outcome).record(elapsedMs, TimeUnit.MILLISECONDS);
    }

    public void recordCoordinator(String operation, long elapsedMs) {
        if (registry == null) {
            return;
        }
        registry.counter("ttm.coordinator", "operation", operation).increment();
        // Timers are cached per operation name; a null operation throws here because
        // ConcurrentHashMap rejects null keys.
        coordinatorTimers
                .computeIfAbsent(operation, op -> Timer.builder("ttm.coordinator.time").tag("operation", op).register(registry))
                .record(elapsedMs, TimeUnit.MILLISECONDS);
    }

    public void recordProcessor(String transType, String outcome) {
        if (registry == null) {
            return;
        }
        registry.counter("ttm.processor", "type", nullToEmpty(transType), "outcome", outcome).increment();
    }

    public void recordRecovery(String outcome) {
        if (registry == null) {
            return;
        }
        registry.counter("ttm.recovery", "outcome", outcome).increment();
    }

    private Timer branchTimer(String transType, String outcome) {
        String key = nullToEmpty(transType) + "|" + outcome;
        return branchTimers.computeIfAbsent(
                key,
                k -> Timer.builder("ttm.branch.dispatch.time")
                        .tag("type", nullToEmpty(transType))
                        .tag("outcome", outcome)
                        .register(registry)
        );
    }

    private static String nullToEmpty(String value) {
        return Objects.requireNonNullElse(value, "");
    }
}
