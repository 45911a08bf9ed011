-- TTM coordinator tables for MySQL 8 / MariaDB >= 10.6
CREATE TABLE IF NOT EXISTS ttm_trans_global (
    id             BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    gid            VARCHAR(128) NOT NULL,
    trans_type     VARCHAR(16)  NOT NULL,
    status         VARCHAR(16)  NOT NULL,
    query_prepared VARCHAR(256) NOT NULL DEFAULT '',
    protocol       VARCHAR(32)  NOT NULL DEFAULT '',
    options        TEXT,
    custom_data    TEXT,
    next_cron_time BIGINT       NOT NULL DEFAULT 0,
    owner          VARCHAR(128) NOT NULL DEFAULT '',
    create_time    TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
    UNIQUE KEY uk_ttm_trans_global_gid (gid),
    KEY idx_ttm_trans_global_cron (status, next_cron_time),
    KEY idx_ttm_trans_global_owner (owner),
    KEY idx_ttm_trans_global_purge (status, create_time)
);

CREATE TABLE IF NOT EXISTS ttm_trans_branch (
    id         BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    gid        VARCHAR(128) NOT NULL,
    branch_id  VARCHAR(128) NOT NULL,
    op         VARCHAR(16)  NOT NULL,
    branch_key VARCHAR(256) NOT NULL DEFAULT '',
    payload    TEXT,
    status     VARCHAR(16)  NOT NULL,
    UNIQUE KEY uk_ttm_trans_branch (gid, branch_id, op)
);

CREATE TABLE IF NOT EXISTS ttm_barrier (
    id         BIGINT       NOT NULL AUTO_INCREMENT PRIMARY KEY,
    trans_type VARCHAR(16)  NOT NULL DEFAULT '',
    gid        VARCHAR(128) NOT NULL,
    branch_id  VARCHAR(128) NOT NULL,
    op         VARCHAR(16)  NOT NULL,
    barrier_id VARCHAR(32)  NOT NULL,
    reason     VARCHAR(64)  NOT NULL DEFAULT '',
    UNIQUE KEY uk_ttm_barrier (gid, branch_id, op, barrier_id)
);
