/*
 * Builds a Spring Boot client that runs one example bank transfer and prints its result and the
 * balances afterwards. The static run method holds all the transaction logic (SAGA, a failing
 * SAGA, TCC or MSG through TtmTemplate), so tests can call it against any context. The runner bean
 * only parses the arguments and delegates to run. Under the remote profile a Redis barrier store
 * bean is added as well.
 */
package io.gitee.gzcltech.ttm.example;

import io.gitee.gzcltech.ttm.autoconfigure.EnableTtmClient;
import io.gitee.gzcltech.ttm.client.TtmTemplate;
import io.gitee.gzcltech.ttm.client.saga.SagaBuilder;
import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.example.BankService.Transfer;
import io.gitee.gzcltech.ttm.storage.redis.RedisBarrierStore;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Profile;

/**
 * Runs one transaction named on the command line and prints its {@link CoordinatorResult}:
 * {@code saga|saga-fail|tcc|msg [amount]}.
 */
@EnableTtmClient
@SpringBootApplication
public class TtmClientExampleApplication {

    public static void main(String[] args) {
        // Passing the running context to SpringApplication.exit closes it once the runner has
        // returned, so the program ends after one transaction.
        SpringApplication.exit(SpringApplication.run(TtmClientExampleApplication.class, args));
    }

    public static CoordinatorResult run(TtmTemplate ttm, BankService bank, String command, long amount) {
        // Both transfers move amount from alice to bob and differ only in the fourth argument;
        // saga-fail uses the second one to get a saga that ends failed and is compensated.
        Transfer ok = new Transfer("alice", "bob", amount, false);
        Transfer failing = new Transfer("alice", "bob", amount, true);
        return switch (command) {
            case "saga" -> ttm.saga(s -> transfer(s, ok));
            case "saga-fail" -> ttm.saga(s -> transfer(s, failing));
            case "tcc" -> ttm.tcc(tx -> {
                Bank.FREEZE.call(tx, ok);
                Bank.INCOMING.call(tx, ok);
            });
            // doAndSubmit runs the local debit first and then submits; the credit is the message
            // branch that the coordinator delivers afterwards.
            case "msg" -> ttm.msg(tx -> Bank.CREDIT.doAndSubmit(tx, () -> bank.debit(ok), ok));
            // An unknown command throws before any transaction is started.
            default -> throw new IllegalArgumentException("usage: saga|saga-fail|tcc|msg [amount]");
        };
    }

    /** Debit then credit: the order is explicit, a store may hand the steps back in any order. */
    private static void transfer(SagaBuilder saga, Transfer req) {
        // Each add returns the builder, so TRANS_OUT is added before TRANS_IN. addBranchOrder
        // names TRANS_OUT as the only predecessor of TRANS_IN.
        Bank.TRANS_IN.add(Bank.TRANS_OUT.add(saga, req), req).addBranchOrder(Bank.TRANS_IN, List.of(Bank.TRANS_OUT));
    }

    /** Profile remote (no embedded coordinator): the branch barrier stays with this client, on its Redis. */
    @Bean(destroyMethod = "close")
    @Profile("remote")
    RedisBarrierStore ttmClientBarrierStore(@Value("${ttm.store.redis-url}") String redisUrl) {
        // The store is closed through destroyMethod when the context shuts down.
        return new RedisBarrierStore(redisUrl);
    }

    @Bean
    ApplicationRunner ttmExampleRunner(TtmTemplate ttm, BankService bank) {
        return (ApplicationArguments args) -> {
            // With no non-option argument the runner does nothing, so the context can start (as
            // the tests do) without running a transaction.
            if (args.getNonOptionArgs().isEmpty()) {
                return;
            }
            String command = args.getNonOptionArgs().getFirst();
            // The amount defaults to 100. For example, the arguments "tcc 50" give command tcc and
            // amount 50. A non-numeric second argument makes Long.parseLong throw
            // NumberFormatException.
            long amount = args.getNonOptionArgs().size() > 1 ? Long.parseLong(args.getNonOptionArgs().get(1)) : 100L;
            System.out.println(run(ttm, bank, command, amount));
            System.out.println("balances " + bank.balances());
        };
    }
}
