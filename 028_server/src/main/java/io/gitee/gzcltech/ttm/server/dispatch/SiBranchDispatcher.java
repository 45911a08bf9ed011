/*
 * Sends branch calls as Spring Integration request messages through a MessagingTemplate and waits
 * for a reply. dispatch copies the headers, adds the branch key and a resolved receiveTimeout,
 * builds the request from the payload and calls sendAndReceive on a named channel. dispatchBranch
 * and queryPrepared differ only in the channel name. The reply is mapped to a BranchResult, and
 * every outcome is recorded with the observation.
 */
package io.gitee.gzcltech.ttm.server.dispatch;

import io.gitee.gzcltech.ttm.core.message.TransMessage;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.server.observability.TtmObservation;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.integration.core.MessagingTemplate;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

public class SiBranchDispatcher implements BranchDispatch {

    private static final Logger log = LoggerFactory.getLogger(SiBranchDispatcher.class);

    private final MessagingTemplate template;
    private final long defaultReceiveTimeoutMs;
    private final TtmObservation observation;

    /**
     * The default receive timeout of 30,000 ms equals the value in TtmServerSettings.DEFAULT.
     */
    public SiBranchDispatcher(MessagingTemplate template) {
        this(template, 30_000L, TtmObservation.noop());
    }

    public SiBranchDispatcher(MessagingTemplate template, long defaultReceiveTimeoutMs) {
        this(template, defaultReceiveTimeoutMs, TtmObservation.noop());
    }

    public SiBranchDispatcher(MessagingTemplate template, long defaultReceiveTimeoutMs, TtmObservation observation) {
        this.template = template;
        this.defaultReceiveTimeoutMs = defaultReceiveTimeoutMs;
        this.observation = Objects.requireNonNullElse(observation, TtmObservation.noop());
    }

    @Override
    public long defaultReceiveTimeoutMs() {
        return defaultReceiveTimeoutMs;
    }

    public BranchResult dispatch(String channel, String branchKey, TransMessage message) {
        // Headers are copied into a new map, so adding the branch key and timeout leaves the
        // caller's message unchanged.
        var headers = new HashMap<String, Object>(message.headers());
        headers.put("ttm-branch-key", branchKey);
        long receiveTimeout = resolveReceiveTimeout(headers);
        // Passed as the receiveTimeout header so the template can apply a per-request reply wait.
        headers.put("receiveTimeout", receiveTimeout);
        // MessageBuilder rejects a null payload, so an empty string stands in.
        Object payload = Objects.requireNonNullElse(message.payload(), "");
        Message<?> request = MessageBuilder.withPayload(payload).copyHeaders(headers).build();
        long start = System.nanoTime();
        String gid = String.valueOf(message.headers().getOrDefault("ttm-gid", ""));
        String op = String.valueOf(message.headers().getOrDefault("ttm-op", ""));
        String transType = String.valueOf(message.headers().getOrDefault("ttm-trans-type", ""));
        try {
            Message<?> reply = template.sendAndReceive(channel, request);
            long elapsedMs = (System.nanoTime() - start) / 1_000_000;
            log.debug("ttm timing branch-dispatch gid={} op={} branchKey={} channel={} elapsedMs={} timeoutMs={}",
                    gid, op, branchKey, channel, elapsedMs, receiveTimeout);
            // A null reply means nothing answered within the wait; it is treated as still in
            // progress and tagged no_reply.
            if (reply == null) {
                log.warn("ttm branch dispatch no reply gid={} op={} branchKey={} channel={}", gid, op, branchKey, channel);
                observation.recordBranchDispatch(transType, "no_reply", elapsedMs);
                return BranchResult.ONGOING;
            }
            Object replyPayload = reply.getPayload();
            // Any reply payload that is not a BranchResult counts as SUCCESS; a plain string
            // reply, for example, gives SUCCESS.
            BranchResult result = replyPayload instanceof BranchResult br ? br : BranchResult.SUCCESS;
            observation.recordBranchDispatch(transType, result.status().name().toLowerCase(), elapsedMs);
            return result;
        } catch (RuntimeException ex) {
            long elapsedMs = (System.nanoTime() - start) / 1_000_000;
            observation.recordBranchDispatch(transType, "error", elapsedMs);
            log.error("ttm branch dispatch error gid={} op={} branchKey={} channel={}", gid, op, branchKey, channel, ex);
            throw ex;
        }
    }

    @Override
    public BranchResult dispatchBranch(String branchKey, TransMessage message) {
        return dispatch("ttm.server.dispatch", branchKey, message);
    }

    @Override
    public BranchResult queryPrepared(String branchKey, TransMessage message) {
        return dispatch("ttm.server.queryPrepared", branchKey, message);
    }

    /**
     * Uses the same rules as DirectBranchDispatcher except that the string is not trimmed, so "
     * 5000" fails to parse and the default is used.
     */
    private long resolveReceiveTimeout(Map<String, Object> headers) {
        Object raw = headers.get("ttm-request-timeout-ms");
        if (raw instanceof Number number && number.longValue() > 0) {
            return number.longValue();
        }
        if (raw instanceof String text) {
            try {
                long parsed = Long.parseLong(text);
                if (parsed > 0) {
                    return parsed;
                }
            } catch (NumberFormatException ignored) {
                // fall through to default
            }
        }
        return defaultReceiveTimeoutMs;
    }
}
