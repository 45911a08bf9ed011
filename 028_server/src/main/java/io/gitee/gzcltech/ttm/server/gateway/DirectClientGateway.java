/*
 * Adapts the client-side gateway to a coordinator running in the same JVM: each call goes straight
 * to TtmCoordinatorService with no messaging in between. Void operations pass through unchanged.
 * Submit, abort and the combined TCC and saga submissions wrap the status the coordinator returns
 * in a CoordinatorResult keyed by the transaction id.
 */
package io.gitee.gzcltech.ttm.server.gateway;

import io.gitee.gzcltech.ttm.client.gateway.ClientGateway;
import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.core.model.SagaStep;
import io.gitee.gzcltech.ttm.core.model.TccBranchRegistration;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.server.TtmCoordinatorService;

import java.util.List;

/**
 * 同 JVM 直连网关（{@code ttm.transport=direct}）：客户端调用直接交给 {@link TtmCoordinatorService}。
 */
public class DirectClientGateway implements ClientGateway {

    private final TtmCoordinatorService coordinator;

    public DirectClientGateway(TtmCoordinatorService coordinator) {
        this.coordinator = coordinator;
    }

    @Override
    public void prepare(TransGlobal global) {
        coordinator.prepare(global);
    }

    @Override
    public CoordinatorResult submit(String gid) {
        // The gid passed in becomes the result's id, so the caller gets back the same key it
        // submitted.
        return new CoordinatorResult(gid, coordinator.submit(gid));
    }

    @Override
    public CoordinatorResult abort(String gid) {
        return new CoordinatorResult(gid, coordinator.abort(gid));
    }

    @Override
    public void registerTccBranches(String gid, List<TccBranchRegistration> branches) {
        coordinator.registerTccBranches(gid, branches);
    }

    @Override
    public CoordinatorResult submitTcc(TransGlobal global, List<TccBranchRegistration> branches) {
        // For the combined submits the result is keyed by global.gid(), since no separate gid
        // argument is passed.
        return new CoordinatorResult(global.gid(), coordinator.submitTcc(global, branches));
    }

    @Override
    public CoordinatorResult submitSaga(TransGlobal global, List<SagaStep> steps, List<String> payloadsJson) {
        return new CoordinatorResult(global.gid(), coordinator.submitSaga(global, steps, payloadsJson));
    }

    @Override
    public void prepareMsg(TransGlobal global, String branchId, String actionHandlerKey, String payloadJson) {
        coordinator.prepareMsg(global, branchId, actionHandlerKey, payloadJson);
    }
}
