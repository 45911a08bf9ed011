/*
 * Binds every ttm.* setting into one mutable holder whose nested groups are created eagerly with
 * defaults, so any key left unset keeps its default. The top-level poll-interval and
 * worker-threads accessors forward to the scheduler group, so ttm.poll-interval and
 * ttm.scheduler.poll-interval set the same field. TtmIntegrationAutoConfiguration reads the
 * dispatch receive timeout from here, and Client.toTransOptions converts the client group into the
 * core TransOptions value.
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import io.gitee.gzcltech.ttm.core.model.BranchTransport;
import io.gitee.gzcltech.ttm.core.model.TransOptions;
import io.gitee.gzcltech.ttm.core.util.MapUtils;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.NestedConfigurationProperty;

/**
 * TTM 配置根：绑定 {@code ttm.*}。
 * <p>常用键：{@code ttm.store.type}（SQL / Redis）、{@code ttm.ops.*}、{@code ttm.scheduler.*}。
 */
@ConfigurationProperties(prefix = "ttm")
public class TtmProperties {

    /**
     * Mirrors ttm.enabled; the auto-configuration's condition reads that key from the environment
     * itself and treats a missing key as true, matching this default.
     */
    private boolean enabled = true;
    /**
     * Kept as the raw configured text; resolveTransport converts it on every call, so parsing and
     * handling of unknown values are up to BranchTransport.fromConfig.
     */
    private String transport = "direct";
    private int branchCoreSize = 4;
    private int branchMaxSize = 16;
    private boolean strictOptions = false;

    /**
     * The nested groups are final and have no setters, so the binder fills the existing instance
     * through its getter instead of replacing it.
     */
    @NestedConfigurationProperty
    private final Scheduler scheduler = new Scheduler();
    @NestedConfigurationProperty
    private final Store store = new Store();
    @NestedConfigurationProperty
    private final Dispatch dispatch = new Dispatch();
    @NestedConfigurationProperty
    private final Recovery recovery = new Recovery();
    @NestedConfigurationProperty
    private final Cleanup cleanup = new Cleanup();
    @NestedConfigurationProperty
    private final Client client = new Client();
    @NestedConfigurationProperty
    private final Ops ops = new Ops();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public BranchTransport resolveTransport() {
        return BranchTransport.fromConfig(transport);
    }

    public Store getStore() {
        return store;
    }

    /**
     * Shortcut with no field of its own: both this and ttm.scheduler.poll-interval read and write
     * Scheduler.pollInterval.
     */
    public Duration getPollInterval() {
        return scheduler.getPollInterval();
    }

    public void setPollInterval(Duration pollInterval) {
        this.scheduler.setPollInterval(pollInterval);
    }

    public Scheduler getScheduler() {
        return scheduler;
    }

    /**
     * Same forwarding as the poll interval, here to Scheduler.workerThreads (default 8).
     */
    public int getWorkerThreads() {
        return scheduler.getWorkerThreads();
    }

    public void setWorkerThreads(int workerThreads) {
        this.scheduler.setWorkerThreads(workerThreads);
    }

    public int getBranchCoreSize() {
        return branchCoreSize;
    }

    public void setBranchCoreSize(int branchCoreSize) {
        this.branchCoreSize = branchCoreSize;
    }

    public int getBranchMaxSize() {
        return branchMaxSize;
    }

    public void setBranchMaxSize(int branchMaxSize) {
        this.branchMaxSize = branchMaxSize;
    }

    public boolean isStrictOptions() {
        return strictOptions;
    }

    public void setStrictOptions(boolean strictOptions) {
        this.strictOptions = strictOptions;
    }

    public Dispatch getDispatch() {
        return dispatch;
    }

    public Recovery getRecovery() {
        return recovery;
    }

    public Cleanup getCleanup() {
        return cleanup;
    }

    public Client getClient() {
        return client;
    }

    public Ops getOps() {
        return ops;
    }

    /**
     * Bound from ttm.store.type; Spring Boot's lenient enum binding accepts forms such as redis
     * for REDIS.
     */
    public enum StoreType {
        SQL,
        REDIS
    }

    public static class Dispatch {
        /**
         * Bound as a Duration, so values like 30s, or a bare number read as milliseconds, are
         * accepted; TtmIntegrationAutoConfiguration.messagingTemplate applies toMillis, so 30 s
         * becomes 30000.
         */
        private Duration receiveTimeout = Duration.ofSeconds(30);

