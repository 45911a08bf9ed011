/*
 * End-to-end test of branch dispatch over HTTP. A real branch dispatch server, bound to a free
 * port, forwards requests through a MessagingTemplate to a DirectChannel named
 * ttm.server.dispatch, whose subscriber records the message and replies ONGOING. The client finds
 * the server through a static route and sends a message with ttm headers and one other header. The
 * test then checks the reply, the payload and which headers arrived.
 */
package io.gitee.gzcltech.ttm.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.http.dispatch.BranchDispatchHttpClient;
import io.gitee.gzcltech.ttm.http.dispatch.HttpDispatchRoute;
import io.gitee.gzcltech.ttm.http.dispatch.StaticBranchDispatchTargetResolver;
import io.gitee.gzcltech.ttm.http.server.BoundHttpServer;
import io.gitee.gzcltech.ttm.http.server.TtmHttpServers;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.core.MessagingTemplate;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.support.MessageBuilder;

/** Coordinator → branch over HTTP: envelope with ttm-* headers, payload and BranchResult reply. */
class HttpBranchDispatchTest {

    @Test
    void branchDispatchCarriesPayloadAndTtmHeaders() {
        AtomicReference<Message<?>> received = new AtomicReference<>();
        DirectChannel dispatch = new DirectChannel();
        // DirectChannel runs this subscriber on the sending thread; it answers on the message's
        // reply channel, and that ONGOING comes back to the client as the reply.
        dispatch.subscribe(m -> {
            received.set(m);
            ((MessageChannel) m.getHeaders().getReplyChannel())
                    .send(MessageBuilder.withPayload(BranchResult.ONGOING).build());
        });
        DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();
        // The template resolves the channel name ttm.server.dispatch through this bean factory,
        // which lets the server send to it by name.
        beanFactory.registerSingleton("ttm.server.dispatch", dispatch);
        MessagingTemplate template = new MessagingTemplate();
        template.setBeanFactory(beanFactory);

        // Port 0 binds any free port, and server.port() reports the one that was chosen.
        BoundHttpServer server = TtmHttpServers.bindBranchDispatchServer(0, template);
        try {
            HttpDispatchRoute route = new HttpDispatchRoute();
            // The key inventory.confirmDeduct starts with this prefix, so this route's target is
            // used and no fallback target is needed.
            route.setBranchKeyPrefix("inventory.");
            route.setTarget("localhost:" + server.port());
            HttpAdapterProperties properties = new HttpAdapterProperties();
            properties.setTimeoutMs(5_000L);
            properties.setRoutes(List.of(route));
            BranchDispatchHttpClient client =
                    new BranchDispatchHttpClient(new StaticBranchDispatchTargetResolver(properties), properties);

            // The branch key chooses the route; the message itself carries the payload and the
            // headers.
            Object reply = client.dispatch("inventory.confirmDeduct", MessageBuilder.withPayload("{\"sku\":\"a\"}")
                    .setHeader("ttm-gid", "g1")
                    .setHeader("ttm-op", "confirm")
                    .setHeader("ttm-request-timeout-ms", 2_000L)
                    .setHeader("x-other", "dropped")
                    .build());

            assertEquals(BranchResult.ONGOING, reply);
            Message<?> m = received.get();
            assertEquals("{\"sku\":\"a\"}", m.getPayload());
            assertEquals("g1", m.getHeaders().get("ttm-gid"));
            assertEquals("confirm", m.getHeaders().get("ttm-op"));
            assertEquals("2000", m.getHeaders().get("ttm-request-timeout-ms"));
            assertFalse(m.getHeaders().containsKey("x-other"));
        } finally {
            // destroy runs in finally, so the port is released even when an assertion fails.
            server.destroy();
        }
    }
}
