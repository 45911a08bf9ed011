/*
 * Derives one Redis key per transport channel from a shared prefix; with the prefix
 * "ttm:transport", clientSubmit returns "ttm:transport:client:submit".
 */
package io.gitee.gzcltech.ttm.redis;

/**
 * Redis 队列 / Stream 键名：每个 {@code ttm.client.*} / {@code ttm.server.*} 通道一个键。
 */
public final class RedisQueueNames {

    private final String prefix;

    /**
     * The prefix is used as given, so a null prefix yields keys that start with "null".
     */
    public RedisQueueNames(String prefix) {
        this.prefix = prefix;
    }

    public String clientPrepare() {
        return prefix + ":client:prepare";
    }

    public String clientRegisterBranch() {
        return prefix + ":client:register-branch";
    }

    public String clientSubmit() {
        return prefix + ":client:submit";
    }

    public String clientAbort() {
        return prefix + ":client:abort";
    }

    public String serverDispatch() {
        return prefix + ":server:dispatch";
    }

    public String serverQueryPrepared() {
        return prefix + ":server:query-prepared";
    }
}
