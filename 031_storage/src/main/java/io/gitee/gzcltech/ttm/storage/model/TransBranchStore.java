/*
 * Flat record of one branch row, linked to its global transaction by gid.
 */
package io.gitee.gzcltech.ttm.storage.model;

public record TransBranchStore(String gid, String branchId, String op,
                               String branchKey, String payload, String status) {}
