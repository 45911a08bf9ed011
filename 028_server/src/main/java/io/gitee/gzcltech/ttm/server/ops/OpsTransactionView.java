/*
 * Snapshot of a global transaction and its branches, as returned by ops queries and actions.
 */
package io.gitee.gzcltech.ttm.server.ops;

import java.util.List;

public record OpsTransactionView(
        String gid,
        String transType,
        String status,
        String options,
        String customData,
        long nextCronTime,
        String owner,
        List<OpsBranchView> branches
) {
}
