/*
 * Declares the calls a client makes to the transaction coordinator: preparing a global
 * transaction, submitting or aborting it by gid, registering TCC branches, one-shot TCC and Saga
 * submits, and preparing a reliable message. Methods that return CoordinatorResult carry back the
 * coordinator's answer for that gid.
 */
package io.gitee.gzcltech.ttm.client.gateway;

import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.core.model.SagaStep;
import io.gitee.gzcltech.ttm.core.model.TccBranchRegistration;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;

import java.util.List;

/**
 * 客户端发往协调器的抽象。
 */
public interface ClientGateway {
    void prepare(TransGlobal global);

    CoordinatorResult submit(String gid);

    CoordinatorResult abort(String gid);

    void registerTccBranches(String gid, List<TccBranchRegistration> branches);

    CoordinatorResult submitTcc(TransGlobal global, List<TccBranchRegistration> branches);

    /**
     * @param payloadsJson Saga 各步骤的 JSON 载荷
     */
    CoordinatorResult submitSaga(TransGlobal global, List<SagaStep> steps, List<String> payloadsJson);

    void prepareMsg(TransGlobal global, String branchId, String actionHandlerKey, String payloadJson);
}
