package io.gitee.gzcltech.cyber.autoconfigure.time;

/**
 * 数据库类型枚举（时间检查用途）.
 *
 * <p>当前支持 MySQL 和 PostgreSQL 两种数据库的时间检查。</p>
 */
public enum DatabaseType {

    /**
     * MySQL 数据库.
     *
     * <p>默认使用 CURRENT_TIMESTAMP 查询服务器时间。</p>
     */
    MYSQL,

    /**
     * PostgreSQL 数据库.
     *
     * <p>默认使用 CURRENT_TIMESTAMP 查询服务器时间。</p>
     */
    POSTGRESQL
}
