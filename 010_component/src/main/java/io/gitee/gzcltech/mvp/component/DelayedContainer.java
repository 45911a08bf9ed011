/*
 * Runs doRun at a fixed rate on a single scheduled thread, first after initDelay (zero here) and
 * then every sleepTimeout. Each tick checks the saved future. Once closing is set, the tick
 * cancels the schedule and shuts the container down; otherwise it does one pass while the
 * component is running. beforeStopping cancels the schedule so that a stop from outside ends
 * further ticks.
 */
package io.gitee.gzcltech.mvp.component;

import io.gitee.gzcltech.mvp.commons.MoreThreads;

import java.time.Duration;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Level;

/**
 * 延迟处理,没有延迟时间
 */
public abstract class DelayedContainer extends AbstractContainer implements Container {

    protected volatile boolean closing = false;
    private volatile ScheduledFuture<?> scheduledFuture;

    public DelayedContainer(String name) {
        super(name);
    }

    @Override
    public final synchronized void run() {
        // Synchronized so that a first tick firing before the assignment blocks on the monitor in
        // run0 until the future is stored.
        scheduledFuture = MoreThreads.pool()
                .scheduled(name, 1)
                .scheduleAtFixedRate(this::run0, initDelay().toMillis(), sleepTimeout().toMillis(), TimeUnit.MILLISECONDS);
    }

    private void run0() {
        if (scheduledFuture == null) {
            synchronized (this) {
                // 等待 run() 保存调度句柄
            }
        }
        log.fine(String.format("run current state %s", state()));

        // After a cancel, any tick that still fires only logs and does nothing.
        if (scheduledFuture != null && !scheduledFuture.isCancelled() && !scheduledFuture.isDone()) {

            if (closing) {
                scheduledFuture.cancel(false);
                shutdown();
                log.info(String.format("run current state %s, closing %s", state(), closing));
                return;
            }

            if (isRunning()) {
                // A failed pass only sets closing. The next tick, one period later (for example
                // 500 ms), cancels the schedule and shuts down.
                if (!doOneIterator()) {
                    closing = true;
                    LockSupport.parkNanos(Duration.ofMillis(1).toNanos());
                }
            }
        } else {
            log.info(String.format("run current state %s, closing %s", state(), closing));
        }
    }

    @Override
    public void beforeStopping() {
        if (scheduledFuture != null) {
            // cancel(false) lets a tick that is already running finish.
            scheduledFuture.cancel(false);
        }
    }

    /**
     * @return false 需要停止线程
     */
    private boolean doOneIterator() {

        try {
            return doRun();
        } catch (Exception e) {
            log.log(Level.WARNING, String.format("doRun is error, state:%s", state()), e);
            return e instanceof IgnoredException;
        }
    }

    protected Duration initDelay() {
        return Duration.ZERO;
    }
}
