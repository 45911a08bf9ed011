/*
 * Builds a Lettuce Redis connection factory from one Redis URL, with no further settings applied.
 */
package io.gitee.gzcltech.ttm.redis;

import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;

/**
 * 由 Redis URL 创建 Lettuce 连接工厂；作为 Bean 返回时由容器初始化与销毁。
 */
public final class RedisConnectionFactories {

    private RedisConnectionFactories() {
    }

    public static LettuceConnectionFactory create(String url) {
        // The URL is parsed into a Redis configuration; the returned factory is not yet
        // initialized.
        return new LettuceConnectionFactory(LettuceConnectionFactory.createRedisConfiguration(url));
    }
}
