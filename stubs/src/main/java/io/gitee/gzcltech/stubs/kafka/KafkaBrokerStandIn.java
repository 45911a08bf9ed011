/*
 * Stand-in for a Kafka broker (none can be installed on this machine): starts spring-kafka-test's
 * in-JVM KRaft broker (EmbeddedKafkaKraftBroker, Kafka's own server jars from Maven Central) on a
 * fixed local port, so two programs on this machine (the ttm coordinator and a client with
 * ttm.transport=kafka) can share it. Run: java -cp <stubs classpath> io.gitee.gzcltech.stubs.kafka.KafkaBrokerStandIn [port]
 * (default 9092); it runs until the process is stopped.
 */
package io.gitee.gzcltech.stubs.kafka;

import org.springframework.kafka.test.EmbeddedKafkaKraftBroker;

public final class KafkaBrokerStandIn {

    private KafkaBrokerStandIn() {
    }

    /** Starts a one-node broker listening on 127.0.0.1:{port}; 0 picks a free port. */
    public static EmbeddedKafkaKraftBroker start(int port) {
        EmbeddedKafkaKraftBroker broker = new EmbeddedKafkaKraftBroker(1, 1);
        if (port > 0) {
            // the test kit pre-binds its own listeners on random ports: add one on the fixed port
            broker.brokerProperty("listeners", "EXTERNAL://localhost:0,CONTROLLER://localhost:0,STANDIN://127.0.0.1:" + port);
            broker.brokerProperty("listener.security.protocol.map", "EXTERNAL:PLAINTEXT,CONTROLLER:PLAINTEXT,STANDIN:PLAINTEXT");
        }
        broker.afterPropertiesSet();
        return broker;
    }

    public static void main(String[] args) throws InterruptedException {
        EmbeddedKafkaKraftBroker broker = start(args.length > 0 ? Integer.parseInt(args[0]) : 9092);
        Runtime.getRuntime().addShutdownHook(new Thread(broker::destroy));
        System.out.println("kafka stand-in broker at 127.0.0.1:" + (args.length > 0 ? args[0] : "9092"));
        Thread.currentThread().join();
    }
}
