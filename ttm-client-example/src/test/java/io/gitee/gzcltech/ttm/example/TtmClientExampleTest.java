/*
 * Drives the example through TtmTemplate against an embedded coordinator. Each outcome is checked
 * in three places: the CoordinatorResult status, the branch rows in the Store, and the bank
 * balances. All tests share one Spring context, so balances are compared with a snapshot taken at
 * the start of each test rather than with fixed values. Config adds handlers whose behaviour the
 * tests control: one answers ONGOING once, one sleeps and records its time span, and one is a
 * no-op compensation. awaitRecovered runs the recovery job by hand until a transaction reaches a
 * given status, which covers paths where the client never submits.
 */
package io.gitee.gzcltech.ttm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitee.gzcltech.ttm.autoconfigure.TtmTransactionCleanupJob;
import io.gitee.gzcltech.ttm.autoconfigure.TtmTransactionRecoveryJob;
import io.gitee.gzcltech.ttm.barrier.BranchBarrier;
import io.gitee.gzcltech.ttm.barrier.BranchContext;
import io.gitee.gzcltech.ttm.client.TransContext;
import io.gitee.gzcltech.ttm.client.TtmTemplate;
import io.gitee.gzcltech.ttm.client.gateway.ClientGateway;
import io.gitee.gzcltech.ttm.client.handler.BranchHandler;
import io.gitee.gzcltech.ttm.client.registry.TtmBranchRegistry;
import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.core.model.BranchOp;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.BranchTransport;
import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;
import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.core.model.TransStatus;
import io.gitee.gzcltech.ttm.core.model.TransType;
import io.gitee.gzcltech.ttm.example.BankService.Transfer;
import io.gitee.gzcltech.ttm.storage.BarrierStore;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.model.TransGlobalStore;
import io.gitee.gzcltech.ttm.storage.redis.RedisConnections;
import io.gitee.gzcltech.ttm.storage.redis.RedisStore;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.context.annotation.Bean;

/**
 * SAGA, TCC and MSG through TtmTemplate with the coordinator embedded (direct) on the Redis store,
 * under a key prefix of its own so the recovery and cleanup jobs only see this test's transactions.
 */
@SpringBootTest(properties = {
        "ttm.recovery.lease=1s",
        "ttm.client.retry-interval=300",
        "ttm.cleanup.retention-days=0",
        "ttm.scheduler.worker-threads=2"
})
class TtmClientExampleTest {

    @TestConfiguration
    static class Config {
        @Bean
        RedisStore redisStore(RedisConnections ttmRedisConnections) {
            return new RedisStore(ttmRedisConnections, "ttm-it-" + UUID.randomUUID(), 32);
        }

        @Bean
        MeterRegistry meterRegistry() {
            // An in-memory registry lets the meters test read counters back with meters.get.
            return new SimpleMeterRegistry();
        }

        /** Answers ONGOING on its first call per gid, SUCCESS afterwards. */
        @Bean
        BranchHandler flakyAction(Set<String> seen) {
            // Set.add returns true only when the gid was not present yet, so the first call for a
            // gid yields ONGOING and every later call yields SUCCESS. The recovery pass that
            // retries the branch therefore finishes it.
            return handler("it.flaky", (ctx, payload) -> seen.add(ctx.gid()) ? BranchResult.ONGOING : BranchResult.SUCCESS);
        }

        @Bean
        BranchHandler slowAction(Map<String, long[]> spans) {
            return handler("it.slow", (ctx, payload) -> {
                // The start and end times are stored under the branch id, for example "01". The
                // 300 ms sleep makes overlap between concurrent branches measurable.
                long start = System.nanoTime();
                sleep(300);
                spans.put(ctx.branchId(), new long[] {start, System.nanoTime()});
                return BranchResult.SUCCESS;
            });
        }

        @Bean
        BranchHandler noopCompensate() {
            return handler("it.noop", (ctx, payload) -> BranchResult.SUCCESS);
        }

        @Bean
        Set<String> seen() {
            // A concurrent set, because handlers of one transaction can run at the same time, as
            // the concurrent saga test shows.
            return ConcurrentHashMap.newKeySet();
        }

