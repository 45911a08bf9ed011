/*
 * Collects saga steps with their JSON payloads and optional branch ordering, then submits them in
 * one gateway call as a global transaction in PREPARED status. Each add appends to steps and
 * payloads together, so the two lists stay index-aligned. addBranchOrder and setConcurrent only
 * shape the custom data that submit builds. Nothing reaches the gateway until submit is called.
 */
package io.gitee.gzcltech.ttm.client.saga;

import com.google.gson.Gson;

import io.gitee.gzcltech.ttm.client.branch.SagaBranchSpec;
import io.gitee.gzcltech.ttm.client.gateway.ClientGateway;
import io.gitee.gzcltech.ttm.client.registry.TtmBranchRegistry;
import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.core.model.BranchTransport;
import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.core.model.SagaStep;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.core.util.MapUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Saga 全局事务构建器（ActionMethod + CompensateMethod）。
 */
public class SagaBuilder {

    private final String gid;
    private final ClientGateway gateway;
    private final TtmBranchRegistry registry;
    private final Gson gson;
    /**
     * Parallel to payloads: entry i of each list describes the same step.
     */
    private final List<SagaStep> steps = new ArrayList<>();
    private final List<String> payloads = new ArrayList<>();
    /**
     * Maps a branch id to the ids that must run before it. Insertion order is kept, and a second
     * call for the same id replaces its list.
     */
    private final Map<String, List<String>> orders = new LinkedHashMap<>();
    private TransOptions options = TransOptions.DEFAULT;
    private boolean concurrent;
    private final BranchTransport transport;

    public SagaBuilder(String gid, ClientGateway gateway, TtmBranchRegistry registry) {
        this(gid, gateway, registry, TtmGson.get(), BranchTransport.DIRECT);
    }

    public SagaBuilder(String gid, ClientGateway gateway, TtmBranchRegistry registry, Gson gson) {
        this(gid, gateway, registry, gson, BranchTransport.DIRECT);
    }

    public SagaBuilder(String gid, ClientGateway gateway, TtmBranchRegistry registry, Gson gson, BranchTransport transport) {
        this.gid = gid;
        this.gateway = gateway;
        this.registry = registry;
        this.gson = gson;
        // A null transport falls back to DIRECT, as the shorter constructors do.
        this.transport = transport != null ? transport : BranchTransport.DIRECT;
    }

    public SagaBuilder add(SagaBranchSpec spec, Object payload) {
        // Handler classes are resolved to branch keys through the registry. If either lookup
        // throws, nothing is appended to either list, so they stay aligned.
        String actionKey = registry.getRequired(spec.actionHandler()).branchKey();
        String compensateKey = registry.getRequired(spec.compensateHandler()).branchKey();
        steps.add(SagaStep.of(spec.branchId(), actionKey, compensateKey));
        payloads.add(gson.toJson(payload));
        return this;
    }

    public SagaBuilder add(String actionKey, String compensateKey, Object payload) {
        // Keys are taken as given, with no registry lookup and no branch id.
        steps.add(SagaStep.of(actionKey, compensateKey));
        payloads.add(gson.toJson(payload));
        return this;
    }

    public SagaBuilder addBranchOrder(String branchId, List<String> preBranches) {
        orders.put(branchId, preBranches);
        return this;
    }

    public SagaBuilder addBranchOrder(SagaBranchSpec branch, List<SagaBranchSpec> preBranches) {
        // Pre-branches are reduced to their branch ids, so both overloads store the same shape.
        orders.put(branch.branchId(), preBranches.stream().map(SagaBranchSpec::branchId).toList());
        return this;
    }

    public SagaBuilder setConcurrent() {
        this.concurrent = true;
        return this;
    }

    public SagaBuilder options(TransOptions options) {
        this.options = options != null ? options : TransOptions.DEFAULT;
        return this;
    }

    public CoordinatorResult submit() {
        // Custom data is sent only when ordering or concurrency was set. For example,
        // setConcurrent alone yields JSON with an empty orders object and concurrent true. With
        // neither set, the custom data is an empty string.
        String customData = !MapUtils.isEmpty(orders) || concurrent
                ? gson.toJson(java.util.Map.of("orders", orders, "concurrent", concurrent))
                : "";
        return gateway.submitSaga(
                new TransGlobal(gid, TransType.SAGA, TransStatus.PREPARED, options,
                        BranchTransport.coordinatingProtocol(transport), "", customData, null, null, null, 0L, ""),
                steps,
                payloads);
    }
}
