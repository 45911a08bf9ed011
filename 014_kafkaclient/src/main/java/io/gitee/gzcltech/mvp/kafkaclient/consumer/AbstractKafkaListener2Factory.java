/*
 * Runs a Kafka consumer loop on one dedicated thread and splits each polled set of records into
 * fixed-size batches, which a second thread pool passes to the subclass's runOnce. startupAsync
 * hands runInternal to the single-thread executor. runInternal builds the worker pool and the
 * consumer, then polls until shutdown sets shutdownFlag. Offsets are committed manually only after
 * every batch of a poll has finished. The class itself is the worker pool's rejection handler.
 */
package io.gitee.gzcltech.mvp.kafkaclient.consumer;

import io.gitee.gzcltech.mvp.kafkaclient.config.ConsumerOption;
import io.gitee.gzcltech.mvp.kafkaclient.config.KafkaClientConfig;
import io.gitee.gzcltech.mvp.shaded.com.google.common.base.Preconditions;
import io.gitee.gzcltech.mvp.shaded.com.google.common.base.Splitter;
import io.gitee.gzcltech.mvp.shaded.com.google.common.collect.Lists;
import io.gitee.gzcltech.mvp.shaded.org.springframework.util.Assert;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.kafka.clients.consumer.ConsumerRebalanceListener;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 批量消费工厂
 */
public abstract class AbstractKafkaListener2Factory<S, T> implements RejectedExecutionHandler {

    private static final Logger log = LoggerFactory.getLogger(AbstractKafkaListener2Factory.class);

    /**
     * Single-thread pool that runs runInternal; a second startupAsync call queues another run that
     * starts only after the first one ends.
     */
    private final ExecutorService executorService;

    private final ConsumerOption consumerOption;

    private final String name;

    /**
     * Written by shutdown from another thread and read by the poll loop on each pass, hence
     * volatile.
     */
    private volatile boolean shutdownFlag = false;
    private volatile boolean runningFlag = false;

    public AbstractKafkaListener2Factory(String name) {
        this.name = name;
        executorService = new ThreadPoolExecutor(1, 1, 0L,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // Construction fails with NullPointerException when no consumer option is configured under
        // name.
        consumerOption = Preconditions.checkNotNull(KafkaClientConfig.getInstance().getConsumerOption(name));
    }

    public void startupAsync() {
        executorService.execute(this::runInternal);
    }

    /**
     * Called by the worker pool when its bounded queue is full and all max threads are busy; it
     * logs and runs the rejected batch on the calling poll thread.
     */
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        log.warn("trigger rejectedExecution");
        if (executor.isShutdown()) {
            throw new RejectedExecutionException("worker pool is shut down");
        }
        r.run();
    }

