/*
 * Wires the coordinator's server side as Spring beans. It builds a StoreMapper from the
 * strict-options setting and one BranchDispatch chosen by transport. The message, saga and TCC
 * processors share that store, dispatch and mapper, a ProcessorRegistry is built over every
 * TransProcessor bean, and TtmCoordinatorService sits on top. Observation is optional everywhere
 * and falls back to a no-op. When the transport is not direct, a nested configuration adds four
 * Spring Integration flows that read client commands from the ttm.client.* channels and call the
 * coordinator; the submit and abort flows reply with a CoordinatorResult.
 */
package io.gitee.gzcltech.ttm.server.integration;

import io.gitee.gzcltech.ttm.client.dispatch.BranchHandlerInvoker;
import io.gitee.gzcltech.ttm.core.message.TtmClientPayload;
import io.gitee.gzcltech.ttm.core.model.BranchTransport;
import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.core.processor.TransProcessor;
import io.gitee.gzcltech.ttm.server.StoreMapper;
import io.gitee.gzcltech.ttm.server.TtmCoordinatorService;
import io.gitee.gzcltech.ttm.server.config.TtmServerSettings;
import io.gitee.gzcltech.ttm.server.dispatch.BranchDispatch;
import io.gitee.gzcltech.ttm.server.dispatch.DirectBranchDispatcher;
import io.gitee.gzcltech.ttm.server.dispatch.SiBranchDispatcher;
import io.gitee.gzcltech.ttm.server.observability.TtmObservation;
import io.gitee.gzcltech.ttm.server.processor.MsgProcessor;
import io.gitee.gzcltech.ttm.server.processor.ProcessorRegistry;
import io.gitee.gzcltech.ttm.server.processor.SagaProcessor;
import io.gitee.gzcltech.ttm.server.processor.TccProcessor;
import io.gitee.gzcltech.ttm.storage.Store;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.integration.core.MessagingTemplate;
import org.springframework.integration.dsl.IntegrationFlow;

/**
 * 协调服核心装配：StoreMapper、分支派发（direct 走 {@link DirectBranchDispatcher}，其余走 SI 通道）、
 * 三种事务处理器、{@link ProcessorRegistry}、{@link TtmCoordinatorService}；
 * 非 direct 传输时订阅 {@code ttm.client.*} 通道，把客户端命令交给协调器并回复 {@link CoordinatorResult}。
 */
@Configuration(proxyBeanMethods = false)
public class ServerIntegrationConfig {

    private static final Logger log = LoggerFactory.getLogger(ServerIntegrationConfig.class);

    @Bean
    public StoreMapper ttmStoreMapper(TtmServerSettings settings) {
        return new StoreMapper(settings.strictOptions());
    }

    @Bean
    public BranchDispatch ttmBranchDispatch(TtmServerSettings settings,
                                            ObjectProvider<BranchHandlerInvoker> invoker,
                                            ObjectProvider<MessagingTemplate> messagingTemplate,
                                            ObjectProvider<TtmObservation> observation) {
        // An absent TtmObservation bean yields TtmObservation.noop(), so the dispatcher never gets
        // a null observer.
        TtmObservation obs = observation.getIfAvailable(TtmObservation::noop);
        // Direct transport invokes branch handlers in-process and needs a BranchHandlerInvoker
        // bean; any other transport sends over Spring Integration and needs a MessagingTemplate.
        // getObject() fails at startup if the required bean is missing, and the other provider is
        // never resolved.
        if (settings.transport() == BranchTransport.DIRECT) {
            return new DirectBranchDispatcher(invoker.getObject(), settings.receiveTimeoutMs(), obs);
        }
        return new SiBranchDispatcher(messagingTemplate.getObject(), settings.receiveTimeoutMs(), obs);
    }

    @Bean
    public MsgProcessor ttmMsgProcessor(Store store, BranchDispatch dispatch, StoreMapper mapper) {
        return new MsgProcessor(store, dispatch, mapper);
    }

    /**
     * destroyMethod close lets the context shut down the saga worker pool when the context closes.
     */
    @Bean(destroyMethod = "close")
    public SagaProcessor ttmSagaProcessor(Store store, BranchDispatch dispatch, StoreMapper mapper,
                                          TtmServerSettings settings) {
        return new SagaProcessor(store, dispatch, mapper, settings);
    }

    @Bean
    public TccProcessor ttmTccProcessor(Store store, BranchDispatch dispatch, StoreMapper mapper) {
        return new TccProcessor(store, dispatch, mapper);
    }

    /**
     * The injected list holds every TransProcessor bean in the context, including the three
     * defined above, so any further TransProcessor bean is passed in as well.
     */
    @Bean
    public ProcessorRegistry ttmProcessorRegistry(Store store, List<TransProcessor> processors,
                                                  TtmServerSettings settings, StoreMapper mapper,
                                                  ObjectProvider<TtmObservation> observation) {
        return new ProcessorRegistry(store, processors, settings.recoveryLeaseMs(),
                observation.getIfAvailable(TtmObservation::noop), mapper);
    }

