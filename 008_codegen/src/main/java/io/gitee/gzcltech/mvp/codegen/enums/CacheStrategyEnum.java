package io.gitee.gzcltech.mvp.codegen.enums;

/**
 * 缓存加载策略
 */
public enum CacheStrategyEnum {
    /**
     * 缓存第一
     */
    CACHE_FIRST,
    /**
     * 数据库第一
     */
    DB_FIRST;


}
