package io.gitee.gzcltech.ttm.core.model;

/**
 * 本地 try 成功后登记到协调器的 TCC 分支。
 */
public record TccBranchRegistration(String branchId, String confirmKey, String cancelKey, String payloadJson) {
}
