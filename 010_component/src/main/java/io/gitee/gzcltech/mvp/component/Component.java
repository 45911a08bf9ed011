package io.gitee.gzcltech.mvp.component;

import java.time.Duration;

public interface Component extends Lifecycle, AutoCloseable, Comparable<Component> {

    /**
     * 获取Component的名称
     *

     * @return the name string
     */
    String getName();

    /**
     * Reentrant start beside default activate might be called more
     * than once.
     */
    void reentrantStart();

    /**
     * Reentrant stop beside default deactivate might be called more
     * than once.
     */
    void reentrantStop();

    /**
     * Reentrant stop and remove hooklet beside default deactivate might be called more
     * than once.
     */
    void reentrantStopAndRemoveHooklet();

    /**
     * 在何时进行关闭service
     * @return the priority
     */
    int getShutdownPriority();

    /**
     * Gets service state.
     *

     * @return the state
     */
    StateEnum getState();

    /**
     * 启用之前操作,如果返回值为false,不继续启动
     *
     * @return boolean
     */
    boolean beforeRunning();
    /**
     * 启用之后操作
     */
    void afterRunning();

    /**
     * 启动后操作
     */
    void doRun();

    /**
     * 失活时后操作
     */
    void doTerminate();

    /**
     * 失活前操作
     */
    void beforeStopping();

    /**
     * 等待服务启动
     */
    boolean awaitRunning();

    /**
     * 等待服务启动,设置超时
     */
    boolean awaitRunning(Duration timeout);

    /**
     * 等待服务失活
     */
    boolean awaitTerminated();

    /**
     * 等待服务失活,设置超时
     */
    boolean awaitTerminated(Duration timeout);

    /**
     * 异常处理
     */
    void error(Exception exception);

    default int getStartupPriority(){
        return Math.negateExact(getShutdownPriority());
    }

    boolean isRunning();
    @Override
    void close();

    @Override
    default int compareTo(Component other) {
        return this.getName().compareTo(other.getName());
    }
}
