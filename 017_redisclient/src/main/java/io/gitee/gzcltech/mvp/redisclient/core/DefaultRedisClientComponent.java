/*
 * Default component whose name is fixed; all connection handling comes from the parent class.
 */
package io.gitee.gzcltech.mvp.redisclient.core;

/**
 * 默认的 Redisson 连接组件。
 */
public class DefaultRedisClientComponent extends AbstractRedisClientComponent {

    @Override
    public String getName() {
        return "default[redis_client]";
    }
}
