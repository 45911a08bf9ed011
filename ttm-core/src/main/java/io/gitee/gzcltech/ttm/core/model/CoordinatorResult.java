package io.gitee.gzcltech.ttm.core.model;

/**
 * 协调器对 submit/abort 的回复。
 */
public record CoordinatorResult(String gid, String status) {
}
