/*
 * Runs against a local Redis, once over lists and once over streams, using keys under a random
 * prefix that are deleted at the end. It wires a one-way pair and a request-reply pair into a
 * Spring Integration context. It checks that a one-way send has been handled by the time it
 * returns and that a remote exception surfaces as a MessagingException. It then checks that an
 * echoed reply keeps both its payload and the ttm-branch-key header.
 */
package io.gitee.gzcltech.ttm.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.config.EnableIntegration;
import org.springframework.integration.core.MessagingTemplate;
import org.springframework.integration.dsl.IntegrationFlow;
import org.springframework.integration.gateway.MessagingGatewaySupport;
import org.springframework.messaging.Message;
import org.springframework.messaging.MessageChannel;
import org.springframework.messaging.MessageHandler;
import org.springframework.messaging.MessagingException;
import org.springframework.messaging.support.MessageBuilder;

/**
 * Lists and streams on the Redis of this machine: a one-way send returns only once the other side has
 * handled the message (so a later request can't overtake it) and reports that side's failure; a
 * request-reply carrying the whole message keeps the {@code ttm-*} headers both ways.
 */
class RedisIntegrationSupportTest {

    @ParameterizedTest
    @ValueSource(booleans = {false, true})
    void oneWayIsDeliveredBeforeTheSendReturnsAndRequestReplyKeepsTtmHeaders(boolean stream) {
        // The random prefix keeps runs apart and lets the final cleanup delete only this run's
        // keys.
        String prefix = "ttm-redis-test:" + UUID.randomUUID();
        List<Object> handled = new CopyOnWriteArrayList<>();
        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
            ctx.register(Config.class);
            LettuceConnectionFactory cf = RedisConnectionFactories.create("redis://127.0.0.1:6379");
            // The factory is created outside the context, so it is initialized here and destroyed
            // by hand at the end.
            cf.afterPropertiesSet();
            GsonRedisSerializer ser = new GsonRedisSerializer();
            // Both branches build the same topology and differ only in transport; the stream
            // variant also carries whole messages on the one-way path.
            MessageHandler oneWayOut = stream
                    ? RedisStreamIntegrationSupport.oneWayOutbound(prefix + ":one", cf, ser, true)
                    : RedisIntegrationSupport.oneWayOutbound(prefix + ":one", cf, ser);
            MessagingGatewaySupport oneWayIn = stream
                    ? RedisStreamIntegrationSupport.oneWayInbound(prefix + ":one", cf, "g", "c", ser, true)
                    : RedisIntegrationSupport.oneWayInbound(prefix + ":one", cf, ser);
            MessageHandler requestOut = stream
                    ? RedisStreamIntegrationSupport.requestReplyOutbound(prefix + ":rr", cf, ser, 5_000, true)
                    : RedisIntegrationSupport.requestReplyOutbound(prefix + ":rr", cf, ser, 5_000, true);
            MessagingGatewaySupport requestIn = stream
                    ? RedisStreamIntegrationSupport.requestReplyInbound(prefix + ":rr", cf, ser, 5_000, true)
                    : RedisIntegrationSupport.requestReplyInbound(prefix + ":rr", cf, ser, 5_000, true);
            DirectChannel echo = new DirectChannel();
            // The echo handler replies on the request's reply channel with a prefixed payload and
            // copies the ttm-branch-key header, so the header's round trip can be checked.
            echo.subscribe(m -> ((MessageChannel) m.getHeaders().getReplyChannel())
                    .send(MessageBuilder.withPayload("re:" + m.getPayload())
                            .setHeader("ttm-branch-key", m.getHeaders().get("ttm-branch-key")).build()));
            requestIn.setRequestChannel(echo);
            ctx.registerBean("oneWayOutFlow", IntegrationFlow.class, () -> IntegrationFlow.from("out").handle(oneWayOut).get());
            // A "boom" payload throws here, and the inbound side turns that into an error reply
            // which the sender raises.
            ctx.registerBean("oneWayInFlow", IntegrationFlow.class, () -> IntegrationFlow.from(oneWayIn).handle(m -> {
                if ("boom".equals(m.getPayload())) {
                    throw new IllegalStateException("refused");
                }
                handled.add(m.getPayload());
            }).get());
            ctx.registerBean("requestOutFlow", IntegrationFlow.class, () -> IntegrationFlow.from("rr").handle(requestOut).get());
            ctx.registerBean("requestIn", MessagingGatewaySupport.class, () -> requestIn);
            // Refresh starts the inbound gateways; for streams this creates the groups and starts
            // the reading threads.
            ctx.refresh();
            MessagingTemplate template = new MessagingTemplate();
            template.setBeanFactory(ctx);

            template.send("out", MessageBuilder.withPayload("first").build());
            // This is asserted right after the send without any wait, which holds only because the
            // one-way send blocks until the ack arrives.
            assertEquals(List.of("first"), handled);
            // The remote IllegalStateException comes back as an error reply, and the sender's
            // checkAck turns it into a MessagingException.
            assertThrows(MessagingException.class, () -> template.send("out", MessageBuilder.withPayload("boom").build()));

            Message<?> reply = template.sendAndReceive("rr",
                    MessageBuilder.withPayload("q").setHeader("ttm-branch-key", "k").build());
            assertEquals("re:q", reply.getPayload());
            // The header survives both directions because the request-reply gateways were built
            // with wholeMessage set to true.
            assertEquals("k", reply.getHeaders().get("ttm-branch-key"));
            StringRedisTemplate redis = new StringRedisTemplate(cf);
            // Removes every key created under this run's prefix, including the queues, the streams
            // and any leftover reply keys.
            redis.delete(redis.keys(prefix + "*"));
            cf.destroy();
        }
    }

    @EnableIntegration
    static class Config {
    }
}
