/*
 * Every call resolves its key to a bucket view on one Redisson client. The object variants of
 * delete and of the timeout methods reuse the string ones, because TTL and deletion act on the key
 * whatever codec wrote it. All writes pass through one private set that filters the timeout first.
 * Both updates keep the current TTL and are skipped when the key does not exist.
 */
package io.gitee.gzcltech.mvp.auth.repository;

import cn.dev33.satoken.dao.SaTokenDao;
import cn.dev33.satoken.util.SaFoxUtil;

import io.gitee.gzcltech.mvp.redisclient.RedisClientInstance;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;
import org.redisson.client.codec.Codec;
import org.redisson.client.codec.StringCodec;
import org.redisson.codec.SerializationCodec;

/**
 * sa-token 的 Redis 存储：经 redisclient 取得所配置连接的 Redisson 客户端；字符串以 StringCodec 存放，
 * 对象（会话、OAuth2 模型）以 JDK 序列化存放；超时以秒计，{@link #NEVER_EXPIRE} 为永不过期。
 */
public class RedissonSaTokenDao implements SaTokenDao {

    /**
     * JDK serialisation: stored objects must be Serializable, and the same classes must be on the
     * class path when they are read back.
     */
    private static final Codec OBJECT_CODEC = new SerializationCodec();

    private final RedissonClient client;

    public RedissonSaTokenDao(String redisConnection) {
        // A null connection name takes redisclient's default client; any other name selects that
        // configured connection.
        this.client = redisConnection == null ? RedisClientInstance.get().get() : RedisClientInstance.get().get(redisConnection);
    }

    @Override
    public String get(String key) {
        return stringBucket(key).get();
    }

    @Override
    public void set(String key, String value, long timeout) {
        set(stringBucket(key), value, timeout);
    }

    @Override
    public void update(String key, String value) {
        // getTimeout yields NOT_VALUE_EXPIRE (-2) for a missing key, so an update never creates a
        // key; setAndKeepTTL leaves the existing expiry untouched.
        if (getTimeout(key) != NOT_VALUE_EXPIRE) {
            stringBucket(key).setAndKeepTTL(value);
        }
    }

    @Override
    public void delete(String key) {
        stringBucket(key).delete();
    }

    @Override
    public long getTimeout(String key) {
        // Redisson reports the remaining life in milliseconds. For example, 1500 ms becomes (1500
        // + 999) / 1000 = 2 s, and 1 ms becomes 1 s, so a key with any life left never reads as 0.
        long ttl = stringBucket(key).remainTimeToLive();
        // -2: no such key, -1: no expiry; otherwise milliseconds, rounded up to seconds
        return ttl < 0 ? ttl : (ttl + 999) / 1000;
    }

    @Override
    public void updateTimeout(String key, long timeout) {
        RBucket<String> bucket = stringBucket(key);
        // NEVER_EXPIRE makes the key persistent; any other value sets a fresh TTL of that many
        // seconds.
        if (timeout == NEVER_EXPIRE) {
            bucket.clearExpire();
        } else {
            bucket.expire(Duration.ofSeconds(timeout));
        }
    }

    @Override
    public Object getObject(String key) {
        return objectBucket(key).get();
    }

    @Override
    public void setObject(String key, Object object, long timeout) {
        set(objectBucket(key), object, timeout);
    }

    @Override
    public void updateObject(String key, Object object) {
        // Same guard as update: a missing key is not recreated by an object update.
        if (getObjectTimeout(key) != NOT_VALUE_EXPIRE) {
            objectBucket(key).setAndKeepTTL(object);
        }
    }

    @Override
    public void deleteObject(String key) {
        // Deletion works on the key, so going through the string bucket also removes a value
        // written with the object codec.
        delete(key);
    }

    @Override
    public long getObjectTimeout(String key) {
        // TTL belongs to the key, not the codec, so the string bucket gives the same answer for an
        // object value.
        return getTimeout(key);
    }

    @Override
    public void updateObjectTimeout(String key, long timeout) {
        updateTimeout(key, timeout);
    }

    @Override
    public List<String> searchData(String prefix, String keyword, int start, int size, boolean sortType) {
        List<String> keys = new ArrayList<>();
        // Builds the glob prefix*keyword* and collects every matching key, then hands the whole
        // list to SaFoxUtil.searchList with start, size and sortType.
        client.getKeys().getKeysByPattern(prefix + "*" + keyword + "*").forEach(keys::add);
        return SaFoxUtil.searchList(keys, start, size, sortType);
    }

    private <V> void set(RBucket<V> bucket, V value, long timeout) {
        // 0 or below -2: not stored at all, as sa-token's own stores do
        if (timeout == 0 || timeout <= NOT_VALUE_EXPIRE) {
            return;
        }
        // -1 (NEVER_EXPIRE) stores without expiry; a positive value such as 1800 stores with a
        // 30-minute TTL.
        if (timeout == NEVER_EXPIRE) {
            bucket.set(value);
        } else {
            bucket.set(value, Duration.ofSeconds(timeout));
        }
    }

    private RBucket<String> stringBucket(String key) {
        // A bucket is only a view on the key, so a new one is made per call instead of being
        // cached.
        return client.getBucket(key, StringCodec.INSTANCE);
    }

    private RBucket<Object> objectBucket(String key) {
        return client.getBucket(key, OBJECT_CODEC);
    }
}