        public Duration getReceiveTimeout() {
            return receiveTimeout;
        }

        public void setReceiveTimeout(Duration receiveTimeout) {
            this.receiveTimeout = receiveTimeout;
        }
    }

    public static class Recovery {
        private boolean enabled = true;
        private Duration lease = Duration.ofSeconds(30);
        private int scanBatch = 32;
        private int maxTransactionsPerSlot = 4;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public Duration getLease() {
            return lease;
        }

        public void setLease(Duration lease) {
            this.lease = lease;
        }

        public int getScanBatch() {
            return scanBatch;
        }

        public void setScanBatch(int scanBatch) {
            this.scanBatch = scanBatch;
        }

        public int getMaxTransactionsPerSlot() {
            return maxTransactionsPerSlot;
        }

        public void setMaxTransactionsPerSlot(int maxTransactionsPerSlot) {
            this.maxTransactionsPerSlot = maxTransactionsPerSlot;
        }
    }

    /**
     * With the defaults, one scheduled run handles at most batchSize × maxRoundsPerRun = 500 × 20
     * = 10000 transactions, with runs an hour apart.
     */
    public static class Cleanup {
        private boolean enabled = true;
        /** 两次清理任务之间的间隔。 */
        private Duration pollInterval = Duration.ofHours(1);
        /** 保留天数。 */
        private int retentionDays = 7;
        /** 单轮最多清理的事务数。 */
        private int batchSize = 500;
        /** 一次定时触发中最多循环多少轮。 */
        private int maxRoundsPerRun = 20;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public Duration getPollInterval() {
            return pollInterval;
        }

        public void setPollInterval(Duration pollInterval) {
            this.pollInterval = pollInterval;
        }

        public int getRetentionDays() {
            return retentionDays;
        }

        public void setRetentionDays(int retentionDays) {
            this.retentionDays = retentionDays;
        }

        public int getBatchSize() {
            return batchSize;
        }

        public void setBatchSize(int batchSize) {
            this.batchSize = batchSize;
        }

        public int getMaxRoundsPerRun() {
            return maxRoundsPerRun;
        }

        public void setMaxRoundsPerRun(int maxRoundsPerRun) {
            this.maxRoundsPerRun = maxRoundsPerRun;
        }
    }

    /**
     * 定时调度参数。
     */
    public static class Scheduler {

        /**
         * Separate from Cleanup.pollInterval: this 1 s interval is set by
         * ttm.scheduler.poll-interval or ttm.poll-interval, the cleanup one by
         * ttm.cleanup.poll-interval.
         */
        private Duration pollInterval = Duration.ofSeconds(1);
        private int workerThreads = 8;

        public Duration getPollInterval() {
            return pollInterval;
        }

        public void setPollInterval(Duration pollInterval) {
            this.pollInterval = pollInterval;
        }

        public int getWorkerThreads() {
            return workerThreads;
        }

        public void setWorkerThreads(int workerThreads) {
            this.workerThreads = workerThreads;
        }
    }

    public static class Store {
        private StoreType type = StoreType.SQL;
        /**
         * The default points at a Redis server on the local host at the standard port.
         */
        private String redisUrl = "redis://127.0.0.1:6379";
        /**
         * Unlike the final groups, pool has a setter, so binding or a caller can swap in a whole
         * new Pool; getPool always returns the current one.
         */
        private Pool pool = new Pool();
        private boolean skipLocked = true;

        public StoreType getType() {
            return type;
        }

        public void setType(StoreType type) {
            this.type = type;
        }

        public String getRedisUrl() {
            return redisUrl;
        }

        public void setRedisUrl(String redisUrl) {
            this.redisUrl = redisUrl;
        }

        public boolean isSkipLocked() {
            return skipLocked;
        }

        public void setSkipLocked(boolean skipLocked) {
            this.skipLocked = skipLocked;
        }

        public Pool getPool() {
            return pool;
        }

        public void setPool(Pool pool) {
            this.pool = pool;
        }

        /**
         * maxWaitMillis is a plain long in milliseconds rather than a Duration, so it takes a bare
         * number; the default 10000 is 10 s.
         */
        public static class Pool {
            private int maxTotal = 16;
            private int maxIdle = 16;
            private int minIdle = 0;
            private long maxWaitMillis = 10_000L;

            public int getMaxTotal() {
                return maxTotal;
            }

