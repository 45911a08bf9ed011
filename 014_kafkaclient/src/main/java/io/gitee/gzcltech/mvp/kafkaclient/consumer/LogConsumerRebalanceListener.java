/*
 * Logs each partition revocation, assignment and loss at warn level and does nothing else, so no
 * offsets are committed or sought during a rebalance.
 */
package io.gitee.gzcltech.mvp.kafkaclient.consumer;

import java.util.Collection;

import org.apache.kafka.clients.consumer.ConsumerRebalanceListener;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogConsumerRebalanceListener implements ConsumerRebalanceListener {

    private static final Logger log = LoggerFactory.getLogger(LogConsumerRebalanceListener.class);

    @Override
    public void onPartitionsRevoked(Collection<TopicPartition> partitions) {
        log.warn(String.format("onPartitionsRevoked %s", partitions));
    }

    @Override
    public void onPartitionsAssigned(Collection<TopicPartition> partitions) {
        log.warn(String.format("onPartitionsAssigned %s", partitions));
    }

    /**
     * Overriding this stops the default from forwarding lost partitions to onPartitionsRevoked, so
     * they get their own log line.
     */
    @Override
    public void onPartitionsLost(Collection<TopicPartition> partitions) {
        log.warn(String.format("onPartitionsLost %s", partitions));
    }
}
