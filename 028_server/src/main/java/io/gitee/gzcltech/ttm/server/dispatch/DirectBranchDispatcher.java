/*
 * Runs branch calls against a local BranchHandlerInvoker, reading gid, op, trans type and branch
 * id from message headers. invoke resolves a timeout, then either calls the invoker on the
 * caller's thread or hands the call to the watchdog executor and waits. Each returned result or
 * runtime failure is timed and reported to the observation, tagged with the result status or
 * "error". A timeout yields ONGOING instead of an exception. close shuts the executor down only
 * when ownsWatchdog is set.
 */
package io.gitee.gzcltech.ttm.server.dispatch;

import io.gitee.gzcltech.ttm.client.dispatch.BranchHandlerInvoker;
import io.gitee.gzcltech.ttm.core.message.TransMessage;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.server.observability.TtmObservation;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * In-process branch dispatch using {@link BranchHandlerInvoker}.
 * Honors per-message {@code ttm-request-timeout-ms} with watchdog threads.
 */
public final class DirectBranchDispatcher implements BranchDispatch, AutoCloseable {

    private static final Logger log = LoggerFactory.getLogger(DirectBranchDispatcher.class);

    private final BranchHandlerInvoker invoker;
    private final long defaultReceiveTimeoutMs;
    private final TtmObservation observation;
    /**
     * Runs invoker calls whenever a positive timeout applies; ownsWatchdog decides whether close
     * may shut it down.
     */
    private final ExecutorService watchdog;
    private final boolean ownsWatchdog;

    public DirectBranchDispatcher(BranchHandlerInvoker invoker, long defaultReceiveTimeoutMs) {
        this(invoker, defaultReceiveTimeoutMs, TtmObservation.noop());
    }

    public DirectBranchDispatcher(BranchHandlerInvoker invoker, long defaultReceiveTimeoutMs, TtmObservation observation) {
        this(invoker, defaultReceiveTimeoutMs, observation, defaultWatchdog(), true);
    }

    public DirectBranchDispatcher(BranchHandlerInvoker invoker, long defaultReceiveTimeoutMs,
                                   TtmObservation observation, ExecutorService watchdog, boolean ownsWatchdog) {
        this.invoker = invoker;
        this.defaultReceiveTimeoutMs = defaultReceiveTimeoutMs;
        // A null observation falls back to the no-op one so later record calls need no null
        // checks.
        this.observation = Objects.requireNonNullElse(observation, TtmObservation.noop());
        this.watchdog = watchdog;
        this.ownsWatchdog = ownsWatchdog;
    }

