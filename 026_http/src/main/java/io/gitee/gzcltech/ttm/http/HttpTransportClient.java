/*
 * Sends envelopes as JSON POST bodies through a Reactor Netty client and blocks until the outcome
 * is known. Both post methods build the URL from a normalized base and a path, and serialize the
 * request with TtmGson as UTF-8. Any unexpected status becomes an HttpTransportException that
 * carries the response body, or the reason phrase if the body is blank. postVoid expects 204 No
 * Content; postEnvelope expects 200 OK and parses the reply into an envelope.
 */
package io.gitee.gzcltech.ttm.http;

import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import reactor.core.publisher.Mono;
import reactor.netty.ByteBufFlux;
import reactor.netty.http.client.HttpClient;

public class HttpTransportClient {

    private final HttpClient httpClient;
    private final long timeoutMs;

    public HttpTransportClient(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        // The same timeout limits the wait for a response. The block calls wait one second longer,
        // so the response timeout has the chance to fire first.
        this.httpClient = HttpClient.create()
                .responseTimeout(Duration.ofMillis(timeoutMs));
    }

    public void postVoid(String baseUrl, String path, HttpPayloadEnvelope request) {
        String url = toUrl(baseUrl, path);
        byte[] bodyBytes = TtmGson.get().toJson(request).getBytes(StandardCharsets.UTF_8);
        httpClient.headers(h -> h.set(HttpHeaderNames.CONTENT_TYPE, "application/json"))
                .post()
                .uri(url)
                .send(ByteBufFlux.fromInbound(Mono.just(Unpooled.wrappedBuffer(bodyBytes))))
                .responseSingle((res, content) -> {
                    // Only 204 counts as success here; even a 200 with a body fails with
                    // HttpTransportException.
                    if (HttpResponseStatus.NO_CONTENT.equals(res.status())) {
                        return Mono.empty();
                    }
                    return content.asString().defaultIfEmpty("")
                            .flatMap(body -> Mono.error(new HttpTransportException(
                                    res.status().code(), body.isBlank() ? res.status().reasonPhrase() : body)));
                })
                .block(Duration.ofMillis(timeoutMs + 1_000));
    }

    public HttpPayloadEnvelope postEnvelope(String baseUrl, String path, HttpPayloadEnvelope request) {
        String url = toUrl(baseUrl, path);
        byte[] bodyBytes = TtmGson.get().toJson(request).getBytes(StandardCharsets.UTF_8);
        String responseBody = httpClient.headers(h -> h.set(HttpHeaderNames.CONTENT_TYPE, "application/json"))
                .post()
                .uri(url)
                .send(ByteBufFlux.fromInbound(Mono.just(Unpooled.wrappedBuffer(bodyBytes))))
                .responseSingle((res, content) -> content.asString().defaultIfEmpty("")
                        .flatMap(body -> {
                            if (!HttpResponseStatus.OK.equals(res.status())) {
                                return Mono.error(new HttpTransportException(
                                        res.status().code(), body.isBlank() ? res.status().reasonPhrase() : body));
                            }
                            return Mono.just(body);
                        }))
                .block(Duration.ofMillis(timeoutMs + 1_000));
        // For an empty 200 body, responseBody is an empty string, and Gson returns null for it.
        return TtmGson.get().fromJson(responseBody, HttpPayloadEnvelope.class);
    }

    private static String toUrl(String baseUrl, String path) {
        String base = HttpTargets.toBaseUrl(baseUrl);
        return path.startsWith("/") ? base + path : base + "/" + path;
    }
}
