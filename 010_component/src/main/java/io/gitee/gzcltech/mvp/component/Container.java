/*
 * The contract for units of work driven by a ContainerComponent: run launches the work, doRun
 * performs one pass, and a false result asks to stop.
 */
package io.gitee.gzcltech.mvp.component;

public interface Container extends AutoCloseable {

    void startUp();

    void shutdown();

    default boolean beforeRunning() {
        return true;
    }

    void run();

    boolean doRun();

    default void beforeStopping() {
    }

    @Override
    default void close() {
    }

    default int priority() {
        // The default shutdown priority is NORMAL, which is 0.
        return ShutdownPriority.NORMAL.getValue();
    }
}
