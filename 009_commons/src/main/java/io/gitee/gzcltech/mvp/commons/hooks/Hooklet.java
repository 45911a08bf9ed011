package io.gitee.gzcltech.mvp.commons.hooks;

/**
 * JVM关闭时执行的钩子, 由{@link Hooks}按{@link #priority()}从小到大执行
 */
public abstract class Hooklet {

    public Hooklet() {
    }

    /**
     * 关闭时执行
     */
    public void onShutdown() {
    }

    /**
     * @return 优先级, 越小越先执行
     */
    public int priority() {
        return 0;
    }

    /**
     * @return 标识, 标识相同的钩子只注册一个
     */
    protected Object identity() {
        return this;
    }
}
