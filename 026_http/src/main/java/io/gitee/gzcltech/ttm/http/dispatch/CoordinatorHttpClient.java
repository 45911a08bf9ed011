/*
 * Makes the calls that a participant sends to the coordinator application, each posted to the
 * coordinator's fixed path for prepare, register-branch, submit or abort. Every call asks the
 * resolver for the target again, so the resolver may return a different address each time. Methods
 * that take a bare payload copy no headers, while the Message variants also carry the message's
 * ttm headers. prepare and registerBranch expect 204 and return nothing; submit and abort expect
 * 200 and return the decoded reply payload.
 */
package io.gitee.gzcltech.ttm.http.dispatch;

import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;
import io.gitee.gzcltech.ttm.http.HttpPaths;
import io.gitee.gzcltech.ttm.http.HttpPayloadEnvelope;
import io.gitee.gzcltech.ttm.http.HttpPayloadMarshaller;
import io.gitee.gzcltech.ttm.http.HttpTargets;
import io.gitee.gzcltech.ttm.http.HttpTransportClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.messaging.Message;

/**
 * 向协调器应用发起管理类 HTTP 调用（prepare / registerBranch / submit / abort）。
 */
public class CoordinatorHttpClient {

    private static final Logger log = LoggerFactory.getLogger(CoordinatorHttpClient.class);

    private final CoordinatorTargetResolver targetResolver;
    private final HttpTransportClient transportClient;

    public CoordinatorHttpClient(CoordinatorTargetResolver targetResolver, HttpAdapterProperties properties) {
        this.targetResolver = targetResolver;
        this.transportClient = new HttpTransportClient(properties.getTimeoutMs());
    }

    public void prepare(Object payload) {
        HttpPayloadEnvelope envelope = HttpPayloadMarshaller.toEnvelope(payload);
        String target = resolveBaseUrl();
        log.debug("ttm http coordinator prepare target={}", target);
        // Any status other than 204 fails with HttpTransportException, so a coordinator that
        // answers 200 is treated as an error.
        transportClient.postVoid(target, HttpPaths.COORDINATOR_PREPARE, envelope);
    }

    public void registerBranch(Object payload) {
        HttpPayloadEnvelope envelope = HttpPayloadMarshaller.toEnvelope(payload);
        String target = resolveBaseUrl();
        log.debug("ttm http coordinator registerBranch target={}", target);
        transportClient.postVoid(target, HttpPaths.COORDINATOR_REGISTER_BRANCH, envelope);
    }

    public Object submit(Object payload) {
        HttpPayloadEnvelope envelope = HttpPayloadMarshaller.toEnvelope(payload);
        String target = resolveBaseUrl();
        log.debug("ttm http coordinator submit target={}", target);
        // This requires a 200 reply whose envelope names a TtmPayloadType; the decoded object is
        // returned as it is.
        HttpPayloadEnvelope response = transportClient.postEnvelope(target, HttpPaths.COORDINATOR_SUBMIT, envelope);
        return HttpPayloadMarshaller.decodeBody(response);
    }

    public Object abort(Object payload) {
        HttpPayloadEnvelope envelope = HttpPayloadMarshaller.toEnvelope(payload);
        String target = resolveBaseUrl();
        log.debug("ttm http coordinator abort target={}", target);
        HttpPayloadEnvelope response = transportClient.postEnvelope(target, HttpPaths.COORDINATOR_ABORT, envelope);
        return HttpPayloadMarshaller.decodeBody(response);
    }

    /**
     * Unlike prepare, this forwards the message's ttm-prefixed headers as strings and logs nothing
     * before sending.
     */
    public void prepareMessage(Message<?> message) {
        transportClient.postVoid(resolveBaseUrl(), HttpPaths.COORDINATOR_PREPARE,
                HttpPayloadMarshaller.toEnvelope(message));
    }

    public void registerBranchMessage(Message<?> message) {
        transportClient.postVoid(resolveBaseUrl(), HttpPaths.COORDINATOR_REGISTER_BRANCH,
                HttpPayloadMarshaller.toEnvelope(message));
    }

    /**
     * Same 200 requirement and decoding as submit; the only difference is the headers copied from
     * the message.
     */
    public Object submitMessage(Message<?> message) {
        HttpPayloadEnvelope response = transportClient.postEnvelope(resolveBaseUrl(), HttpPaths.COORDINATOR_SUBMIT,
                HttpPayloadMarshaller.toEnvelope(message));
        return HttpPayloadMarshaller.decodeBody(response);
    }

    public Object abortMessage(Message<?> message) {
        HttpPayloadEnvelope response = transportClient.postEnvelope(resolveBaseUrl(), HttpPaths.COORDINATOR_ABORT,
                HttpPayloadMarshaller.toEnvelope(message));
        return HttpPayloadMarshaller.decodeBody(response);
    }

    private String resolveBaseUrl() {
        // The target is resolved on each call instead of being kept in a field, so a changed
        // resolver result takes effect on the next request.
        return HttpTargets.toBaseUrl(targetResolver.resolve());
    }
}
