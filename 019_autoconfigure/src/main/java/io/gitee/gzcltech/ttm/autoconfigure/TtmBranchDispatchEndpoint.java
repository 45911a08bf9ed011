/*
 * Bridges two Spring Integration input channels to BranchHandlerInvoker. The headers of each
 * inbound message are bound to method parameters, and the invoker's BranchResult is returned as
 * the service activator's reply. The constructor-supplied invoker is the only state, and both
 * channels share it. Only the branch key header is required; the other headers arrive as null when
 * absent.
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import io.gitee.gzcltech.ttm.client.dispatch.BranchHandlerInvoker;
import io.gitee.gzcltech.ttm.core.model.BranchResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.integration.annotation.ServiceActivator;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

/**
 * Receives {@code ttm.server.dispatch} and {@code ttm.server.queryPrepared}
 * messages on behalf of a client instance.
 *
 * <p>Each message is delegated to {@link BranchHandlerInvoker}; the returned
 * {@link BranchResult} becomes the {@code @ServiceActivator} reply. Handler
 * errors are logged and rethrown.
 */
@Component
public class TtmBranchDispatchEndpoint {

    private static final Logger log = LoggerFactory.getLogger(TtmBranchDispatchEndpoint.class);

    private final BranchHandlerInvoker invoker;

    public TtmBranchDispatchEndpoint(BranchHandlerInvoker invoker) {
        this.invoker = invoker;
    }

    /**
     * Dispatch messages carry the transaction type and operation headers, which the queryPrepared
     * path below does not read. A message without ttm-branch-key fails header binding, so neither
     * the invoker nor the catch block runs.
     */
    @ServiceActivator(inputChannel = "ttm.server.dispatch")
    public BranchResult onDispatch(@Header("ttm-branch-key") String branchKey,
                                   @Header(value = "ttm-gid", required = false) String gid,
                                   @Header(value = "ttm-trans-type", required = false) String transType,
                                   @Header(value = "ttm-branch-id", required = false) String branchId,
                                   @Header(value = "ttm-op", required = false) String op,
                                   @Payload Object payload) {
        try {
            return invoker.invokeDispatch(branchKey, gid, transType, branchId, op, payload);
        } catch (RuntimeException ex) {
            log.error("ttm branch handler error branchKey={} gid={} transType={} branchId={} op={}",
                    branchKey, gid, transType, branchId, op, ex);
            // The same exception is rethrown after logging, so no reply is produced and the
            // failure propagates into the integration flow's error handling instead of being
            // swallowed.
            throw ex;
        }
    }

    @ServiceActivator(inputChannel = "ttm.server.queryPrepared")
    public BranchResult onQueryPrepared(@Header("ttm-branch-key") String branchKey,
                                        @Header(value = "ttm-gid", required = false) String gid,
                                        @Header(value = "ttm-branch-id", required = false) String branchId,
                                        @Payload Object payload) {
        try {
            return invoker.invokeQueryPrepared(branchKey, gid, branchId, payload);
        } catch (RuntimeException ex) {
            log.error("ttm queryPrepared handler error branchKey={} gid={} branchId={}",
                    branchKey, gid, branchId, ex);
            // As in onDispatch, the log line records only the headers this channel binds before
            // the exception goes back to the caller.
            throw ex;
        }
    }
}
