-- mvp-auth tables for MySQL / MariaDB
CREATE TABLE IF NOT EXISTS tb_uc_user (
    id             INT          NOT NULL AUTO_INCREMENT,
    name           VARCHAR(64),
    org_path       VARCHAR(255),
    tenant_id      VARCHAR(64),
    login_name     VARCHAR(64)  NOT NULL,
    login_password VARCHAR(128),
    created_byid   VARCHAR(64),
    created_date   DATETIME,
    updated_byid   VARCHAR(64),
    updated_date   DATETIME,
    deleted_byid   VARCHAR(64),
    deleted_date   DATETIME,
    deleted_flag   TINYINT(1)   NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_tb_uc_user_login_name (login_name)
);

CREATE TABLE IF NOT EXISTS tb_uc_client (
    id             INT          NOT NULL AUTO_INCREMENT COMMENT 'OAuth2 client_id',
    openid         VARCHAR(64),
    secret         VARCHAR(128),
    allow_url      VARCHAR(1024) COMMENT 'comma separated, * allowed',
    scopes         VARCHAR(1024) COMMENT 'comma separated contract scopes',
    scope_timeout  INT          COMMENT 'grant lifetime in seconds, NULL: no expiry',
    created_byid   VARCHAR(64),
    created_date   DATETIME,
    updated_byid   VARCHAR(64),
    updated_date   DATETIME,
    deleted_byid   VARCHAR(64),
    deleted_date   DATETIME,
    deleted_flag   TINYINT(1)   NOT NULL DEFAULT 0,
    PRIMARY KEY (id)
);

CREATE TABLE IF NOT EXISTS tb_uc_grants (
    id             BIGINT       NOT NULL AUTO_INCREMENT,
    client_id      INT          NOT NULL,
    user_id        INT          NOT NULL,
    scope          VARCHAR(1024),
    expired_date   DATETIME,
    created_byid   VARCHAR(64),
    created_date   DATETIME,
    updated_byid   VARCHAR(64),
    updated_date   DATETIME,
    deleted_byid   VARCHAR(64),
    deleted_date   DATETIME,
    deleted_flag   TINYINT(1)   NOT NULL DEFAULT 0,
    PRIMARY KEY (id),
    KEY idx_tb_uc_grants_client_user (client_id, user_id)
);
