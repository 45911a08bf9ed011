/*
 * Holds one process-wide RedisClientComponent. get creates it lazily with double-checked locking.
 * set swaps it, closing the previous component unless it equals the new one. Both methods use the
 * same lock object, so a swap and a lazy creation never interleave.
 */
package io.gitee.gzcltech.mvp.redisclient;

import io.gitee.gzcltech.mvp.redisclient.core.RedisClientComponent;

import java.util.logging.Logger;

public class RedisClientInstance {

    private static final Logger log = Logger.getLogger(RedisClientInstance.class.getName());

    /**
     * Volatile so the unlocked first check in get sees a fully built component once another thread
     * has published it.
     */
    private static volatile RedisClientComponent globalHolder = null;
    private static final Object globalLock = new Object();

    /**
     * 获取原对象
     *
     * @return redis providers
     */
    public static RedisClientComponent get() {
        if (null == globalHolder) {
            synchronized (globalLock) {
                if (null == globalHolder) {
                    globalHolder = RedisClientComponent.create();
                }
            }
        }
        return globalHolder;
    }

    /**
     * 全局设置
     *
     * @param custom 定制化提供者
     * @return redis providers
     */
    public static RedisClientComponent set(RedisClientComponent custom) {
        synchronized (globalLock) {
            RedisClientComponent provider = globalHolder;
            if (null != provider) {
                if (provider.equals(custom)) {
                    return provider;
                }
                log.info(String.format("close %s now %s", provider.getName(), custom.getName()));
                provider.close();
            }
            globalHolder = custom;
        }
        // Re-reads the field through get, so passing null stores null and the next get builds a
        // fresh default component.
        return get();
    }
}
