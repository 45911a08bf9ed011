/*
 * Starts the coordinator and the example client as two separate Spring contexts that talk over one
 * remote transport per parameter, and runs the four example transactions through them. A second
 * test runs the same transactions over si in a single context. Arguments in common go to both
 * contexts; coordinator-only arguments go only to the server. For kafka, one embedded broker is
 * started and reused by later runs until stopBroker. After the kafka run, a client whose topic
 * prefix no coordinator serves checks that saga and tcc fail without moving money.
 */
package io.gitee.gzcltech.ttm.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.gitee.gzcltech.stubs.kafka.KafkaBrokerStandIn;
import io.gitee.gzcltech.ttm.autoconfigure.EnableTtmServer;
import io.gitee.gzcltech.ttm.client.TtmTemplate;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import org.springframework.kafka.test.EmbeddedKafkaKraftBroker;

/**
 * The example's transactions between the client (profile remote) and a coordinator started apart, each in
 * its own context, over every remote transport; and over si with both in one context.
 */
class TtmTransportsTest {

    /** The coordinator program's start: {@code @EnableTtmServer} with auto-configuration (Redis store here). */
    @Configuration(proxyBeanMethods = false)
    @EnableAutoConfiguration(excludeName = "io.gitee.gzcltech.ttm.autoconfigure.TtmClientAutoConfiguration")
    @EnableTtmServer
    static class Coordinator {
    }

    /**
     * Static so that every parameterized run shares one broker. It stays null until the kafka case
     * first runs.
     */
    private static EmbeddedKafkaKraftBroker broker;

    @AfterAll
    static void stopBroker() {
        if (broker != null) {
            broker.destroy();
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"http", "redis", "redis-stream", "kafka", "nacos"})
    void exampleTransactionsEndBetweenTwoContexts(String transport) throws IOException {
        // The queue prefix includes the transport name, so each parameter uses its own Redis queue
        // keys.
        List<String> common = new ArrayList<>(List.of("--ttm.redis.queue-prefix=ttm-it:" + transport,
                "--ttm.kafka.topic-prefix=ttm-it", "--ttm.http.client.ip=127.0.0.1", "--ttm.http.server.ip=127.0.0.1"));
        List<String> coordinator = new ArrayList<>(List.of("--ttm.http.client.enabled=false",
                "--ttm.http.default-service-name=ttm-client"));
        if (transport.equals("nacos")) {
            // ephemeral ports: each side finds the other's bound port through the Nacos stand-in
            common.addAll(List.of("--ttm.transport=http", "--ttm.http.discovery=nacos", "--ttm.http.coordinator-port=0",
                    "--ttm.http.branch-dispatch-port=0",
                    "--stubs.nacos.naming-dir=" + Files.createTempDirectory("ttm-naming")));
        } else {
            // Ports are fixed up front so each side can be told the other's address. The
            // coordinator gets the branch-dispatch target and both sides get the coordinator
            // target.
            int coordinatorPort = freePort();
            int branchPort = freePort();
            common.addAll(List.of("--ttm.transport=" + transport, "--ttm.http.coordinator-port=" + coordinatorPort,
                    "--ttm.http.branch-dispatch-port=" + branchPort));
            coordinator.add("--ttm.http.branch-dispatch-target=127.0.0.1:" + branchPort);
            common.add("--ttm.http.coordinator-target=127.0.0.1:" + coordinatorPort);
        }
        if (transport.equals("kafka")) {
            if (broker == null) {
                broker = KafkaBrokerStandIn.start(0);
            }
            common.add("--ttm.kafka.bootstrap-servers=" + broker.getBrokersAsString());
        }
        // The coordinator list ends up holding its own arguments followed by the common ones.
        coordinator.addAll(common);
        // try-with-resources closes the client first and the server last, the reverse of start
        // order.
        try (ConfigurableApplicationContext server = new SpringApplicationBuilder(Coordinator.class)
                .run(coordinator.toArray(String[]::new));
             ConfigurableApplicationContext client = new SpringApplicationBuilder(TtmClientExampleApplication.class)
                     .profiles("remote").run(common.toArray(String[]::new))) {
            assertExampleTransactionsEnd(client);
        }
        if (transport.equals("kafka")) {
            // This runs after both contexts are closed, with the static broker still up.
            assertUnservedKafkaCallsFail(common);
        }
    }

    /** A topic prefix that no coordinator serves: saga and tcc fail on the reply timeout, no try is left. */
    private static void assertUnservedKafkaCallsFail(List<String> common) {
        List<String> args = new ArrayList<>(common);
        // The served topic prefix is replaced rather than added to, so only ttm-nobody remains.
        // The 3000 ms reply timeout bounds how long each call waits.
        args.removeIf(arg -> arg.startsWith("--ttm.kafka.topic-prefix="));
        args.addAll(List.of("--ttm.kafka.topic-prefix=ttm-nobody", "--ttm.kafka.reply-timeout-ms=3000"));
        try (ConfigurableApplicationContext client = new SpringApplicationBuilder(TtmClientExampleApplication.class)
                .profiles("remote").run(args.toArray(String[]::new))) {
            TtmTemplate ttm = client.getBean(TtmTemplate.class);
            BankService bank = client.getBean(BankService.class);
            assertThrows(RuntimeException.class, () -> TtmClientExampleApplication.run(ttm, bank, "saga", 10));
            assertThrows(RuntimeException.class, () -> TtmClientExampleApplication.run(ttm, bank, "tcc", 3));
            // A fresh client context starts with 1000 for each account. Unchanged balances show
            // that no step took money, and an empty frozen map shows that no try left a freeze
            // behind.
            assertEquals(Map.of("alice", 1000L, "bob", 1000L), bank.balances());
            assertEquals(Map.of(), bank.frozen());
        }
    }

    @Test
    void exampleTransactionsEndOverSiInOneContext() {
        try (ConfigurableApplicationContext app = new SpringApplicationBuilder(TtmClientExampleApplication.class)
                .run("--ttm.transport=si")) {
            assertExampleTransactionsEnd(app);
        }
    }

    private static void assertExampleTransactionsEnd(ConfigurableApplicationContext client) {
        TtmTemplate ttm = client.getBean(TtmTemplate.class);
        BankService bank = client.getBean(BankService.class);
        assertEquals("succeed", TtmClientExampleApplication.run(ttm, bank, "saga", 100).status());
        assertEquals("failed", TtmClientExampleApplication.run(ttm, bank, "saga-fail", 100).status());
        assertEquals("succeed", TtmClientExampleApplication.run(ttm, bank, "tcc", 50).status());
        assertEquals("succeed", TtmClientExampleApplication.run(ttm, bank, "msg", 10).status());
        // alice paid 100 (saga), 50 (tcc) and 10 (msg) to bob; the failed saga was compensated
        assertEquals(840L, bank.balances().get("alice"));
        assertEquals(1160L, bank.balances().get("bob"));
    }

    private static int freePort() throws IOException {
        // Port 0 asks the OS for any free port. The socket is closed on return, so the context can
        // bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
