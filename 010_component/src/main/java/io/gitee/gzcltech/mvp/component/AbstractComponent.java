/*
 * Moves a component through the states in an AtomicReference (NEW, STARTING, then RUNNING or
 * START_ERROR; then CLOSING, then TERMINATED or ERROR) and calls the overridable hooks around each
 * step. reentrantStart wins the NEW to STARTING switch, then runs beforeRunning, dependOnStart,
 * initialize and start, and registers a shutdown hooklet. It then releases a running latch so that
 * waiters in awaitRunning can go on, and doRun follows. reentrantStop wins CLOSING from STARTING,
 * RUNNING or START_ERROR, runs beforeStopping, stop and destroy, and releases a stopping latch
 * before doTerminate. Repeated or concurrent calls return early, because only one caller wins each
 * compare-and-set.
 */
package io.gitee.gzcltech.mvp.component;

import io.gitee.gzcltech.mvp.commons.hooks.Hooklet;
import io.gitee.gzcltech.mvp.commons.hooks.Hooks;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractComponent implements Component {

    /**
     * The logger is named after the Component interface, so every subclass logs under that one
     * name.
     */
    protected static final Logger log = Logger.getLogger(Component.class.getName());
    private static final String KEY_SHUTDOWN_TIMEOUT = "component.shutdown.timeout.ms";
    private static final String KEY_RUNNING_TIMEOUT = "component.running.timeout.ms";
    private static final String KEY_TERMINATED_TIMEOUT = "component.terminated.timeout.ms";
    private static final long DEFAULT_SHUTDOWN_TIMEOUT = 300_000L;
    private static final long DEFAULT_RUNNING_TIMEOUT = 60_000L;
    private static final long DEFAULT_TERMINATED_TIMEOUT = 60_000L;
    private Hooklet shutdownHook;
    /**
     * Holds the lifecycle state; each change is made by compare-and-set, so only one thread wins a
     * given transition.
     */
    private final AtomicReference<StateEnum> state = new AtomicReference<>(StateEnum.NEW);
    /**
     * Created only when a start wins NEW to STARTING, and counted down when that start attempt
     * ends; it stays null if no start was ever claimed.
     */
    private volatile CountDownLatch runningLatch;
    /**
     * Created anew by the thread that owns a stop, and counted down in its finally block.
     */
    private CountDownLatch stoppingLatch;
    /**
     * Set to true only after a start reaches RUNNING, so beforeStopping runs only for components
     * that fully started.
     */
    private volatile boolean running = false;

    @Override
    public void reentrantStart() {
        reentrantStart0();
    }

    @Override
    public void reentrantStop() {
        reentrantStop0();
    }

    protected void reentrantStart0() {
        // START_ERROR, CLOSING, TERMINATED and ERROR all order after RUNNING, so a component that
        // failed to start or was closed cannot be started again this way.
        if (state.get().ordinal() >= StateEnum.RUNNING.ordinal()) {
            //无需重复启动
            return;
        }

        //启动开始
        reentrantStartInternal();

        //检查是否可以运行
        log.info(String.format("reentrantStart awaitRunning, current state %s", state.get().name()));
        // A caller that lost the race to start waits here on the winner's latch. For example, if
        // beforeRunning returns false, the state stays STARTING and the latch is released, so
        // awaitRunning is true but isRunning is false, and the else branch throws.
        if (awaitRunning() && isRunning()) {
            log.warning(String.format("reentrantStart component %s is running, current state %s", getName(), state.get().name()));
            //启动后操作
            doRun();

        } else {
            log.warning(String.format("reentrantStart component %s is not running, current state %s", getName(), state.get().name()));
            if (state.get().ordinal() != StateEnum.RUNNING.ordinal()) {
                // The exception is thrown only when the state is not RUNNING, such as START_ERROR,
                // STARTING or CLOSING. A timed-out wait on a component that did reach RUNNING just
                // skips doRun.
                throw new IllegalMonitorStateException("reentrantStart component is not running");
            }
        }


    }

    protected void reentrantStop0() {
        // NEW still falls through. ensureClosing then claims nothing, no stopping latch exists,
        // awaitTerminated returns true at once, and doTerminate runs.
        if (state.get().ordinal() >= StateEnum.TERMINATED.ordinal()) {
            //无需停止
            return;
        }
        //开始终止
        reentrantStopInternal();

        //等待停止后操作完成
        log.warning(String.format("reentrantStop awaitTerminated, current state %s", state.get().name()));
        if (awaitTerminated()) {
            log.warning(String.format("reentrantStop component %s is terminated, current state %s", getName(), state.get().name()));
            doTerminate();

        } else {
            log.warning(String.format("reentrantStop component %s is not terminated, current state %s", getName(), state.get().name()));
        }
    }

    /**
     * Start internal.
     */
    private void reentrantStartInternal() {
        if (ensureStarting()) {
            return;
        }

        //启动
        try {
            // When this returns false, nothing else runs and the state is left at STARTING.
            if (!beforeRunning()) {
                //可以继续启动吗? 如果可以启动直接启动,如果不可以,直接返回,无需修改状态
                log.info(String.format("reentrantStart - 0:<%s>Current Start state:%s, beforeRunning: false", getName(), state.get().name()));
                return;
            }
            //立即启动
            dependOnStart();
            // An exception from initialize, start or hooklet registration lands in the catch below
            // and turns the state into START_ERROR.
            startInternal();
            log.info(String.format("reentrantStart - 1:<%s>Current Start state:%s", getName(), state.get().name()));
            //准备就绪
            if (state.compareAndSet(StateEnum.STARTING, StateEnum.RUNNING)) {
                afterRunning();
                ActiveComponents.add(this);
                running = true;
            } else {
                if (state.get().ordinal() >= StateEnum.RUNNING.ordinal()) {
                    log.warning(String.format("reentrantStart - Started <%s>Current Start state:%s", getName(),
                            state.get().name()));
                }
            }
            log.info(String.format("reentrantStart - 2:<%s>Current Start state:%s", getName(), state.get().name()));
        } catch (Exception e) {
            //现在只能是STARTING, RUNNING 状态
            if (state.compareAndSet(StateEnum.STARTING, StateEnum.START_ERROR) ||
                    state.compareAndSet(StateEnum.RUNNING, StateEnum.START_ERROR)) {
                log.warning(String.format("reentrantStart - Start error <%s>Current Start state:%s", getName(),
                        state.get().name()));
            }
            error(e);
        } finally {
            // The latch is always released, so awaitRunning callers, including a stop waiting in
            // ensureClosing, do not block until their timeout.
            runningLatch.countDown();
        }

    }

    @Override
    public boolean beforeRunning() {
        log.info(String.format("beforeRunning - <%s>Current Start state:%s", getName(), state.get().name()));
        return true;
    }

    @Override
    public void afterRunning() {
        log.info(String.format("afterRunning - <%s>Current Start state:%s", getName(), state.get().name()));
    }

    @Override
    public void doRun() {
        log.info(String.format("doRun - <%s>Current Start state:%s", getName(), state.get().name()));
    }

    @Override
    public void doTerminate() {
        log.info(String.format("doTerminate - <%s>Current Start state:%s", getName(), state.get().name()));
    }

    @Override
    public void beforeStopping() {
        log.info(String.format("beforeStopping - <%s>Current Start state:%s", getName(), state.get().name()));
    }


    /**
     * This is synchronized together with the block in ensureClosing, so a stop cannot switch
     * STARTING to CLOSING between the switch here and the creation of the latch. That switch would
     * make it wait on a null latch.
     */
    private synchronized boolean ensureStarting() {
        log.info(String.format("ensureStarting - <%s>0:current start state:%s", getName(), state.get().name()));
        if (state.compareAndSet(StateEnum.NEW, StateEnum.STARTING)) {
            runningLatch = new CountDownLatch(1);
            return false;
        }
        //已经启动中或者已经启动
        return true;
    }

    private void reentrantStopInternal() {
        if (ensureClosing()) {
            return;
        }

        //开始关闭
        stoppingLatch = new CountDownLatch(1);
        try {
            log.info(String.format("reentrantStop - <%s>Current Stop state:%s, running: %s", getName(), state.get().name(), running));
            // The flag is cleared so that a second pass cannot call beforeStopping again.
            if (running) {
                beforeStopping();
                running = false;
            }
            stop();
            destroy();
            //准备关闭
            if (state.compareAndSet(StateEnum.CLOSING, StateEnum.TERMINATED)) {

                log.info(String.format("reentrantStop - <%s>Current Stop state:%s", getName(), state.get().name()));
            } else {
                log.warning(String.format("reentrantStop - <%s>Current Stop state:%s", getName(), state.get().name()));
            }
            // Cleared after stopping, which is why reentrantStopAndRemoveHooklet reads the hooklet
            // before it calls reentrantStop.
            shutdownHook = null;
        } catch (Exception e) {
            // error is reported only if this thread moves CLOSING to ERROR.
            if (state.compareAndSet(StateEnum.CLOSING, StateEnum.ERROR)) {
                log.warning(String.format("reentrantStart - Stop error <%s>Current Start state:%s", getName(), state.get().name()));
                error(e);
            }

        } finally {
            stoppingLatch.countDown();
        }


    }

    /**
     * Returns false when this caller now owns the close, and true for NEW, CLOSING, TERMINATED and
     * ERROR, where nothing is done.
     */
    private boolean ensureClosing() {
        log.info(String.format("ensureClosing - <%s>Current Stop state:%s", getName(), state.get().name()));
        boolean closingFromStarting;
        synchronized (this) {
            closingFromStarting = state.compareAndSet(StateEnum.STARTING, StateEnum.CLOSING);
        }
        if (closingFromStarting) {
            //等待服务启动后,重复去关闭
            awaitRunning();
            return false;
        }

        if (state.compareAndSet(StateEnum.RUNNING, StateEnum.CLOSING)) {
            // The latch was already released when RUNNING was reached, so this returns at once.
            awaitRunning();
            return false;
        }

        if (state.compareAndSet(StateEnum.START_ERROR, StateEnum.CLOSING)) {
            return false;
        }

        return true;
    }

    @Override
    public boolean isAlive() {
        // A compare-and-set from RUNNING to RUNNING changes nothing and acts as a read: it is true
        // only while the state is RUNNING.
        return state.compareAndSet(StateEnum.RUNNING, StateEnum.RUNNING);
    }

    @Override
    public void reentrantStopAndRemoveHooklet() {
        // The component is removed from the registry before stopping. The hooklet is captured
        // first because reentrantStopInternal sets the field to null.
        ActiveComponents.remove(this);
        Hooklet hooklet = shutdownHook;
        reentrantStop();
        if (hooklet != null) {
            Hooks.getInstance().remove(hooklet);
        }
    }

    @Override
    public StateEnum getState() {
        return state.get();
    }

    @Override
    public boolean isRunning() {
        return state.get() == StateEnum.RUNNING;
    }

    private void startInternal() {
        // initialize always runs before start, and the hooklet is registered only after both
        // succeed.
        initialize();
        start();
        if (hasAutoClose()) {
            shutdownHook = createHooklet();
            Hooks.getInstance().addAndGet(shutdownHook);
        }
    }

    @Override
    public int getShutdownPriority() {
        // LIB_LOWER is 1000, so by the default in Component the startup priority is -1000.
        return ShutdownPriority.LIB_LOWER.getValue();
    }

    protected boolean hasAutoClose() {
        return true;
    }

    /**

     * @return 关闭超时时间,默认5分钟,可以通过系统属性进行修改
     */
    protected Duration getShutdownAwait() {

        // Long.getLong falls back to the default when the system property is absent or not a valid
        // long. For example, component.shutdown.timeout.ms=10000 gives 10 seconds.
        long timeout = Long.getLong(KEY_SHUTDOWN_TIMEOUT, DEFAULT_SHUTDOWN_TIMEOUT);
        return Duration.ofMillis(timeout);
    }

    protected void dependOnStart() {
        // Subclass should implement this method if they depend on other components
    }

    /**
     * CreateService hooklet service hooklet.
     *

     * @return the service hooklet
     */
    protected Hooklet createHooklet() {
        // The hooklet calls reentrantStop when the hook fires, ordered by getShutdownPriority.
        return new ComponentHooklet(this, getShutdownPriority());
    }


    @Override
    public boolean awaitRunning() {
        // The default is 60000 ms, that is 60 seconds, unless component.running.timeout.ms is set.
        long timeout = Long.getLong(KEY_RUNNING_TIMEOUT, DEFAULT_RUNNING_TIMEOUT);
        return awaitRunning(Duration.ofMillis(timeout));
    }

    @Override
    public boolean awaitRunning(Duration timeout) {
        try {
            // No start has been claimed (for example, the state is still NEW), so there is nothing
            // to wait for.
            if (runningLatch == null) {
                return true;
            }
            return runningLatch.await(timeout.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the wait is reported as not completed.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public boolean awaitTerminated() {
        long timeout = Long.getLong(KEY_TERMINATED_TIMEOUT, DEFAULT_TERMINATED_TIMEOUT);
        return awaitTerminated(Duration.ofMillis(timeout));
    }

    @Override
    public boolean awaitTerminated(Duration timeout) {
        try {
            // Without a stop owner there is no latch, and the wait succeeds at once.
            if (stoppingLatch == null) {
                return true;
            }
            return stoppingLatch.await(timeout.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    public void error(Exception exception) {
        log.log(Level.WARNING, "error", exception);
    }

    @Override
    public void close() {
        // Closing, including through try-with-resources, stops the component and also removes it
        // from the registry and from the hooks.
        reentrantStopAndRemoveHooklet();
    }

}
