/*
 * Contract for sending a branch call or a prepared-state query to a destination, each answered
 * with a BranchResult, plus a fallback timeout.
 */
package io.gitee.gzcltech.ttm.server.dispatch;

import io.gitee.gzcltech.ttm.core.message.TransMessage;
import io.gitee.gzcltech.ttm.core.model.BranchResult;

public interface BranchDispatch {

    BranchResult dispatchBranch(String dest, TransMessage message);

    BranchResult queryPrepared(String dest, TransMessage message);

    long defaultReceiveTimeoutMs();
}
