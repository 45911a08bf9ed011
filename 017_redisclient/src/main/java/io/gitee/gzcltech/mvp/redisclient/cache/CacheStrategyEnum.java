/*
 * CACHE_FIRST locks single-entry writer calls per key; DB_FIRST writes straight through.
 */
package io.gitee.gzcltech.mvp.redisclient.cache;

public enum CacheStrategyEnum {

    CACHE_FIRST,
    DB_FIRST

}
