/*
 * Builds the SQL that differs between MySQL, PostgreSQL and H2: inserts that skip conflicting
 * rows, plus a capability flag for SKIP LOCKED. fromJdbcUrl picks a constant by matching markers
 * in the JDBC URL, and the stores call the chosen constant's methods to assemble statements.
 */
package io.gitee.gzcltech.ttm.storage.jdbc;

/**
 * JDBC 方言策略：处理 {@code INSERT IGNORE} / {@code ON CONFLICT} 等差异。
 */
public enum SqlDialect {

    MYSQL {
        @Override
        public String insertIgnore(String table, String columns, String values, String conflictTarget) {
            // conflictTarget is ignored: INSERT IGNORE skips a conflict on any unique key.
            return "INSERT IGNORE INTO " + table + " (" + columns + ") VALUES (" + values + ")";
        }
    },
    POSTGRESQL {
        @Override
        public String insertIgnore(String table, String columns, String values, String conflictTarget) {
            // Only conflicts on the listed conflictTarget columns are skipped; a violation of any
            // other constraint still fails.
            return "INSERT INTO " + table + " (" + columns + ") VALUES (" + values + ")"
                    + " ON CONFLICT " + conflictTarget + " DO NOTHING";
        }
    },
    /** H2：使用 INSERT IGNORE 语法（需 MySQL 兼容模式） */
    H2 {
        @Override
        public String insertIgnore(String table, String columns, String values, String conflictTarget) {
            return "INSERT IGNORE INTO " + table + " (" + columns + ") VALUES (" + values + ")";
        }
    };

    /** 单行插入，忽略主键/唯一键冲突 */
    public abstract String insertIgnore(String table, String columns, String values, String conflictTarget);

    /** 多行插入，忽略主键/唯一键冲突 */
    public String insertIgnoreRows(String table, String columns, int rowCount, String rowPlaceholders, String conflictTarget) {
        // Repeats the row group rowCount times, e.g. rowCount 2 with "?, ?" gives "(?, ?), (?,
        // ?)"; a rowCount of 0 or less leaves the list empty.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rowCount; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append('(').append(rowPlaceholders).append(')');
        }
        return switch (this) {
            case MYSQL, H2 -> "INSERT IGNORE INTO " + table + " (" + columns + ") VALUES " + sb;
            case POSTGRESQL -> "INSERT INTO " + table + " (" + columns + ") VALUES " + sb
                    + " ON CONFLICT " + conflictTarget + " DO NOTHING";
        };
    }

    /** 是否支持 {@code FOR UPDATE SKIP LOCKED} */
    public boolean supportsSkipLocked() {
        // False for H2, which sends the stores to their H2-specific code paths.
        return this == MYSQL || this == POSTGRESQL;
    }

    public static SqlDialect fromJdbcUrl(String jdbcUrl) {
        // A null URL falls back to MYSQL, the same result as any URL without a recognized marker.
        if (jdbcUrl == null) {
            return MYSQL;
        }
        String url = jdbcUrl.toLowerCase();
        if (url.contains(":h2:")) {
            return H2;
        }
        if (url.contains(":postgresql:") || url.contains(":postgres:")) {
            return POSTGRESQL;
        }
        return MYSQL;
    }
}
