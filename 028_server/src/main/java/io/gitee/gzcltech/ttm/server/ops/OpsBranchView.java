/*
 * Read-only snapshot of one branch row returned by ops queries.
 */
package io.gitee.gzcltech.ttm.server.ops;

public record OpsBranchView(
        String branchId,
        String op,
        String branchKey,
        String status,
        String payload
) {
}
