/*
 * Keeps one KafkaProducer per configured name in a static map, created from that name's producer
 * properties on first request and shared by all later callers. close shuts them all down at most
 * once.
 */
package io.gitee.gzcltech.mvp.kafkaclient.producer;

import io.gitee.gzcltech.mvp.kafkaclient.config.KafkaClientConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KafkaProducerFactory {

    private static final Logger log = LoggerFactory.getLogger(KafkaProducerFactory.class);

    private static final Map<String, KafkaProducer<?, ?>> MAP = new ConcurrentHashMap<>();

    private static final AtomicBoolean closed = new AtomicBoolean(false);

    @SuppressWarnings("unchecked")
    public static <K, V> KafkaProducer<K, V> get(String name) {
        // computeIfAbsent creates at most one producer per name even with concurrent callers. The
        // cast is unchecked, so K and V must match the types the producer for that name was first
        // used with.
        return (KafkaProducer<K, V>) MAP.computeIfAbsent(name, KafkaProducerFactory::create);
    }


    private static <K, V> KafkaProducer<K, V> create(String name) {
        return new KafkaProducer<>(KafkaClientConfig.getInstance().getProducerProperties(name));
    }

    public static void close() {
        // compareAndSet lets only the first close call close the producers, and later calls only
        // log.
        if (closed.compareAndSet(false, true)) {
            for (Map.Entry<String, KafkaProducer<?, ?>> entry : MAP.entrySet()) {
                log.warn(String.format("close KafkaProducer %s", entry.getKey()));
                entry.getValue().close();
            }
        } else {
            log.warn("Closed KafkaProducer");
        }
    }
}
