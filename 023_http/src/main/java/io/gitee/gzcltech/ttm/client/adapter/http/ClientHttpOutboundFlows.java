/*
 * Connects four Spring Integration input channels (prepare, registerBranch, submit and abort) to
 * the CoordinatorHttpClient, one flow per channel. Each flow ends in a handler that rebuilds the
 * Message from its payload and headers and calls the matching client method. Prepare and register
 * are one-way because their handlers return null, so no reply is produced. Submit and abort return
 * the client's result, and that result becomes the reply to the sender.
 */
package io.gitee.gzcltech.ttm.client.adapter.http;

import io.gitee.gzcltech.ttm.http.dispatch.CoordinatorHttpClient;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.integration.core.GenericHandler;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.messaging.support.MessageBuilder;

/**
 * 客户端向协调者发起的 HTTP 出站流。
 */
@Configuration
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "http")
public class ClientHttpOutboundFlows {
    protected ClientHttpOutboundFlows() {}

    @Bean
    public IntegrationFlow clientPrepareHttpOutFlow(CoordinatorHttpClient coordinatorHttpClient) {
        // The channel is looked up by this exact name, and IntegrationFlow.from creates a
        // DirectChannel if no bean of that name exists, so senders run the HTTP call on their own
        // thread.
        return IntegrationFlow.from("ttm.client.prepare")
                .handle(prepareHandler(coordinatorHttpClient))
                .get();
    }

    @Bean
    public IntegrationFlow clientRegisterBranchHttpOutFlow(CoordinatorHttpClient coordinatorHttpClient) {
        return IntegrationFlow.from("ttm.client.registerBranch")
                .handle(registerHandler(coordinatorHttpClient))
                .get();
    }

    @Bean
    public IntegrationFlow clientSubmitHttpOutFlow(CoordinatorHttpClient coordinatorHttpClient) {
        return IntegrationFlow.from("ttm.client.submit")
                .handle(submitHandler(coordinatorHttpClient))
                .get();
    }

    @Bean
    public IntegrationFlow clientAbortHttpOutFlow(CoordinatorHttpClient coordinatorHttpClient) {
        return IntegrationFlow.from("ttm.client.abort")
                .handle(abortHandler(coordinatorHttpClient))
                .get();
    }

    private static GenericHandler<Object> prepareHandler(CoordinatorHttpClient client) {
        // GenericHandler hands over payload and headers separately, so they are put back into one
        // Message to keep every incoming header for the client.
        return (payload, headers) -> {
            client.prepareMessage(MessageBuilder.createMessage(payload, headers));
            // A null return means no reply message, so the flow ends here.
            return null;
        };
    }

    private static GenericHandler<Object> registerHandler(CoordinatorHttpClient client) {
        return (payload, headers) -> {
            client.registerBranchMessage(MessageBuilder.createMessage(payload, headers));
            return null;
        };
    }

    private static GenericHandler<Object> submitHandler(CoordinatorHttpClient client) {
        // With no later step in the flow, the value returned here is sent to the incoming
        // message's replyChannel header.
        return (payload, headers) -> client.submitMessage(MessageBuilder.createMessage(payload, headers));
    }

    private static GenericHandler<Object> abortHandler(CoordinatorHttpClient client) {
        return (payload, headers) -> client.abortMessage(MessageBuilder.createMessage(payload, headers));
    }
}