            public void setMaxTotal(int maxTotal) {
                this.maxTotal = maxTotal;
            }

            public int getMaxIdle() {
                return maxIdle;
            }

            public void setMaxIdle(int maxIdle) {
                this.maxIdle = maxIdle;
            }

            public int getMinIdle() {
                return minIdle;
            }

            public void setMinIdle(int minIdle) {
                this.minIdle = minIdle;
            }

            public long getMaxWaitMillis() {
                return maxWaitMillis;
            }

            public void setMaxWaitMillis(long maxWaitMillis) {
                this.maxWaitMillis = maxWaitMillis;
            }
        }
    }

    /** 交易后台配置（默认关闭）。 */
    public static class Ops {
        /**
         * Off unless ttm.ops.enabled is set to true.
         */
        private boolean enabled = false;
        /** 后台接口访问令牌。 */
        private String apiToken = "";

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getApiToken() {
            return apiToken;
        }

        public void setApiToken(String apiToken) {
            this.apiToken = apiToken;
        }
    }

    /** 客户端全局事务默认参数。超时/重试单位：毫秒。 */
    public static class Client {
        /**
         * Timing fields are plain longs in milliseconds; toTransOptions replaces a non-positive
         * requestTimeout with the caller's default, while the other values pass through as they
         * are.
         */
        private boolean waitResult = true;
        private long timeoutToFail = 0L;
        private boolean concurrent = false;
        private long retryInterval = 0L;
        private long requestTimeout = 0L;
        /**
         * Boxed so it can stay null when the key is absent; null reaches TransOptions unchanged,
         * distinct from an explicit false.
         */
        private Boolean failFastOnBranchFailure = null;
        /**
         * A mutable HashMap returned live by the getter, so callers can add entries in place.
         */
        private Map<String, String> branchHeaders = new HashMap<>();

        public boolean isWaitResult() {
            return waitResult;
        }

        public void setWaitResult(boolean waitResult) {
            this.waitResult = waitResult;
        }

        public long getTimeoutToFail() {
            return timeoutToFail;
        }

        public void setTimeoutToFail(long timeoutToFail) {
            this.timeoutToFail = timeoutToFail;
        }

        public boolean isConcurrent() {
            return concurrent;
        }

        public void setConcurrent(boolean concurrent) {
            this.concurrent = concurrent;
        }

        public long getRetryInterval() {
            return retryInterval;
        }

        public void setRetryInterval(long retryInterval) {
            this.retryInterval = retryInterval;
        }

        public long getRequestTimeout() {
            return requestTimeout;
        }

        public void setRequestTimeout(long requestTimeout) {
            this.requestTimeout = requestTimeout;
        }

        public Boolean getFailFastOnBranchFailure() {
            return failFastOnBranchFailure;
        }

        public void setFailFastOnBranchFailure(Boolean failFastOnBranchFailure) {
            this.failFastOnBranchFailure = failFastOnBranchFailure;
        }

        public Map<String, String> getBranchHeaders() {
            return branchHeaders;
        }

        public void setBranchHeaders(Map<String, String> branchHeaders) {
            // Copies into a fresh HashMap, so later changes to the caller's map do not leak in; a
            // null argument becomes an empty map.
            this.branchHeaders = new HashMap<>(Objects.requireNonNullElse(branchHeaders, java.util.Map.of()));
        }

        /**
         * Example: requestTimeout 0 with defaultRequestTimeoutMs 5000 yields 5000; requestTimeout
         * 2000 yields 2000 whatever the default.
         */
        public TransOptions toTransOptions(long defaultRequestTimeoutMs) {
            long requestTimeoutMs = requestTimeout > 0L ? requestTimeout : defaultRequestTimeoutMs;
            // Map.copyOf takes an unmodifiable snapshot, so later edits to branchHeaders do not
            // reach the options; it throws NullPointerException if any key or value is null.
            java.util.Map<String, String> headers = MapUtils.isEmpty(branchHeaders)
                    ? java.util.Map.of()
                    : java.util.Map.copyOf(branchHeaders);
            // Arguments are positional and must follow the TransOptions constructor order;
            // timeoutToFail, retryInterval and requestTimeoutMs are all longs, so swapping them
            // would still compile.
            return new TransOptions(
                    waitResult,
                    timeoutToFail,
                    concurrent,
                    retryInterval,
                    requestTimeoutMs,
                    headers,
                    failFastOnBranchFailure
            );
        }
    }
}
