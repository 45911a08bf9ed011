/*
 * Pairs a RedissonClient with its connection name and an optional slot range from the connection's
 * options, so callers can test whether a slot belongs to this client.
 */
package io.gitee.gzcltech.mvp.redisclient.core;

import io.gitee.gzcltech.mvp.redisclient.config.ConnectionOption;

import lombok.Getter;

import org.redisson.api.RedissonClient;

@Getter
public class RedisClientWrapper {

    private final RedissonClient redisson;
    private final String name;
    private final Integer minSlot;
    private final Integer maxSlot;

    public RedisClientWrapper(RedissonClient redisson, ConnectionOption option) {
        this.redisson = redisson;
        this.name = option.getName();
        this.minSlot = option.getMinSlot();
        this.maxSlot = option.getMaxSlot();
    }

    public RedissonClient getClient() {
        return this.redisson;
    }

    /**
     * A negative minSlot means no range and never matches; a negative maxSlot leaves the top open.
     * Otherwise the range is half-open: with min 0 and max 8192, slot 8191 matches and 8192 does
     * not.
     */
    public boolean inSlot(int slot) {
        if (this.minSlot < 0) {
            return false;
        }
        if (this.maxSlot < 0) {
            return slot >= this.minSlot;
        }
        return slot >= this.minSlot && slot < this.maxSlot;
    }

    public static RedisClientWrapper from(RedissonClient redisson, ConnectionOption option) {
        return new RedisClientWrapper(redisson, option);
    }

}
