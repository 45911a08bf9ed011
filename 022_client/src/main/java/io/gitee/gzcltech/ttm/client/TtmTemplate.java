/*
 * Runs TCC, saga and message global transactions. Each call makes a new gid and builds the
 * matching client from the shared gateway, registry, serializer, transport and current default
 * options. The caller's callback then fills in that client, and the transaction is submitted; for
 * messages, the code only checks that the callback submitted. On a RuntimeException the
 * transaction is aborted where it applies, and the original exception is rethrown, so an abort
 * failure never replaces the business error.
 */
package io.gitee.gzcltech.ttm.client;

import com.google.gson.Gson;

import io.gitee.gzcltech.ttm.client.gateway.ClientGateway;
import io.gitee.gzcltech.ttm.client.msg.MsgTransaction;
import io.gitee.gzcltech.ttm.client.registry.TtmBranchRegistry;
import io.gitee.gzcltech.ttm.client.saga.SagaBuilder;
import io.gitee.gzcltech.ttm.client.tcc.TccGlobalTransaction;
import io.gitee.gzcltech.ttm.core.id.TtmGid;
import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.core.model.BranchTransport;
import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.storage.BarrierStore;

import java.util.Objects;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 对外 facade：入口统一，内部按事务类型创建对应 client。
 */
public class TtmTemplate {

    private static final Logger log = LoggerFactory.getLogger(TtmTemplate.class);

    private final ClientGateway gateway;
    private final TtmBranchRegistry registry;
    private final BarrierStore barrierStore;
    private final Gson gson;
    private final BranchTransport transport;
    /**
     * Read when each client is built, so replacing it only affects transactions started
     * afterwards.
     */
    private TransOptions defaultOptions = TransOptions.DEFAULT;

    public TtmTemplate(ClientGateway gateway, TtmBranchRegistry registry, BarrierStore barrierStore) {
        this(gateway, registry, barrierStore, TtmGson.get(), BranchTransport.DIRECT);
    }

    public TtmTemplate(ClientGateway gateway, TtmBranchRegistry registry, BarrierStore barrierStore, Gson gson) {
        this(gateway, registry, barrierStore, gson, BranchTransport.DIRECT);
    }

    public TtmTemplate(
            ClientGateway gateway,
            TtmBranchRegistry registry,
            BarrierStore barrierStore,
            Gson gson,
            BranchTransport transport) {
        this.gateway = gateway;
        this.registry = registry;
        this.barrierStore = barrierStore;
        this.gson = gson;
        // A null transport falls back to BranchTransport.DIRECT; the other dependencies are stored
        // as given, nulls included.
        this.transport = Objects.requireNonNullElse(transport, BranchTransport.DIRECT);
    }

    public TtmTemplate options(TransOptions options) {
        // Null resets to TransOptions.DEFAULT instead of storing null; returns this so calls can
        // be chained.
        this.defaultOptions = Objects.requireNonNullElse(options, TransOptions.DEFAULT);
        return this;
    }

    /**
     * The callback registers branches on tx, then submit runs. A RuntimeException from either goes
     * to the abort path below; Errors are not caught, so they propagate without any abort.
     */
    public CoordinatorResult tcc(Consumer<TccGlobalTransaction> fn) {
        String gid = newGid();
        log.info("ttm client tcc start gid={}", gid);
        var tx = new TccGlobalTransaction(gid, gateway, registry, barrierStore, gson, transport)
                .options(defaultOptions);
        try {
            fn.accept(tx);
            var result = tx.submit();
            log.info("ttm client tcc submit ok gid={} status={}", gid, result.status());
            return result;
        } catch (RuntimeException ex) {
            log.warn("ttm client tcc failed, abort gid={} cause={}", gid, ex.toString());
            // Skips a second abort when tx already aborted itself; an abort failure is only
            // logged, so ex is still the exception thrown.
            if (!tx.aborted()) {
                try {
                    // abort() registers the tries that succeeded first, so their cancels run
                    tx.abort();
                } catch (RuntimeException abortEx) {
                    log.error("ttm client abort failed gid={}", gid, abortEx);
                }
            }
            throw ex;
        }
    }

    public CoordinatorResult saga(Consumer<SagaBuilder> fn) {
        String gid = newGid();
        log.info("ttm client saga start gid={}", gid);
        var builder = new SagaBuilder(gid, gateway, registry, gson, transport).options(defaultOptions);
        try {
            fn.accept(builder);
            var result = builder.submit();
            log.info("ttm client saga submit ok gid={} status={}", gid, result.status());
            return result;
        } catch (RuntimeException ex) {
            log.warn("ttm client saga failed, abort gid={} cause={}", gid, ex.toString());
            // Unlike tcc, a saga is aborted by gid through the gateway, whether or not anything
            // reached submit.
            safeAbort(gid);
            throw ex;
        }
    }

    public CoordinatorResult msg(Consumer<MsgTransaction> fn) {
        String gid = newGid();
        log.info("ttm client msg start gid={}", gid);
        var tx = new MsgTransaction(gid, gateway, registry, barrierStore, gson, transport).options(defaultOptions);
        try {
            fn.accept(tx);
            // The callback must call doAndSubmit itself. The IllegalStateException thrown here is
            // caught below, so a callback that never submits also takes the abort path.
            if (!tx.submitted()) {
                throw new IllegalStateException("msg transaction requires doAndSubmit()");
            }
            // The result of the doAndSubmit call made inside the callback.
            var result = tx.lastResult();
            log.info("ttm client msg done gid={} status={}", gid, result.status());
            return result;
        } catch (RuntimeException ex) {
            log.warn("ttm client msg failed gid={} cause={}", gid, ex.toString());
            // Once the local business has committed, the prepared message stays for queryPrepared.
            if (!tx.localCommitted()) {
                safeAbort(gid);
            }
            throw ex;
        }
    }

    /**
     * Best effort: any RuntimeException is logged and swallowed, so callers can rethrow their
     * original error.
     */
    private void safeAbort(String gid) {
        try {
            var result = gateway.abort(gid);
            log.info("ttm client abort ok gid={} status={}", gid, result.status());
        } catch (RuntimeException ex) {
            log.error("ttm client abort failed gid={}", gid, ex);
        }
    }

    /**
     * Every transaction started above takes its gid from here; being static, it can be called
     * without a template.
     */
    public static String newGid() {
        return TtmGid.newGid();
    }
}
