-- mvp-auth tables for PostgreSQL
CREATE TABLE IF NOT EXISTS tb_uc_user (
    id             SERIAL       PRIMARY KEY,
    name           VARCHAR(64),
    org_path       VARCHAR(255),
    tenant_id      VARCHAR(64),
    login_name     VARCHAR(64)  NOT NULL,
    login_password VARCHAR(128),
    created_byid   VARCHAR(64),
    created_date   TIMESTAMP,
    updated_byid   VARCHAR(64),
    updated_date   TIMESTAMP,
    deleted_byid   VARCHAR(64),
    deleted_date   TIMESTAMP,
    deleted_flag   BOOLEAN      NOT NULL DEFAULT FALSE
);
CREATE INDEX IF NOT EXISTS idx_tb_uc_user_login_name ON tb_uc_user (login_name);

CREATE TABLE IF NOT EXISTS tb_uc_client (
    id             SERIAL       PRIMARY KEY,
    openid         VARCHAR(64),
    secret         VARCHAR(128),
    allow_url      VARCHAR(1024),
    scopes         VARCHAR(1024),
    scope_timeout  INTEGER,
    created_byid   VARCHAR(64),
    created_date   TIMESTAMP,
    updated_byid   VARCHAR(64),
    updated_date   TIMESTAMP,
    deleted_byid   VARCHAR(64),
    deleted_date   TIMESTAMP,
    deleted_flag   BOOLEAN      NOT NULL DEFAULT FALSE
);
COMMENT ON COLUMN tb_uc_client.id IS 'OAuth2 client_id';
COMMENT ON COLUMN tb_uc_client.scope_timeout IS 'grant lifetime in seconds, NULL: no expiry';

CREATE TABLE IF NOT EXISTS tb_uc_grants (
    id             BIGSERIAL    PRIMARY KEY,
    client_id      INTEGER      NOT NULL,
    user_id        INTEGER      NOT NULL,
    scope          VARCHAR(1024),
    expired_date   TIMESTAMP,
    created_byid   VARCHAR(64),
    created_date   TIMESTAMP,
    updated_byid   VARCHAR(64),
    updated_date   TIMESTAMP,
    deleted_byid   VARCHAR(64),
    deleted_date   TIMESTAMP,
    deleted_flag   BOOLEAN      NOT NULL DEFAULT FALSE
);
CREATE INDEX IF NOT EXISTS idx_tb_uc_grants_client_user ON tb_uc_grants (client_id, user_id);