        @Bean
        Map<String, long[]> spans() {
            // A concurrent map, because 01 and 02 write their spans from parallel calls.
            return new ConcurrentHashMap<>();
        }

        /**
         * Adapts a lambda to BranchHandler. The key is the name that saga steps pass to add, such
         * as "it.slow".
         */
        private static BranchHandler handler(String key, java.util.function.BiFunction<TransContext, String, BranchResult> fn) {
            return new BranchHandler() {
                @Override
                public String branchKey() {
                    return key;
                }

                @Override
                public BranchResult handle(TransContext ctx, String payload) {
                    return fn.apply(ctx, payload);
                }
            };
        }
    }

    @Autowired TtmTemplate ttm;
    @Autowired BankService bank;
    @Autowired Store store;
    @Autowired BarrierStore barrierStore;
    @Autowired ClientGateway gateway;
    @Autowired TtmBranchRegistry registry;
    @Autowired TtmTransactionRecoveryJob recoveryJob;
    @Autowired TtmTransactionCleanupJob cleanupJob;
    @Autowired MeterRegistry meters;
    @Autowired Map<String, long[]> spans;

    @Test
    void sagaSucceedsAndFailingSagaIsCompensated() {
        // The snapshot is needed because earlier tests in the same context may already have moved
        // money.
        Map<String, Long> before = bank.balances();
        CoordinatorResult ok = TtmClientExampleApplication.run(ttm, bank, "saga", 100);
        assertEquals("succeed", ok.status());
        assertEquals(before.get("alice") - 100, bank.balances().get("alice"));
        assertEquals(before.get("bob") + 100, bank.balances().get("bob"));
        // Collapsing the statuses into a set means that equality with {"succeed"} holds only when
        // there is at least one action branch and every one of them succeeded.
        assertEquals(Set.of("succeed"), branchStatuses(ok.gid(), "action"));

        CoordinatorResult failed = TtmClientExampleApplication.run(ttm, bank, "saga-fail", 100);
        assertEquals("failed", failed.status());
        // After the failed saga the balances still equal before minus/plus 100. This means the
        // failing run left no net change.
        assertEquals(before.get("alice") - 100, bank.balances().get("alice"));
        assertEquals(before.get("bob") + 100, bank.balances().get("bob"));
        // Compensation is checked per branch: the out branch's compensate succeeded, while the in
        // branch's compensate is asserted to be still prepared.
        assertEquals("succeed", branchStatus(failed.gid(), "out", "compensate"));
        assertEquals("prepared", branchStatus(failed.gid(), "in", "compensate"));
    }

    @Test
    void concurrentSagaRunsItsLayersInOrder() {
        // The three steps get branch ids 01, 02 and 03 in add order, which is how spans.get finds
        // them. The order makes 03 wait for both 01 and 02, and setConcurrent lets 01 and 02 run
        // in parallel.
        CoordinatorResult result = ttm.saga(s -> s.add("it.slow", "it.noop", Map.of())
                .add("it.slow", "it.noop", Map.of())
                .add("it.slow", "it.noop", Map.of())
                .addBranchOrder("03", List.of("01", "02"))
                .setConcurrent());
        assertEquals("succeed", result.status());
        long[] a = spans.get("01");
        long[] b = spans.get("02");
        long[] c = spans.get("03");
        // Two intervals overlap exactly when each one starts before the other ends.
        assertTrue(a[0] < b[1] && b[0] < a[1], "01 and 02 run at the same time");
        // 03 may start only once the later of 01 and 02 has ended. With 300 ms sleeps, serial
        // running would be visible here.
        assertTrue(c[0] >= Math.max(a[1], b[1]), "03 starts after its layer ended");
    }

