/*
 * Gives access to RedissonClient instances by connection name, with "default" used when no name is
 * given.
 */
package io.gitee.gzcltech.mvp.redisclient.core;

import io.gitee.gzcltech.mvp.component.Component;

import org.redisson.api.RedissonClient;

/**
 * RedisClient 管理【连接复用】
 */
public interface RedisClientComponent extends Component {

    /**
     * 默认：获取名称为：default 的连接
     */
    default RedissonClient get() {
        return this.get("default");
    }

    /**
     * 请注意：客户端需自行定义连接名称，如：A、B……
     */
    default RedissonClient get(String connection) {
        // Parses the text first, so "B/POOL" asks for connection B with the POOL policy.
        return this.get(Connection.create(connection));
    }

    RedissonClient get(Connection connection);

    void close(String name);

    static RedisClientComponent create() {
        return new DefaultRedisClientComponent();
    }

}