    /**
     * Shares the store, mapper and recovery lease length with the registry built above.
     */
    @Bean
    public TtmCoordinatorService ttmCoordinatorService(Store store, ProcessorRegistry registry,
                                                       TtmServerSettings settings, StoreMapper mapper,
                                                       ObjectProvider<TtmObservation> observation) {
        return new TtmCoordinatorService(store, registry, settings.recoveryLeaseMs(),
                observation.getIfAvailable(TtmObservation::noop), mapper);
    }

    /** 非 direct 传输：协调器订阅客户端命令通道。 */
    @Configuration(proxyBeanMethods = false)
    @Conditional(NonDirectTransport.class)
    static class ClientChannelSubscribers {

        @Bean
        IntegrationFlow ttmServerPrepareFlow(TtmCoordinatorService coordinator) {
            // Returning null from this handler ends the flow without a reply message, so prepare
            // sends nothing back on this channel.
            return IntegrationFlow.from("ttm.client.prepare")
                    .handle((payload, headers) -> {
                        // A payload whose kind is PREPARE_MSG must be a Map carrying the global
                        // record, branch id, action key and JSON payload; any other payload is
                        // treated as a plain prepare of the global record.
                        if (TtmClientPayload.PREPARE_MSG.equals(TtmClientPayload.kind(payload))) {
                            Map<?, ?> map = (Map<?, ?>) payload;
                            coordinator.prepareMsg(TtmClientPayload.global(map), TtmClientPayload.branchId(map),
                                    TtmClientPayload.actionKey(map), TtmClientPayload.payloadJson(map));
                        } else {
                            coordinator.prepare(TtmClientPayload.global(payload));
                        }
                        return null;
                    })
                    .get();
        }

        @Bean
        IntegrationFlow ttmServerRegisterBranchFlow(TtmCoordinatorService coordinator) {
            return IntegrationFlow.from("ttm.client.registerBranch")
                    .handle((payload, headers) -> {
                        // Register-branch payloads are always cast to a Map; a payload that is not
                        // a map fails with ClassCastException inside the handler.
                        Map<?, ?> map = (Map<?, ?>) payload;
                        coordinator.registerTccBranches(TtmClientPayload.gid(map), TtmClientPayload.tccBranches(map));
                        return null;
                    })
                    .get();
        }

        @Bean
        IntegrationFlow ttmServerSubmitFlow(TtmCoordinatorService coordinator) {
            return IntegrationFlow.from("ttm.client.submit")
                    .handle((payload, headers) -> {
                        // Dispatches on kind. SUBMIT_TCC carries the global record plus TCC
                        // branches, SUBMIT_SAGA carries the global record plus steps and payloads,
                        // and any other kind is a plain submit by gid. In every case the reply id
                        // is the gid read from the payload.
                        String kind = TtmClientPayload.kind(payload);
                        String gid = TtmClientPayload.gid(payload);
                        if (TtmClientPayload.SUBMIT_TCC.equals(kind)) {
                            Map<?, ?> map = (Map<?, ?>) payload;
                            return new CoordinatorResult(gid, coordinator.submitTcc(TtmClientPayload.global(map),
                                    TtmClientPayload.tccBranches(map)));
                        }
                        if (TtmClientPayload.SUBMIT_SAGA.equals(kind)) {
                            Map<?, ?> map = (Map<?, ?>) payload;
                            return new CoordinatorResult(gid, coordinator.submitSaga(TtmClientPayload.global(map),
                                    TtmClientPayload.sagaSteps(map), TtmClientPayload.payloads(map)));
                        }
                        return new CoordinatorResult(gid, coordinator.submit(gid));
                    })
                    .get();
        }

        @Bean
        IntegrationFlow ttmServerAbortFlow(TtmCoordinatorService coordinator) {
            // Abort needs only the gid; the status the coordinator returns is sent back as the
            // reply.
            return IntegrationFlow.from("ttm.client.abort")
                    .handle((payload, headers) -> {
                        String gid = TtmClientPayload.gid(payload);
                        log.debug("ttm server abort gid={}", gid);
                        return new CoordinatorResult(gid, coordinator.abort(gid));
                    })
                    .get();
        }
    }

    /**
     * Reads ttm.transport from the environment and maps it through BranchTransport.fromConfig. It
     * matches every value other than DIRECT, so the subscriber flows are created only with a
     * non-direct setting.
     */
    static class NonDirectTransport implements Condition {
        @Override
        public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
            return BranchTransport.fromConfig(context.getEnvironment().getProperty("ttm.transport"))
                    != BranchTransport.DIRECT;
        }
    }
}
