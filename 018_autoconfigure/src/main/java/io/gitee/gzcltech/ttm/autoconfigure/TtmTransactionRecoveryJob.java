/*
 * Runs a recovery pass that locks due global transactions, together with their branches, from the
 * store under a lease and hands each one to the processor registry. Outcomes are reported through
 * an observation hook. recover() either runs a single slot on the calling thread or submits one
 * slot task per configured worker to the executor and waits for them all. Each slot stops when the
 * store returns nothing or when it reaches its per-slot cap. Processing failures are logged and
 * counted but not rethrown, so one bad transaction does not end a slot.
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import io.gitee.gzcltech.ttm.server.observability.TtmObservation;
import io.gitee.gzcltech.ttm.server.processor.ProcessorRegistry;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Polls the store for due transactions and hands them to {@link ProcessorRegistry}.
 */
public class TtmTransactionRecoveryJob {

    private static final Logger log = LoggerFactory.getLogger(TtmTransactionRecoveryJob.class);

    private final Store store;
    private final ProcessorRegistry registry;
    private final TtmProperties properties;
    private final TtmObservation observation;
    private final ExecutorService recoveryExecutor;

    public TtmTransactionRecoveryJob(Store store,
                                     ProcessorRegistry registry,
                                     TtmProperties properties,
                                     ExecutorService recoveryExecutor) {
        this(store, registry, properties, recoveryExecutor, TtmObservation.noop());
    }

    public TtmTransactionRecoveryJob(Store store,
                                     ProcessorRegistry registry,
                                     TtmProperties properties,
                                     ExecutorService recoveryExecutor,
                                     TtmObservation observation) {
        this.store = store;
        this.registry = registry;
        this.properties = properties;
        this.recoveryExecutor = recoveryExecutor;
        // A null observation falls back to the no-op one, so later recordRecovery calls need no
        // null checks.
        this.observation = Objects.requireNonNullElse(observation, TtmObservation.noop());
    }

    public void recover() {
        Duration lease = properties.getRecovery().getLease();
        int workers = properties.getWorkerThreads();
        // A worker count of zero or below also takes this path, running slot 0 on the caller
        // without touching the executor.
        if (workers <= 1) {
            recoverSlot(lease, 0);
            return;
        }
        List<Callable<Void>> tasks = new ArrayList<>(workers);
        for (int slot = 0; slot < workers; slot++) {
            // The lambda can only capture an effectively final value, so the changing loop
            // variable is copied here.
            int index = slot;
            tasks.add(() -> {
                recoverSlot(lease, index);
                return null;
            });
        }
        try {
            // invokeAll blocks until every task is done, and get rethrows the first failure in
            // slot order. Because processing errors are caught inside the slot, a failure here
            // comes from the store or the observation.
            for (Future<Void> future : recoveryExecutor.invokeAll(tasks)) {
                future.get();
            }
        } catch (InterruptedException ex) {
            // The interrupt flag is restored and the method returns normally, leaving any
            // remaining futures unchecked.
            Thread.currentThread().interrupt();
        } catch (ExecutionException ex) {
            // Runtime causes are rethrown unchanged, and checked ones are wrapped.
            Throwable cause = Objects.requireNonNullElse(ex.getCause(), ex);
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            throw new IllegalStateException("ttm recovery worker failed", cause);
        }
    }

    private void recoverSlot(Duration lease, int slot) {
        // The cap is clamped to at least 1, so a configured 0 still lets each slot handle one
        // transaction.
        int maxPerSlot = Math.max(1, properties.getRecovery().getMaxTransactionsPerSlot());
        int processed = 0;
        while (processed < maxPerSlot) {
            boolean locked = store.lockOneGlobalTransWithBranches(lease).map(loaded -> {
                TransGlobalStore g = loaded.global();
                log.debug("ttm recovery locked gid={} type={} status={} slot={}", g.gid(), g.transType(), g.status(), slot);
                try {
                    registry.processReturning(g.gid(), g, loaded.branches(), g.owner());
                    observation.recordRecovery("ok");
                } catch (RuntimeException ex) {
                    observation.recordRecovery("error");
                    log.error("ttm recovery process failed gid={} slot={}", g.gid(), slot, ex);
                }
                // This returns true even after a processing failure, so the failed transaction
                // counts toward the cap and the loop moves on.
                return true;
            }).orElse(false);
            if (!locked) {
                // "idle" is recorded only when the slot found nothing at all; a slot that handles
                // 3 transactions and then runs dry records no idle.
                if (processed == 0) {
                    observation.recordRecovery("idle");
                    log.trace("ttm recovery no due transaction slot={}", slot);
                }
                break;
            }
            processed++;
        }
    }
}
