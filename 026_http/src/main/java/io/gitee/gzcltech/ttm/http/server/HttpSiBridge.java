/*
 * Bridges HTTP POST bodies into Spring Integration channels. Each handler collects the whole
 * request body as one string, parses it with Gson into an envelope, turns that into a message and
 * sends it to the named channel. The parsing and sending run on a bounded-elastic thread because
 * the template calls may block. Any failure in that chain, including bad JSON, becomes a 500
 * response with a JSON error body.
 */
package io.gitee.gzcltech.ttm.http.server;

import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.http.HttpPayloadEnvelope;
import io.gitee.gzcltech.ttm.http.HttpPayloadMarshaller;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;

import org.reactivestreams.Publisher;
import org.springframework.integration.core.MessagingTemplate;
import org.springframework.messaging.Message;

import reactor.core.publisher.Mono;
import reactor.core.scheduler.Schedulers;
import reactor.netty.http.server.HttpServerRequest;
import reactor.netty.http.server.HttpServerResponse;

public final class HttpSiBridge {

    private HttpSiBridge() {
    }

    /**
     * One-way send: on success the response is 204 with no body.
     */
    public static Publisher<Void> handleSend(HttpServerRequest req, HttpServerResponse res,
            MessagingTemplate template, String channel) {
        return req.receive().aggregate().asString().flatMap(body -> Mono.fromCallable(() -> {
            HttpPayloadEnvelope envelope = TtmGson.get().fromJson(body, HttpPayloadEnvelope.class);
            template.send(channel, HttpPayloadMarshaller.toMessage(envelope));
            // The empty string only gives the Mono a value so the next flatMap runs; a null result
            // would leave the Mono empty and the status would never be set.
            return "";
        }).subscribeOn(Schedulers.boundedElastic()).flatMap(ignored -> res.status(HttpResponseStatus.NO_CONTENT).then())
                .onErrorResume(ex -> error(res, ex)));
    }

    public static Publisher<Void> handleSendAndReceive(HttpServerRequest req, HttpServerResponse res,
            MessagingTemplate template, String channel) {
        return req.receive().aggregate().asString().flatMap(body -> Mono.fromCallable(() -> {
            HttpPayloadEnvelope envelope = TtmGson.get().fromJson(body, HttpPayloadEnvelope.class);
            Message<?> inbound = HttpPayloadMarshaller.toMessage(envelope);
            // Blocks until a reply arrives or the template's receive timeout passes; a null reply
            // is turned into an exception, so the client gets a 500 response.
            Message<?> reply = template.sendAndReceive(channel, inbound);
            if (reply == null) {
                throw new IllegalStateException("ttm http no reply on " + channel);
            }
            return HttpPayloadMarshaller.toEnvelope(reply);
        }).subscribeOn(Schedulers.boundedElastic())
                .flatMap(replyEnvelope -> writeJson(res, replyEnvelope))
                .onErrorResume(ex -> error(res, ex)));
    }

    private static Mono<Void> writeJson(HttpServerResponse res, HttpPayloadEnvelope envelope) {
        String json = TtmGson.get().toJson(envelope);
        return res.status(HttpResponseStatus.OK)
                .header(HttpHeaderNames.CONTENT_TYPE, "application/json")
                .sendString(Mono.just(json)).then();
    }

    private static Mono<Void> error(HttpServerResponse res, Throwable ex) {
        // String.valueOf turns a null exception message into the text "null", and double quotes
        // become single quotes before the JSON encoding.
        String message = String.valueOf(ex.getMessage()).replace("\"", "'");
        // the message is encoded as a JSON string so that control characters and backslashes stay valid
        String json = "{\"error\":" + TtmGson.get().toJson(message) + "}";
        return res.status(HttpResponseStatus.INTERNAL_SERVER_ERROR)
                .header(HttpHeaderNames.CONTENT_TYPE, "application/json")
                .sendString(Mono.just(json)).then();
    }
}
