/*
 * Runs one or more independent Kafka consumer loops, each on its own thread, and hands every
 * non-empty poll result to the subclass's runOnce in a single call. The constructor sizes a fixed
 * pool to the partition count, and startupAsync submits run that many times, so each thread
 * creates and owns its own KafkaConsumer built from the same properties. All loops share
 * shutdownFlag and runningFlag, and shutdown stops them all after their current poll.
 */
package io.gitee.gzcltech.mvp.kafkaclient.consumer;

import io.gitee.gzcltech.mvp.kafkaclient.config.ConsumerOption;
import io.gitee.gzcltech.mvp.kafkaclient.config.KafkaClientConfig;
import io.gitee.gzcltech.mvp.shaded.com.google.common.base.Preconditions;
import io.gitee.gzcltech.mvp.shaded.com.google.common.base.Splitter;
import io.gitee.gzcltech.mvp.shaded.org.springframework.util.Assert;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.ConsumerRebalanceListener;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractKafkaListenerFactory<S, T> {

    private static final Logger log = LoggerFactory.getLogger(AbstractKafkaListenerFactory.class);

    private final ExecutorService executorService;

    private final ConsumerOption consumerOption;

    private final String name;

    /**
     * Number of consumer loops and pool threads; the pool constructor throws
     * IllegalArgumentException if it is below 1.
     */
    private final int partition;

    private volatile boolean shutdownFlag = false;
    /**
     * Shared by all loops: any loop sets it true on subscribing, and any loop failing outside its
     * inner try sets it false.
     */
    private volatile boolean runningFlag = false;

    public AbstractKafkaListenerFactory(String name) {
        this(name, 1);
    }

    public AbstractKafkaListenerFactory(String name, int partition) {
        this.name = name;
        this.partition = partition;
        executorService = new ThreadPoolExecutor(partition, partition, 0L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        consumerOption = Preconditions.checkNotNull(KafkaClientConfig.getInstance().getConsumerOption(name));
    }

    public void startupAsync() {
        for (int i = 0; i < partition; i++) {
            // Each task holds one pool thread for as long as its loop runs, since a KafkaConsumer
            // must not be used from several threads.
            executorService.execute(this::run);
        }
    }

    private void run() {
        Properties properties = KafkaClientConfig.getInstance().getConsumerProperties(name);
        try (KafkaConsumer<S, T> consumer = new KafkaConsumer<>(properties)) {
            String topics = consumerOption.getTopics();
            Assert.notNull(topics, "topics is not null");
            List<String> topicList = Splitter.on(",").omitEmptyStrings().trimResults().splitToList(topics);
            consumer.subscribe(topicList, consumerRebalanceListener());
            runningFlag = true;
            while (!shutdownFlag) {
                try {
                    ConsumerRecords<S, T> records = consumer.poll(Duration.ofMillis(consumerOption.getPollTimeoutMs()));
                    log.info(String.format("poll records: %d", records.count()));
                    if (records.isEmpty()) {
                        continue;
                    }
                    // All records go over in one call. If runOnce throws, the inner catch logs it,
                    // the commit is skipped, manual-commit positions are rewound to the batch start
                    // and the loop polls again.
                    try {
                        runOnce(records);
                    } catch (RuntimeException ex) {
                        if (!("true".equalsIgnoreCase(consumerOption.getEnableAutoCommit()))) {
                            for (TopicPartition tp : records.partitions()) {
                                consumer.seek(tp, records.records(tp).get(0).offset());
                            }
                        }
                        throw ex;
                    }
                    if (!("true".equalsIgnoreCase(consumerOption.getEnableAutoCommit()))) {
                        // Commits the offsets of the last poll on this thread's consumer, and
                        // commitOnComplete reports the result.
                        consumer.commitAsync(this::commitOnComplete);
                    }
                } catch (Exception ex) {
                    log.warn("run error:", ex);
                }
            }
        } catch (Exception e) {
            // Reached when creating or subscribing the consumer fails; the exception is rethrown
            // on the pool thread and ends only this loop.
            runningFlag = false;
            log.warn("create KafkaConsumer fail:", e);
            throw new RuntimeException(getClass().getName() + " failed!");
        }
    }

    /**
     * Every loop sees the flag and exits after its current poll returns; pool shutdown does not
     * interrupt them.
     */
    public void shutdown() {
        this.shutdownFlag = true;
        runningFlag = false;
        executorService.shutdown();
    }

    public boolean isRunningFlag() {
        return runningFlag;
    }

    protected void commitOnComplete(Map<TopicPartition, OffsetAndMetadata> offsets, Exception exception) {
        if (exception != null) {
            log.warn("commitOnComplete error: ", exception);
        }
        log.debug(String.format("commitOnComplete offsets: %s", offsets));
    }

    protected ConsumerRebalanceListener consumerRebalanceListener() {
        return new LogConsumerRebalanceListener();
    }

    /**
     * 实现消息处理部分
     */
    protected abstract void runOnce(ConsumerRecords<S, T> records);
}
