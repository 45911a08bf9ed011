-- TTM coordinator tables for PostgreSQL
CREATE TABLE IF NOT EXISTS ttm_trans_global (
    id             BIGSERIAL PRIMARY KEY,
    gid            VARCHAR(128) NOT NULL,
    trans_type     VARCHAR(16)  NOT NULL,
    status         VARCHAR(16)  NOT NULL,
    query_prepared VARCHAR(256) NOT NULL DEFAULT '',
    protocol       VARCHAR(32)  NOT NULL DEFAULT '',
    options        TEXT,
    custom_data    TEXT,
    next_cron_time BIGINT       NOT NULL DEFAULT 0,
    owner          VARCHAR(128) NOT NULL DEFAULT '',
    create_time    TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP,
    CONSTRAINT uk_ttm_trans_global_gid UNIQUE (gid)
);
CREATE INDEX IF NOT EXISTS idx_ttm_trans_global_cron ON ttm_trans_global (status, next_cron_time);
CREATE INDEX IF NOT EXISTS idx_ttm_trans_global_owner ON ttm_trans_global (owner);
CREATE INDEX IF NOT EXISTS idx_ttm_trans_global_purge ON ttm_trans_global (status, create_time);

CREATE TABLE IF NOT EXISTS ttm_trans_branch (
    id         BIGSERIAL PRIMARY KEY,
    gid        VARCHAR(128) NOT NULL,
    branch_id  VARCHAR(128) NOT NULL,
    op         VARCHAR(16)  NOT NULL,
    branch_key VARCHAR(256) NOT NULL DEFAULT '',
    payload    TEXT,
    status     VARCHAR(16)  NOT NULL,
    CONSTRAINT uk_ttm_trans_branch UNIQUE (gid, branch_id, op)
);

CREATE TABLE IF NOT EXISTS ttm_barrier (
    id         BIGSERIAL PRIMARY KEY,
    trans_type VARCHAR(16)  NOT NULL DEFAULT '',
    gid        VARCHAR(128) NOT NULL,
    branch_id  VARCHAR(128) NOT NULL,
    op         VARCHAR(16)  NOT NULL,
    barrier_id VARCHAR(32)  NOT NULL,
    reason     VARCHAR(64)  NOT NULL DEFAULT '',
    CONSTRAINT uk_ttm_barrier UNIQUE (gid, branch_id, op, barrier_id)
);
