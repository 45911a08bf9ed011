/*
 * Starts one embedded KRaft broker with topic mvpk-orders split over two partitions, and points
 * the first configured connection at it through a system property. The test then checks the
 * producer factory and both listener loop kinds against that broker. The producer is looked up as
 * "orders" and the listeners as "each" and "batch", so their codecs, groups and batch limits come
 * from configuration. Producers are closed before the broker is stopped.
 */
package io.gitee.gzcltech.mvp.kafkaclient;

import io.gitee.gzcltech.mvp.kafkaclient.consumer.AbstractKafkaListener2Factory;
import io.gitee.gzcltech.mvp.kafkaclient.consumer.AbstractKafkaListenerFactory;
import io.gitee.gzcltech.mvp.kafkaclient.producer.KafkaProducerFactory;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaKraftBroker;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KafkaClientTest {

    private static final String TOPIC = "mvpk-orders";
    private static EmbeddedKafkaKraftBroker broker;

    @BeforeAll
    static void startBroker() {
        // afterPropertiesSet starts the broker; the property below has to be set before any
        // factory first reads the config.
        broker = new EmbeddedKafkaKraftBroker(1, 2, TOPIC);
        broker.afterPropertiesSet();
        // read by the config on its first use, merged into kafkaclient.connections[0] of application.yaml
        System.setProperty("kafkaclient.connections.0.servers", broker.getBrokersAsString());
    }

    @AfterAll
    static void stopBroker() {
        // Producers are closed first, while the broker is still running.
        KafkaProducerFactory.close();
        broker.destroy();
    }

    @Test
    void recordsSentBeforeTheListenersStartReachBothLoopsWithTheConfiguredCodecsGroupsAndOffsets() throws Exception {
        KafkaProducer<String, Long> producer = KafkaProducerFactory.get("orders");
        // Each send waits up to 10 seconds for its acknowledgement, so all five records are stored
        // before any listener starts; the values 1 to 5 sum to 15.
        for (long i = 1; i <= 5; i++) {
            producer.send(new ProducerRecord<>(TOPIC, "k" + i, i)).get(10, TimeUnit.SECONDS);
        }

        // Concurrent collections, because the listener loops write from their own threads while
        // the test thread polls.
        Map<String, Long> each = new ConcurrentHashMap<>();
        Map<String, Long> batch = new ConcurrentHashMap<>();
        Set<Integer> batchSizes = ConcurrentHashMap.newKeySet();
        AbstractKafkaListenerFactory<String, Long> eachListener = new AbstractKafkaListenerFactory<>("each", 2) {
            @Override
            protected void runOnce(ConsumerRecords<String, Long> records) {
                records.forEach(r -> each.put(r.key(), r.value()));
            }
        };
        // The batch loop gets its records as a list, and every list size is recorded to check the
        // configured limit.
        AbstractKafkaListener2Factory<String, Long> batchListener = new AbstractKafkaListener2Factory<>("batch") {
            @Override
            protected void runOnce(List<ConsumerRecord<String, Long>> records) {
                batchSizes.add(records.size());
                records.forEach(r -> batch.put(r.key(), r.value()));
            }
        };
        eachListener.startupAsync();
        batchListener.startupAsync();
        try {
            // auto.offset.reset=earliest lets new groups see what was sent before they joined
            await(() -> each.size() == 5 && batch.size() == 5);
            // Both loops must still report running after they have consumed records.
            assertTrue(eachListener.isRunningFlag() && batchListener.isRunningFlag());
            // values went through the connection's Long serializer and deserializer
            assertEquals(15L, each.values().stream().mapToLong(Long::longValue).sum());
            assertEquals(15L, batch.values().stream().mapToLong(Long::longValue).sum());
            // No list handed to the batch loop may hold more than 2 records.
            assertTrue(batchSizes.stream().allMatch(n -> n <= 2), "batches of batchSize 2: " + batchSizes);
            // the batch loop commits itself (enableAutoCommit false) under its configured group
            await(() -> committed("mvpk-batch") == 5);
        } finally {
            // Shutting down in finally stops both loops even when an assertion above fails.
            eachListener.shutdown();
            batchListener.shutdown();
        }
        assertEquals(false, batchListener.isRunningFlag());
    }

    @Test
    void unknownNamesFailFast() {
        // Unknown names fail straight away with NullPointerException, for the producer lookup and
        // for the listener constructor.
        assertThrows(NullPointerException.class, () -> KafkaProducerFactory.get("nosuch"));
        assertThrows(NullPointerException.class, () -> new AbstractKafkaListenerFactory<String, String>("nosuch") {
            @Override
            protected void runOnce(ConsumerRecords<String, String> records) {
            }
        });
    }

    /**
     * Sums the committed offsets of a group over all partitions. A committed offset is the next
     * offset to read, so five records split 3 and 2 give 3 + 2 = 5 once everything is committed.
     * Admin failures are rethrown unchecked because the lambda cannot throw checked exceptions.
     */
    private static long committed(String group) {
        Map<?, OffsetAndMetadata> offsets = broker.doWithAdminFunction(admin -> {
            try {
                return admin.listConsumerGroupOffsets(group).partitionsToOffsetAndMetadata().get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return offsets.values().stream().mapToLong(OffsetAndMetadata::offset).sum();
    }

    /**
     * Polls every 100 ms and fails with "timed out" after 60 seconds; the condition is tested
     * first, so one that is already true returns at once.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        while (!condition.getAsBoolean()) {
            assertTrue(System.nanoTime() < deadline, "timed out");
            Thread.sleep(100);
        }
    }
}
