/*
 * Holds the fixed paths that the HTTP clients append to a resolved base URL: coordinator endpoints
 * for prepare, submit, abort and branch registration, and branch endpoints for dispatch and
 * prepared queries.
 */
package io.gitee.gzcltech.ttm.http;

/**
 * HTTP 入站/出站路径约定。
 */
public final class HttpPaths {

    private HttpPaths() {
    }

    // ─── 协调器入站（分支或远程客户端调用协调器）────────────────
    public static final String COORDINATOR_PREPARE = "/ttm/coordinator/prepare";
    public static final String COORDINATOR_SUBMIT = "/ttm/coordinator/submit";
    public static final String COORDINATOR_ABORT = "/ttm/coordinator/abort";
    public static final String COORDINATOR_REGISTER_BRANCH = "/ttm/coordinator/register-branch";

    // ─── 分支出站（协调器调用业务应用远程分支）────────────────
    public static final String BRANCH_DISPATCH = "/ttm/branch/dispatch";
    public static final String BRANCH_QUERY_PREPARED = "/ttm/branch/query-prepared";
}