    private void runInternal() {
        final LinkedBlockingQueue<Runnable> queue;
        // A positive buffer size bounds the worker queue, which lets the pool grow toward its max
        // size and reach the rejection handler. Zero or less gives an unbounded queue, and with
        // that a ThreadPoolExecutor never grows past its core size.
        if (consumerOption.getBufferSize() > 0) {
            queue = new LinkedBlockingQueue<>(
                    consumerOption.getBufferSize()
            );
        } else {
            queue = new LinkedBlockingQueue<>();
        }

        final ExecutorService service = new ThreadPoolExecutor(consumerOption.getThreadPoolCoreSize(),
                consumerOption.getThreadPoolMaxSize(), 0L, TimeUnit.SECONDS,
                queue, this);
        Properties properties = KafkaClientConfig.getInstance().getConsumerProperties(name);
        String topics = consumerOption.getTopics();
        Assert.notNull(topics, "topics is not null");
        // For example " a, ,b" yields [a, b], because pieces are trimmed and empty ones dropped.
        List<String> topicList = Splitter.on(",").omitEmptyStrings().trimResults().splitToList(topics);
        // try-with-resources closes the consumer when the loop ends or fails.
        try (KafkaConsumer<S, T> consumer = new KafkaConsumer<>(properties)) {
            consumer.subscribe(topicList, consumerRebalanceListener());
            runningFlag = true;
            while (!shutdownFlag) {
                List<ConsumerRecord<S, T>> records = null;
                try {
                    // The poll result is copied into a list so that Lists.partition can slice it.
                    records = convert(consumer.poll(Duration.ofMillis(consumerOption.getPollTimeoutMs())));
                    log.debug(String.format("poll records: %d", records.size()));
                    if (records.isEmpty()) {

                        continue;
                    }
                    // 分批执行
                    List<List<ConsumerRecord<S, T>>> partition = Lists.partition(records, consumerOption.getBatchSize());
                    // With 250 records and a batch size of 100, the partition above gives batches
                    // of 100, 100 and 50. A batch size below 1 makes Guava throw
                    // IllegalArgumentException, which the inner catch logs.
                    List<CompletableFuture<Void>> futures = new ArrayList<>(16);
                    for (List<ConsumerRecord<S, T>> consumerRecords : partition) {
                        CompletableFuture<Void> future = CompletableFuture.runAsync(() -> runOnce(consumerRecords), service);
                        futures.add(future);
                    }
                    // join blocks the poll thread until every batch finishes. If any batch throws,
                    // join throws CompletionException, the inner catch logs it and rewinds to the
                    // poll's first offsets, and the commit below is skipped for this poll.
                    List<Void> results = futures.stream().map(CompletableFuture::join).toList();
                    log.debug(String.format("runInternal results: %d", results.size()));
                    if (!("true".equalsIgnoreCase(consumerOption.getEnableAutoCommit()))) {
                        // commitAsync with no arguments commits the offsets returned by the last
                        // poll, and commitOnComplete receives the result.
                        consumer.commitAsync(this::commitOnComplete);
                    }
                } catch (Exception ex) {
                    log.warn("run error:", ex);
                    rewind(consumer, records);
                }
            }
            log.warn(String.format("consumer end shutdownFlag: %s", shutdownFlag));
        } catch (Exception e) {
            // Reached when the consumer cannot be created or subscribed, or on a failure outside
            // the inner try; the error is logged and rethrown on the executor thread.
            runningFlag = false;
            log.warn("create KafkaConsumer fail:", e);
            throw new RuntimeException(getClass().getName() + " failed!");
        } finally {
            // Stops the worker pool in every case, while letting batches already queued finish.
            service.shutdown();
        }
    }

    private  List<ConsumerRecord<S, T>> convert(ConsumerRecords<S, T> records) {
        List<ConsumerRecord<S, T>> list = new ArrayList<>();
        for(ConsumerRecord<S, T> record: records) {
            list.add(record);
        }
        return list;
    }

    private void rewind(KafkaConsumer<S, T> consumer, List<ConsumerRecord<S, T>> records) {
        if (records == null) {
            return;
        }
        Map<TopicPartition, Long> first = new HashMap<>();
        for (ConsumerRecord<S, T> record : records) {
            first.merge(new TopicPartition(record.topic(), record.partition()), record.offset(), Math::min);
        }
        first.forEach((tp, offset) -> consumer.seek(tp, offset));
    }

    /**
     * Asks the poll loop to stop, and it exits once the current poll returns, within about
     * pollTimeoutMs. Shutting down the single-thread pool does not interrupt it.
     */
    public void shutdown() {
        this.shutdownFlag = true;
        runningFlag = false;
        executorService.shutdown();
    }

    public boolean isRunningFlag() {
        return runningFlag;
    }

    protected ConsumerRebalanceListener consumerRebalanceListener() {
        return new LogConsumerRebalanceListener();
    }

    /**
     * Only logs; a failed async commit is not retried here, and subclasses may override this.
     */
    protected void commitOnComplete(Map<TopicPartition, OffsetAndMetadata> offsets, Exception exception) {
        if (exception != null) {
            log.warn("commitOnComplete error: ", exception);
        }
        log.debug(String.format("commitOnComplete offsets: %s", offsets));
    }

    /**
     * 实现消息处理部分
     */
    protected abstract void runOnce(List<ConsumerRecord<S, T>> records);
}
