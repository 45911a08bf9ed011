/*
 * Repeats doRun on a single daemon thread, pausing for sleepTimeout between passes. It stops when
 * the component leaves RUNNING or a pass asks to stop, then shuts the container down.
 */
package io.gitee.gzcltech.mvp.component;

import io.gitee.gzcltech.mvp.commons.MoreThreads;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.logging.Level;

public abstract class ComputationContainer extends AbstractContainer implements Container {

    protected volatile boolean closing = false;

    public ComputationContainer(String name) {
        super(name);
    }

    @Override
    public final void run() {
        // Called from ContainerComponent.doRun after the component reaches RUNNING, so the loop
        // begins with isRunning true.
        MoreThreads.daemonPool().fixed(name, 1).execute(this::run0);
    }

    private void run0() {
        while (true) {
            if (!isRunning()) {
                break;
            }
            log.fine(String.format("run current state %s", state()));

            if (closing) {
                break;
            }

            // A false result or an exception other than IgnoredException sets closing. The next
            // pass then breaks at the closing check.
            if (!doOneIterator()) {
                closing = true;
                LockSupport.parkNanos(Duration.ofMillis(1).toNanos());
                continue;
            }

            Duration timeout = sleepTimeout();
            // With a null or zero timeout, passes run back to back with no pause.
            if (timeout != null && !timeout.isZero()) {
                LockSupport.parkNanos(timeout.toNanos());
            }
        }

        // This stops the wrapped component, which ends in TERMINATED unless stopping fails.
        shutdown();
        log.info(String.format("run current state %s, closing %s", state(), closing));
    }


    /**
     * @return false 需要停止线程
     */
    private boolean doOneIterator() {

        try {
            return doRun();
        } catch (Exception e) {
            log.log(Level.WARNING, String.format("doRun is error, state:%s", state()), e);
            // An IgnoredException counts as a successful pass, so the loop keeps going.
            return e instanceof IgnoredException;
        }
    }


}
