/*
 * Implements the gateway over Spring Integration channels. Each call wraps its payload in a
 * message and puts it on a named channel, either one-way through send or as a blocking request and
 * reply through sendAndReceiveResult. prepare and prepareMsg share the prepare channel, and
 * submit, submitTcc and submitSaga share the submit channel. Commands on the same channel differ
 * only by payload: a bare gid, a TransGlobal, or a TtmClientPayload. Both helpers log timing at
 * debug level, and they log and then rethrow any runtime failure.
 */
package io.gitee.gzcltech.ttm.client.gateway;

import io.gitee.gzcltech.ttm.core.message.TtmClientPayload;
import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.core.model.SagaStep;
import io.gitee.gzcltech.ttm.core.model.TccBranchRegistration;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.integration.core.MessagingTemplate;
import org.springframework.messaging.Message;
import org.springframework.messaging.support.MessageBuilder;

/**
 * 经 Spring Integration {@link MessagingTemplate} 调用协调器。
 */
public class SiClientGateway implements ClientGateway {

    private static final Logger log = LoggerFactory.getLogger(SiClientGateway.class);

    /**
     * Every call shares this template, and its receive timeout decides how long sendAndReceive
     * waits before it returns null.
     */
    private final MessagingTemplate template;

    public SiClientGateway(MessagingTemplate template) {
        this.template = template;
    }

    @Override
    public void prepare(TransGlobal global) {
        send("ttm.client.prepare", global, "prepare gid=" + global.gid());
    }

    @Override
    public CoordinatorResult submit(String gid) {
        // Sends the bare gid string as the payload; abort uses the same shape on its own channel.
        return sendAndReceiveResult(gid, "ttm.client.submit", gid, "submit gid=" + gid);
    }

    @Override
    public CoordinatorResult abort(String gid) {
        return sendAndReceiveResult(gid, "ttm.client.abort", gid, "abort gid=" + gid);
    }

    @Override
    public void registerTccBranches(String gid, List<TccBranchRegistration> branches) {
        // The log text calls branches.size(), so a null list fails with NullPointerException
        // before send is reached.
        send("ttm.client.registerBranch", TtmClientPayload.registerTccBranches(gid, branches),
                "registerTccBranches gid=" + gid + " count=" + branches.size());
    }

    @Override
    public CoordinatorResult submitTcc(TransGlobal global, List<TccBranchRegistration> branches) {
        // Goes to the same channel as a plain submit, but the payload is a TtmClientPayload that
        // carries the global and its branches instead of a gid.
        return sendAndReceiveResult(global.gid(), "ttm.client.submit",
                TtmClientPayload.submitTcc(global, branches), "submitTcc gid=" + global.gid());
    }

    @Override
    public CoordinatorResult submitSaga(TransGlobal global, List<SagaStep> steps, List<String> payloadsJson) {
        return sendAndReceiveResult(global.gid(), "ttm.client.submit",
                TtmClientPayload.submitSaga(global, steps, payloadsJson), "submitSaga gid=" + global.gid());
    }

    @Override
    public void prepareMsg(TransGlobal global, String branchId, String actionHandlerKey, String payloadJson) {
        send("ttm.client.prepare",
                TtmClientPayload.prepareMsg(global, branchId, actionHandlerKey, payloadJson),
                "prepareMsg gid=" + global.gid() + " branchId=" + branchId);
    }

    /** 发送命令，不等待协调器回包。 */
    private void send(String channel, Object payload, String step) {
        long startNs = System.nanoTime();
        try {
            template.send(channel, MessageBuilder.withPayload(payload).build());
            // Integer division truncates to whole milliseconds, so 1,999,999 ns is logged as 1.
            long costMs = (System.nanoTime() - startNs) / 1_000_000L;
            log.debug("ttm timing client-si step={} channel={} elapsedMs={}", step, channel, costMs);
        } catch (RuntimeException ex) {
            // The step text is logged for context and the exception is rethrown unchanged, so
            // callers still see its original type.
            log.error("ttm client-si failed step={} channel={}", step, channel, ex);
            throw ex;
        }
    }

    /**
     * 同步 RPC：发送命令并阻塞等待协调器回包。
     *
     * @param channel   请求 channel
     * @param gid       回包不是 {@link CoordinatorResult} 时用于构造结果
     */
    private CoordinatorResult sendAndReceiveResult(String gid, String channel, Object payload, String step) {
        long startNs = System.nanoTime();
        try {
            Message<?> reply = template.sendAndReceive(channel,
                    MessageBuilder.withPayload(payload).build());
            long costMs = (System.nanoTime() - startNs) / 1_000_000L;
            log.debug("ttm timing client-si step={} channel={} elapsedMs={}", step, channel, costMs);

            // A null reply, for example when the receive wait runs out, becomes a
            // ClientGatewayException. The catch below also handles it, so it is logged as a
            // warning and then as an error before it propagates.
            if (reply == null || reply.getPayload() == null) {
                log.warn("ttm client-si no reply step={} channel={}", step, channel);
                throw new ClientGatewayException("ttm client-si no reply: " + step + " channel=" + channel);
            }

            Object body = reply.getPayload();
            if (body instanceof CoordinatorResult result) {
                return result;
            }
            // Any other reply body is turned into a result for the request's gid using its string
            // form, e.g. a String body "ok" gives new CoordinatorResult(gid, "ok").
            return new CoordinatorResult(gid, String.valueOf(body));
        } catch (RuntimeException ex) {
            log.error("ttm client-si failed step={} channel={}", step, channel, ex);
            throw ex;
        }
    }
}