    /**
     * Zero core threads plus a SynchronousQueue means each submit reuses an idle thread or starts
     * a new one, so calls never wait in a queue; idle threads exit after 60 seconds. Threads are
     * named ttm-branch-direct-1, -2 and so on, and are daemons so they do not keep the JVM alive.
     */
    private static ExecutorService defaultWatchdog() {
        ThreadFactory factory = new ThreadFactory() {
            private final AtomicLong seq = new AtomicLong();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "ttm-branch-direct-" + seq.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
        return new ThreadPoolExecutor(
                0,
                Integer.MAX_VALUE,
                60,
                TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                factory);
    }

    @Override
    public long defaultReceiveTimeoutMs() {
        return defaultReceiveTimeoutMs;
    }

    @Override
    public BranchResult dispatchBranch(String branchKey, TransMessage message) {
        return invoke(branchKey, message, false);
    }

    @Override
    public BranchResult queryPrepared(String branchKey, TransMessage message) {
        return invoke(branchKey, message, true);
    }

    private BranchResult invoke(String branchKey, TransMessage message, boolean queryPrepared) {
        // A missing header becomes an empty string; a header present with a null value becomes the
        // text "null" through String.valueOf.
        String gid = String.valueOf(message.headers().getOrDefault("ttm-gid", ""));
        String op = String.valueOf(message.headers().getOrDefault("ttm-op", ""));
        String transType = String.valueOf(message.headers().getOrDefault("ttm-trans-type", ""));
        String branchId = String.valueOf(message.headers().getOrDefault("ttm-branch-id", ""));
        // A null payload is replaced by an empty string, so the invoker never receives null.
        Object payload = Objects.requireNonNullElse(message.payload(), "");
        long timeoutMs = resolveTimeout(message);
        long start = System.nanoTime();
        try {
            // A timeout of zero or less can only come from the default, since resolveTimeout
            // accepts only positive header values; it runs the handler on the caller's thread with
            // no limit.
            BranchResult result = timeoutMs > 0
                    ? invokeWithTimeout(branchKey, gid, transType, branchId, op, payload, queryPrepared, timeoutMs)
                    : invokeDirect(branchKey, gid, transType, branchId, op, payload, queryPrepared);
            // Integer division truncates, e.g. 1,999,999 ns reports as 1 ms.
            long elapsedMs = (System.nanoTime() - start) / 1_000_000;
            log.debug("ttm timing branch-direct gid={} op={} branchKey={} elapsedMs={} timeoutMs={}",
                    gid, op, branchKey, elapsedMs, timeoutMs);
            // The lower-cased status name is the outcome tag, e.g. SUCCESS becomes "success"; a
            // timeout reports whatever status ONGOING carries.
            observation.recordBranchDispatch(transType, result.status().name().toLowerCase(), elapsedMs);
            return result;
        } catch (RuntimeException ex) {
            long elapsedMs = (System.nanoTime() - start) / 1_000_000;
            observation.recordBranchDispatch(transType, "error", elapsedMs);
            log.error("ttm branch direct error gid={} op={} branchKey={}", gid, op, branchKey, ex);
            throw ex;
        }
    }

    private BranchResult invokeDirect(String branchKey, String gid, String transType, String branchId,
                                      String op, Object payload, boolean queryPrepared) {
        return queryPrepared
                ? invoker.invokeQueryPrepared(branchKey, gid, branchId, payload)
                : invoker.invokeDispatch(branchKey, gid, transType, branchId, op, payload);
    }

    /**
     * Waits at most timeoutMs for the submitted call. On timeout the task is cancelled with
     * interruption and ONGOING is returned, though a handler that ignores interrupts keeps running
     * on its thread.
     */
    private BranchResult invokeWithTimeout(String branchKey, String gid, String transType, String branchId,
                                           String op, Object payload, boolean queryPrepared, long timeoutMs) {
        Future<BranchResult> future = watchdog.submit(() -> invokeDirect(branchKey, gid, transType, branchId, op, payload, queryPrepared));
        try {
            return future.get(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (TimeoutException ex) {
            future.cancel(true);
            log.warn("ttm branch direct timeout gid={} op={} branchKey={} timeoutMs={}", gid, op, branchKey, timeoutMs);
            return BranchResult.ONGOING;
        } catch (InterruptedException ex) {
            // Cancels the task, restores the caller's interrupt flag and surfaces the interruption
            // as an unchecked exception.
            future.cancel(true);
            Thread.currentThread().interrupt();
            throw new IllegalStateException("branch direct dispatch interrupted gid=" + gid + " branchKey=" + branchKey, ex);
        } catch (ExecutionException ex) {
            // Unwraps the handler's own failure so callers see the same exception as on the direct
            // path; only checked causes get wrapped.
            Throwable cause = ex.getCause();
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("branch direct dispatch failed gid=" + gid + " branchKey=" + branchKey, cause);
        }
    }

    /**
     * A header wins only when it is a positive Number or a positive decimal string, trimmed first:
     * " 5000 " gives 5000. "0", "-1", "abc", a Double 0.5 (longValue 0) or a missing header all
     * fall back to the default.
     */
    private long resolveTimeout(TransMessage message) {
        Object raw = message.headers().get("ttm-request-timeout-ms");
        if (raw instanceof Number number && number.longValue() > 0) {
            return number.longValue();
        }
        if (raw instanceof String text) {
            try {
                long parsed = Long.parseLong(text.trim());
                if (parsed > 0) {
                    return parsed;
                }
            } catch (NumberFormatException ignored) {
                // fall through
            }
        }
        return defaultReceiveTimeoutMs;
    }

    @Override
    public void close() {
        if (ownsWatchdog && watchdog != null) {
            watchdog.shutdownNow();
        }
    }
}
