package io.gitee.gzcltech.mvp.redisclient.core;

/**
 * 连接借用策略（MATCH / HASH / POOL）。
 */
public enum ConnectionPolicy {

    MATCH,

    HASH,

    POOL

}
