/*
 * Kinds of cache an option can select, with MAP as the default.
 */
package io.gitee.gzcltech.mvp.redisclient.config;

public enum CacheType {
    MAP,
    LOCAL_MAP,
    TTL_MAP
}
