/*
 * Optional lifecycle callbacks with empty defaults. AbstractComponent calls initialize and start
 * while starting, and stop and destroy while stopping.
 */
package io.gitee.gzcltech.mvp.component;

public interface Lifecycle {

    /**
     * 构造函数之后,其他所有属性设置后执行
     */
    default void postConstruct() {
    }

    /**
     * 初始化方法
     */
    default void initialize() {
    }

    /**
     * 启动方法
     */
    default void start() {
    }

    /**
     * 停止方法
     */
    default void stop() {
    }

    /**
     * 关闭后执行方法,一般用于资源清理,或者跟外部资源交互
     */
    default void destroy() {
    }

    /**
     * 是否活动状态
     *
     * @return boolean
     */
    default boolean isAlive() {
        // AbstractComponent overrides this to report true only in RUNNING.
        return false;
    }
}