    @Test
    void tccConfirmsAndAThrowingTryCancelsTheEarlierTries() {
        Map<String, Long> before = bank.balances();
        CoordinatorResult ok = TtmClientExampleApplication.run(ttm, bank, "tcc", 50);
        assertEquals("succeed", ok.status());
        // As with the saga actions, the set equals {"succeed"} only if every confirm branch
        // succeeded.
        assertEquals(Set.of("succeed"), branchStatuses(ok.gid(), "confirm"));
        assertEquals(before.get("bob") + 50, bank.balances().get("bob"));

        Transfer failing = new Transfer("alice", "bob", 70, true);
        // The failing try throws out of ttm.tcc as IllegalStateException, and the tries that
        // already ran are cancelled.
        assertThrows(IllegalStateException.class, () -> ttm.tcc(tx -> {
            Bank.FREEZE.call(tx, failing);
            Bank.INCOMING.call(tx, failing);
        }));
        // alice is still at before minus 50, only the successful TCC. The 70 frozen by the failing
        // FREEZE was given back and no freeze remains.
        assertEquals(before.get("alice") - 50, bank.balances().get("alice"), "FREEZE was cancelled");
        assertTrue(bank.frozen().isEmpty());
    }

    @Test
    void msgSucceedsOnlineAndRecoveryFinishesPreparedTransactionsOfDeadClients() throws Exception {
        Map<String, Long> before = bank.balances();
        assertEquals("succeed", TtmClientExampleApplication.run(ttm, bank, "msg", 10).status());

        Transfer req = new Transfer("alice", "bob", 20, false);
        // committed and neverCommitted are both prepared without a submit. The only difference is
        // the barrier-wrapped debit below, and recovery later finishes the first as succeed and
        // the second as failed.
        String committed = prepareMsg(req, TransOptions.DEFAULT);
        // Running the debit through BranchBarrier under this gid, branch CREDIT and op MSG stands
        // in for the client's local step having committed before the client died.
        new BranchBarrier(barrierStore).call(new BranchContext(TransType.MSG, committed, "CREDIT", BranchOp.MSG),
                () -> bank.debit(req));
        String neverCommitted = prepareMsg(req, TransOptions.DEFAULT);
        // a query answering FAILURE without fail-fast keeps the message prepared: the action must not run
        String unsure = prepareMsg(req, new TransOptions(true, 0, false, 0, 0, Map.of(), false));
        assertEquals("prepared", gateway.submit(unsure).status());
        // the client died: no submit for either
        String tcc = TtmTemplate.newGid();
        // A TCC global is registered as prepared with no branches and never submitted. Recovery is
        // expected to end it failed.
        gateway.prepare(new TransGlobal(tcc, TransType.TCC, TransStatus.PREPARED, TransOptions.DEFAULT, "direct",
                "", "", null, null, null, 0L, ""));
        // the local debit commits, then the submit call fails: the message is not aborted, recovery delivers it
        String[] lostSubmit = new String[1];
        // The proxy forwards every gateway method to the real gateway except submit. submit
        // records the gid and throws, so prepare and the local debit succeed but the submit is
        // lost.
        ClientGateway submitFails = (ClientGateway) Proxy.newProxyInstance(ClientGateway.class.getClassLoader(),
                new Class<?>[] {ClientGateway.class}, (proxy, method, args) -> {
                    if (method.getName().equals("submit")) {
                        lostSubmit[0] = (String) args[0];
                        throw new IllegalStateException("coordinator unreachable");
                    }
                    return method.invoke(gateway, args);
                });
        assertThrows(IllegalStateException.class, () -> new TtmTemplate(submitFails, registry, barrierStore,
                TtmGson.get(), BranchTransport.DIRECT).msg(tx -> Bank.CREDIT.doAndSubmit(tx, () -> bank.debit(req), req)));
        // Each wait runs recovery passes until the transaction reaches the expected status or 15 s
        // pass.
        awaitRecovered(tcc, "failed");
        awaitRecovered(committed, "succeed");
        awaitRecovered(neverCommitted, "failed");
        awaitRecovered(lostSubmit[0], "succeed");
        // alice paid 50 in total: 10 online, 20 for committed and 20 for lostSubmit. The tcc,
        // neverCommitted and unsure transactions moved nothing.
        assertEquals(before.get("alice") - 50, bank.balances().get("alice"));
        assertEquals(before.get("bob") + 50, bank.balances().get("bob"));
    }

