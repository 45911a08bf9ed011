/*
 * Sends a message from the coordinator to the remote branch application that serves a branch key.
 * The resolver maps the key to a target, and the target is normalized to a base URL. The message
 * and its ttm headers are packed into an envelope and posted to the branch path. The 200 reply
 * envelope is then decoded into the payload object it carries.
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
 * 协调器向远程分支投递出站消息。
 */
public class BranchDispatchHttpClient {

    private static final Logger log = LoggerFactory.getLogger(BranchDispatchHttpClient.class);

    private final BranchDispatchTargetResolver targetResolver;
    private final HttpTransportClient transportClient;

    public BranchDispatchHttpClient(BranchDispatchTargetResolver targetResolver, HttpAdapterProperties properties) {
        this.targetResolver = targetResolver;
        // Each instance builds its own HttpTransportClient, and every call uses the configured
        // timeout.
        this.transportClient = new HttpTransportClient(properties.getTimeoutMs());
    }

    public Object dispatch(String branchKey, Message<?> message) {
        // The target also passes through toBaseUrl inside the transport client; normalizing an
        // already normalized URL leaves it unchanged, so the logged value is the one that is used.
        String target = HttpTargets.toBaseUrl(targetResolver.resolve(branchKey));
        log.debug("ttm http branch dispatch target={} branchKey={}", target, branchKey);
        HttpPayloadEnvelope response = transportClient.postEnvelope(target, HttpPaths.BRANCH_DISPATCH,
                HttpPayloadMarshaller.toEnvelope(message));
        // The caller receives whatever object the response's payload type decodes to, not the
        // envelope itself.
        return HttpPayloadMarshaller.decodeBody(response);
    }

    public Object queryPrepared(String branchKey, Message<?> message) {
        String target = HttpTargets.toBaseUrl(targetResolver.resolve(branchKey));
        log.debug("ttm http branch queryPrepared target={} branchKey={}", target, branchKey);
        HttpPayloadEnvelope response = transportClient.postEnvelope(target, HttpPaths.BRANCH_QUERY_PREPARED,
                HttpPayloadMarshaller.toEnvelope(message));
        return HttpPayloadMarshaller.decodeBody(response);
    }
}