    @Test
    void ongoingBranchAndNoWaitSubmitAreFinishedByRecoveryThenPurged() throws Exception {
        // The first call to it.flaky answers ONGOING, so the saga returns submitted with its
        // action branch 01 still ongoing.
        CoordinatorResult ongoing = ttm.saga(s -> s.add("it.flaky", "it.noop", Map.of()));
        assertEquals("submitted", ongoing.status());
        assertEquals("ongoing", branchStatus(ongoing.gid(), "01", "action"));

        // These options make saga return submitted before the slow branch finishes, as the
        // assertion below expects.
        TtmTemplate noWait = new TtmTemplate(gateway, registry, barrierStore, TtmGson.get(), BranchTransport.DIRECT)
                .options(new TransOptions(false, 0, false, 0, 0, Map.of(), null));
        CoordinatorResult async = noWait.saga(s -> s.add("it.slow", "it.noop", Map.of()));
        assertEquals("submitted", async.status());

        // The recovery pass retries branch 01; by then seen holds the gid, so it.flaky answers
        // SUCCESS.
        awaitRecovered(ongoing.gid(), "succeed");
        awaitRecovered(async.gid(), "succeed");

        // With ttm.cleanup.retention-days=0, both finished transactions are old enough to be
        // removed at once.
        cleanupJob.cleanup();
        assertTrue(store.findTransGlobal(ongoing.gid()).isEmpty());
        assertTrue(store.findTransGlobal(async.gid()).isEmpty());
    }

    @Test
    void metersCountCoordinatorProcessorDispatchAndRecovery() {
        TtmClientExampleApplication.run(ttm, bank, "saga", 1);
        // One saga plus one recovery pass is enough for all four counters to exist.
        // meters.get(...).counter() throws if a meter with those tags was never registered.
        recoveryJob.recover();
        assertTrue(meters.get("ttm.coordinator").tag("operation", "submit").counter().count() > 0);
        assertTrue(meters.get("ttm.processor").tag("type", "saga").tag("outcome", "ok").counter().count() > 0);
        assertTrue(meters.get("ttm.branch.dispatch").tag("outcome", "success").counter().count() > 0);
        assertTrue(meters.get("ttm.recovery").counter().count() > 0);
    }

    // Prepares a MSG global the way the template would: the query handler's key, the CREDIT branch
    // with its action key, and the transfer as JSON. No local step runs and nothing is submitted.
    private String prepareMsg(Transfer req, TransOptions options) {
        String gid = TtmTemplate.newGid();
        gateway.prepareMsg(new TransGlobal(gid, TransType.MSG, TransStatus.PREPARED, options, "direct",
                registry.getRequired(Bank.CREDIT.queryPreparedHandler()).branchKey(), "", null, null, null, 0L, ""),
                Bank.CREDIT.branchId(), registry.getRequired(Bank.CREDIT.actionHandler()).branchKey(),
                TtmGson.get().toJson(req));
        return gid;
    }

    private void awaitRecovered(String gid, String status) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        // A missing global maps to "", which equals no expected status, so the loop keeps waiting.
        while (!status.equals(store.findTransGlobal(gid).map(TransGlobalStore::status).orElse(""))) {
            // The deadline is checked before sleeping, so a transaction that never reaches the
            // status fails the test after about 15 s.
            assertTrue(System.currentTimeMillis() < deadline, "gid " + gid + " not " + status);
            Thread.sleep(300);
            // Recovery is triggered by hand after each 300 ms pause.
            recoveryJob.recover();
        }
    }

    private Set<String> branchStatuses(String gid, String op) {
        // Set.copyOf drops repeated statuses, so only the distinct statuses are compared.
        return Set.copyOf(store.findBranches(gid).stream().filter(b -> op.equals(b.op())).map(b -> b.status()).toList());
    }

    private String branchStatus(String gid, String branchId, String op) {
        // The first matching row is used. With no match the result is "", so assertEquals reports
        // a mismatch instead of failing on null.
        return store.findBranches(gid).stream().filter(b -> branchId.equals(b.branchId()) && op.equals(b.op()))
                .map(b -> b.status()).findFirst().orElse("");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so it is not lost; the handler then still returns
            // SUCCESS.
            Thread.currentThread().interrupt();
        }
    }
}
