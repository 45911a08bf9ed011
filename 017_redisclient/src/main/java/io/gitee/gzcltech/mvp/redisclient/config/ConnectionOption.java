/*
 * Holds the settings of one Redis connection as a mutable bean and builds it from a Config node.
 * MAPPER reads each key from the node and calls the matching setter only when the key is present,
 * so field initializers such as minSlot 0, maxSlot -1 and the pool policy RANDOM survive when a
 * key is absent. Nested nodes under weights, cluster, sentinel, masterSlave and pool are each read
 * by a private helper into the matching nested holder class. defaults() supplies one local
 * connection for callers with no configuration. equals, hashCode and toString cover all fields,
 * and null counts as a value of its own.
 */
package io.gitee.gzcltech.mvp.redisclient.config;

import io.gitee.gzcltech.mvp.config.Config;
import io.gitee.gzcltech.mvp.config.Mapper;
import io.gitee.gzcltech.mvp.shaded.com.google.common.base.Splitter;
import lombok.Data;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * 配置选项
 */
@Data
public class ConnectionOption {

	/**
	 * Shared converter from a Config node to a ConnectionOption. MapperImpl keeps no fields, so
	 * this single instance can serve every caller without any per-call setup. Because it is typed
	 * as a plain Function, callers need nothing beyond java.util.function to apply it.
	 */
	public static final Function<Config, ConnectionOption> MAPPER = new MapperImpl();

    /**
     * 默认连接配置：本机单机版
     */
    public static List<ConnectionOption> defaults() {

        // Builds a fresh option on each call, so a caller may change the returned option without
        // affecting later calls. Only the fields set below differ from a new instance, and minSlot
        // keeps its initializer of 0.
        ConnectionOption co = new ConnectionOption();
        // The name is fixed here. Through the mapper, the name comes from a name key or the node's
        // own name instead.
        co.setName("default");
        // Address in URI form with scheme, host and port, pointing at the local machine on the
        // standard Redis port.
        co.setAddress("redis://127.0.0.1:6379");
        // Sets database explicitly to 0. A new instance, or one built by the mapper without a
        // database key, leaves it null instead.
        co.setDatabase(0);
        // Replaces the initializer -1 with 256, so the default connection stores minSlot 0 and
        // maxSlot 256 instead of the -1 that a new instance carries.
        co.setMaxSlot(256);

        // singletonList yields an immutable one-element list: adding or removing entries throws
        // UnsupportedOperationException. The option inside can still be changed through its
        // setters.
        return Collections.singletonList(co);
    }

	/**
	 * 可选： 连接池
	 */
	private Pool pool;

	/**
	 * 内部名称
	 */
	private String name;

	/**
	 * 最小槽位的索引，默认为 {@code 0}
	 */
	private Integer minSlot = 0;

	/**
	 * 最大槽位的索引，默认为 {@code -1}
	 */
	private Integer maxSlot = -1;

	/**
	 * 连接类型
	 */
	private String kind;

	/**
	 * 数据库索引
	 */
	private Integer database;

	/**
	 * redis服务器的用户名
	 */
	private String username;

	/**
	 * redis服务器的密码
	 */
	private String password;

	/**
	 * 客户端名称
	 */
	private String clientName;

	/**
	 * 用于所有连接的数据编码
	 */
	private String codec;

	/**
	 * 线程数
	 */
	private Integer threads;

	/**
	 * netty线程池数量
	 */
	private Integer nettyThreads;

	/**
	 * 线程池执行器
	 */
	private String executor;

	/**
	 * 传输模式
	 */
	private String transportMode;

	/**
	 * 锁的监控超时时间
	 */
	private Integer lockWatchdogTimeout;

	/**
	 * 在发布/订阅消息时，是否保持顺序
	 */
	private Boolean keepPubSubOrder;

	/**
	 * 性能模式
	 */
	private String performanceMode;

	/**
	 * 是否启用SSL端点识别
	 */
	private Boolean sslEnableEndpointIdentification;

	/**
	 * SSL/TLS 协议列表
	 */
	private List<String> sslProtocols;

	/**
	 * SSL提供者
	 */
	private String sslProvider;

	/**
	 * SSL信任库的地址
	 */
	private URL sslTruststore;

	/**
	 * SSL信任库的密码
	 */
	private String sslTruststorePassword;

	/**
	 * SSL密钥库的地址
	 */
	private URL sslKeystore;

	/**
	 * SSL密钥库的密码
	 */
	private String sslKeystorePassword;

	/**
	 * dns解析变化的监控间隔
	 */
	private Integer dnsMonitoringInterval;

	/**
	 * 连接的ping间隔
	 */
	private Integer pingConnectionInterval;

	/**
	 * 是否开启TCP keepAlive
	 */
	private Boolean keepAlive;

	/**
	 * 是否开启TCP noDelay
	 */
	private Boolean tcpNoDelay;

	/**
	 * 连接的空闲超时时间
	 */
	private Integer idleConnectionTimeout;

	/**
	 * 到redis服务端的连接超时
	 */
	private Integer connectTimeout;

	/**
	 * 到redis服务端的操作超时
	 */
	private Integer timeout;

	/**
	 * 操作重试次数
	 */
	private Integer retryAttempts;

	/**
	 * 命令重试之间的间隔
	 */
	private Integer retryInterval;

	/**
	 * 每个连接的订阅数限制
	 */
	private Integer subscriptionsPerConnection;

	/**
	 * 用于发布/订阅的最小空闲连接数
	 */
	private Integer subscriptionConnectionMinimumIdleSize;

	/**
	 * 用于发布/订阅的最大连接数
	 */
	private Integer subscriptionConnectionPoolSize;

	/**
	 * 读取操作的模式
	 */
	private String readMode;

	/**
	 * 订阅操作的模式
	 */
	private String subscriptionMode;

	/**
	 * 从节点之间读取操作的负载均衡算法
	 */
	private String loadBalancer;

	/**
	 * 负载均衡的节点权重
	 */
	private Weights weights;

	/**
	 * 失败从节点的重连间隔
	 */
	private Integer failedSlaveReconnectionInterval;

	/**
	 * 从节点失败检查的间隔
	 */
	private Integer failedSlaveCheckInterval;

	/**
	 * 每个从节点的最小空闲连接数
	 */
	private Integer slaveConnectionMinimumIdleSize;

	/**
	 * 每个从节点的最大连接数
	 */
	private Integer slaveConnectionPoolSize;

	/**
	 * 主节点的最小空闲连接数
	 */
	private Integer masterConnectionMinimumIdleSize;

	/**
	 * 主节点的最大连接数
	 */
	private Integer masterConnectionPoolSize;

	/**
	 * 集群配置信息
	 */
	private Cluster cluster;

	/**
	 * redis服务端的地址
	 */
	private String address;

	/**
	 * 最小空闲连接数
	 */
	private Integer connectionMinimumIdleSize;

	/**
	 * 最大连接数
	 */
	private Integer connectionPoolSize;

	/**
	 * 哨兵配置
	 */
	private Sentinel sentinel;

	/**
	 * 主从配置
	 */
	private MasterSlave masterSlave;

	/**
	 * The accessors below return the fields directly, with no checks or copies. Any field may hold
	 * null, which is what the mapper leaves for keys absent from the Config node.
	 */
	public Pool getPool() { return this.pool; }

	public String getName() { return this.name; }

	/**
	 * Starts at 0 from its initializer and is replaced only when the Config node has a minSlot key
	 * or a caller sets it.
	 */
	public Integer getMinSlot() { return this.minSlot; }

	/**
	 * Starts at -1 from its initializer. defaults() replaces it with 256, and the mapper replaces
	 * it when the maxSlot key is present.
	 */
	public Integer getMaxSlot() { return this.maxSlot; }

	public String getKind() { return this.kind; }

	/**
	 * Null unless set by defaults(), by a database key in the Config node, or by a caller.
	 */
	public Integer getDatabase() { return this.database; }

	public String getUsername() { return this.username; }

	public String getPassword() { return this.password; }

	public String getClientName() { return this.clientName; }

	public String getCodec() { return this.codec; }

	public Integer getThreads() { return this.threads; }

	public Integer getNettyThreads() { return this.nettyThreads; }

	public String getExecutor() { return this.executor; }

	public String getTransportMode() { return this.transportMode; }

	public Integer getLockWatchdogTimeout() { return this.lockWatchdogTimeout; }

	public Boolean getKeepPubSubOrder() { return this.keepPubSubOrder; }

	public String getPerformanceMode() { return this.performanceMode; }

	public Boolean getSslEnableEndpointIdentification() { return this.sslEnableEndpointIdentification; }

	/**
	 * Returns the list held by the field, not a copy, so changes made through it show up in this
	 * option and in its equals and hashCode.
	 */
	public List<String> getSslProtocols() { return this.sslProtocols; }

	public String getSslProvider() { return this.sslProvider; }

	public URL getSslTruststore() { return this.sslTruststore; }

	public String getSslTruststorePassword() { return this.sslTruststorePassword; }

	public URL getSslKeystore() { return this.sslKeystore; }

	public String getSslKeystorePassword() { return this.sslKeystorePassword; }

	public Integer getDnsMonitoringInterval() { return this.dnsMonitoringInterval; }

	public Integer getPingConnectionInterval() { return this.pingConnectionInterval; }

	public Boolean getKeepAlive() { return this.keepAlive; }

	public Boolean getTcpNoDelay() { return this.tcpNoDelay; }

	public Integer getIdleConnectionTimeout() { return this.idleConnectionTimeout; }

	public Integer getConnectTimeout() { return this.connectTimeout; }

	public Integer getTimeout() { return this.timeout; }

	public Integer getRetryAttempts() { return this.retryAttempts; }

	public Integer getRetryInterval() { return this.retryInterval; }

	public Integer getSubscriptionsPerConnection() { return this.subscriptionsPerConnection; }

	public Integer getSubscriptionConnectionMinimumIdleSize() { return this.subscriptionConnectionMinimumIdleSize; }

	public Integer getSubscriptionConnectionPoolSize() { return this.subscriptionConnectionPoolSize; }

	public String getReadMode() { return this.readMode; }

	public String getSubscriptionMode() { return this.subscriptionMode; }

	public String getLoadBalancer() { return this.loadBalancer; }

	/**
	 * Returns the Weights holder itself, so changing its uris map through this reference changes
	 * this option too.
	 */
	public Weights getWeights() { return this.weights; }

	public Integer getFailedSlaveReconnectionInterval() { return this.failedSlaveReconnectionInterval; }

	public Integer getFailedSlaveCheckInterval() { return this.failedSlaveCheckInterval; }

	public Integer getSlaveConnectionMinimumIdleSize() { return this.slaveConnectionMinimumIdleSize; }

	public Integer getSlaveConnectionPoolSize() { return this.slaveConnectionPoolSize; }

	public Integer getMasterConnectionMinimumIdleSize() { return this.masterConnectionMinimumIdleSize; }

	public Integer getMasterConnectionPoolSize() { return this.masterConnectionPoolSize; }

	public Cluster getCluster() { return this.cluster; }

	public String getAddress() { return this.address; }

	public Integer getConnectionMinimumIdleSize() { return this.connectionMinimumIdleSize; }

	public Integer getConnectionPoolSize() { return this.connectionPoolSize; }

	public Sentinel getSentinel() { return this.sentinel; }

	public MasterSlave getMasterSlave() { return this.masterSlave; }

	/**
	 * Setters store the argument as given, including null, with no validation. Setting a field
	 * back to null makes it compare and hash like a field that was never set.
	 */
	public void setPool(final Pool pool) { this.pool = pool; }

	public void setName(final String name) { this.name = name; }

	/**
	 * Passing null here clears the 0 default. After that, equals treats this option as different
	 * from a freshly built one.
	 */
	public void setMinSlot(final Integer minSlot) { this.minSlot = minSlot; }

	/**
	 * Any Integer is accepted, so nothing here stops maxSlot from being set below minSlot.
	 */
	public void setMaxSlot(final Integer maxSlot) { this.maxSlot = maxSlot; }

	public void setKind(final String kind) { this.kind = kind; }

	public void setDatabase(final Integer database) { this.database = database; }

	public void setUsername(final String username) { this.username = username; }

	public void setPassword(final String password) { this.password = password; }

	public void setClientName(final String clientName) { this.clientName = clientName; }

	public void setCodec(final String codec) { this.codec = codec; }

	public void setThreads(final Integer threads) { this.threads = threads; }

	public void setNettyThreads(final Integer nettyThreads) { this.nettyThreads = nettyThreads; }

	public void setExecutor(final String executor) { this.executor = executor; }

	public void setTransportMode(final String transportMode) { this.transportMode = transportMode; }

	public void setLockWatchdogTimeout(final Integer lockWatchdogTimeout) { this.lockWatchdogTimeout = lockWatchdogTimeout; }

	public void setKeepPubSubOrder(final Boolean keepPubSubOrder) { this.keepPubSubOrder = keepPubSubOrder; }

	public void setPerformanceMode(final String performanceMode) { this.performanceMode = performanceMode; }

	public void setSslEnableEndpointIdentification(final Boolean sslEnableEndpointIdentification) { this.sslEnableEndpointIdentification = sslEnableEndpointIdentification; }

	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list also change
	 * this option.
	 */
	public void setSslProtocols(final List<String> sslProtocols) { this.sslProtocols = sslProtocols; }

	public void setSslProvider(final String sslProvider) { this.sslProvider = sslProvider; }

	public void setSslTruststore(final URL sslTruststore) { this.sslTruststore = sslTruststore; }

	public void setSslTruststorePassword(final String sslTruststorePassword) { this.sslTruststorePassword = sslTruststorePassword; }

	public void setSslKeystore(final URL sslKeystore) { this.sslKeystore = sslKeystore; }

	public void setSslKeystorePassword(final String sslKeystorePassword) { this.sslKeystorePassword = sslKeystorePassword; }

	public void setDnsMonitoringInterval(final Integer dnsMonitoringInterval) { this.dnsMonitoringInterval = dnsMonitoringInterval; }

	public void setPingConnectionInterval(final Integer pingConnectionInterval) { this.pingConnectionInterval = pingConnectionInterval; }

	public void setKeepAlive(final Boolean keepAlive) { this.keepAlive = keepAlive; }

	public void setTcpNoDelay(final Boolean tcpNoDelay) { this.tcpNoDelay = tcpNoDelay; }

	public void setIdleConnectionTimeout(final Integer idleConnectionTimeout) { this.idleConnectionTimeout = idleConnectionTimeout; }

	public void setConnectTimeout(final Integer connectTimeout) { this.connectTimeout = connectTimeout; }

	public void setTimeout(final Integer timeout) { this.timeout = timeout; }

	public void setRetryAttempts(final Integer retryAttempts) { this.retryAttempts = retryAttempts; }

	public void setRetryInterval(final Integer retryInterval) { this.retryInterval = retryInterval; }

	public void setSubscriptionsPerConnection(final Integer subscriptionsPerConnection) { this.subscriptionsPerConnection = subscriptionsPerConnection; }

	public void setSubscriptionConnectionMinimumIdleSize(final Integer subscriptionConnectionMinimumIdleSize) { this.subscriptionConnectionMinimumIdleSize = subscriptionConnectionMinimumIdleSize; }

	public void setSubscriptionConnectionPoolSize(final Integer subscriptionConnectionPoolSize) { this.subscriptionConnectionPoolSize = subscriptionConnectionPoolSize; }

	public void setReadMode(final String readMode) { this.readMode = readMode; }

	public void setSubscriptionMode(final String subscriptionMode) { this.subscriptionMode = subscriptionMode; }

	public void setLoadBalancer(final String loadBalancer) { this.loadBalancer = loadBalancer; }

	public void setWeights(final Weights weights) { this.weights = weights; }

	public void setFailedSlaveReconnectionInterval(final Integer failedSlaveReconnectionInterval) { this.failedSlaveReconnectionInterval = failedSlaveReconnectionInterval; }

	public void setFailedSlaveCheckInterval(final Integer failedSlaveCheckInterval) { this.failedSlaveCheckInterval = failedSlaveCheckInterval; }

	public void setSlaveConnectionMinimumIdleSize(final Integer slaveConnectionMinimumIdleSize) { this.slaveConnectionMinimumIdleSize = slaveConnectionMinimumIdleSize; }

	public void setSlaveConnectionPoolSize(final Integer slaveConnectionPoolSize) { this.slaveConnectionPoolSize = slaveConnectionPoolSize; }

	public void setMasterConnectionMinimumIdleSize(final Integer masterConnectionMinimumIdleSize) { this.masterConnectionMinimumIdleSize = masterConnectionMinimumIdleSize; }

	public void setMasterConnectionPoolSize(final Integer masterConnectionPoolSize) { this.masterConnectionPoolSize = masterConnectionPoolSize; }

	/**
	 * Stores the holder reference. If two options share the same Cluster, a later change to it is
	 * visible in both.
	 */
	public void setCluster(final Cluster cluster) { this.cluster = cluster; }

	public void setAddress(final String address) { this.address = address; }

	public void setConnectionMinimumIdleSize(final Integer connectionMinimumIdleSize) { this.connectionMinimumIdleSize = connectionMinimumIdleSize; }

	public void setConnectionPoolSize(final Integer connectionPoolSize) { this.connectionPoolSize = connectionPoolSize; }

	public void setSentinel(final Sentinel sentinel) { this.sentinel = sentinel; }

	public void setMasterSlave(final MasterSlave masterSlave) { this.masterSlave = masterSlave; }

	@Override
	public boolean equals(final Object o) {
		// Same-instance shortcut that skips the field-by-field walk below.
		if (o == this) {
			return true;
		}
		// Rejects null and unrelated types, since instanceof is false for null. The pattern binds
		// other as a ConnectionOption for the checks that follow.
		if (!(o instanceof final ConnectionOption other)) {
			return false;
		}
		// Asks the other object whether it accepts this one. A subclass that overrides canEqual
		// can then refuse equality with a plain ConnectionOption, which keeps equals symmetric.
		if (!other.canEqual(this)) {
			return false;
		}
		// Each block compares one field: two nulls match, a null against a value does not, and
		// otherwise the field's own equals decides. The first mismatch returns false. Boxed
		// numbers compare by value, so Integer 300 equals Integer 300 even though == on two such
		// boxes may be false.
		final Object this$minSlot = this.getMinSlot();
		final Object other$minSlot = other.getMinSlot();
		if (this$minSlot == null ? other$minSlot != null : !this$minSlot.equals(other$minSlot)) {
			return false;
		}
		final Object this$maxSlot = this.getMaxSlot();
		final Object other$maxSlot = other.getMaxSlot();
		if (this$maxSlot == null ? other$maxSlot != null : !this$maxSlot.equals(other$maxSlot)) {
			return false;
		}
		final Object this$database = this.getDatabase();
		final Object other$database = other.getDatabase();
		if (this$database == null ? other$database != null : !this$database.equals(other$database)) {
			return false;
		}
		final Object this$threads = this.getThreads();
		final Object other$threads = other.getThreads();
		if (this$threads == null ? other$threads != null : !this$threads.equals(other$threads)) {
			return false;
		}
		final Object this$nettyThreads = this.getNettyThreads();
		final Object other$nettyThreads = other.getNettyThreads();
		if (this$nettyThreads == null ? other$nettyThreads != null : !this$nettyThreads.equals(other$nettyThreads)) {
			return false;
		}
		final Object this$lockWatchdogTimeout = this.getLockWatchdogTimeout();
		final Object other$lockWatchdogTimeout = other.getLockWatchdogTimeout();
		if (this$lockWatchdogTimeout == null ? other$lockWatchdogTimeout != null
				: !this$lockWatchdogTimeout.equals(other$lockWatchdogTimeout)) {
			return false;
		}
		// Boolean fields follow the same rule, so null, TRUE and FALSE are three distinct states
		// here; an unset flag does not equal an explicit false.
		final Object this$keepPubSubOrder = this.getKeepPubSubOrder();
		final Object other$keepPubSubOrder = other.getKeepPubSubOrder();
		if (this$keepPubSubOrder == null ? other$keepPubSubOrder != null
				: !this$keepPubSubOrder.equals(other$keepPubSubOrder)) {
			return false;
		}
		final Object this$sslEnableEndpointIdentification = this.getSslEnableEndpointIdentification();
		final Object other$sslEnableEndpointIdentification = other.getSslEnableEndpointIdentification();
		if (this$sslEnableEndpointIdentification == null ? other$sslEnableEndpointIdentification != null
				: !this$sslEnableEndpointIdentification.equals(other$sslEnableEndpointIdentification)) {
			return false;
		}
		final Object this$dnsMonitoringInterval = this.getDnsMonitoringInterval();
		final Object other$dnsMonitoringInterval = other.getDnsMonitoringInterval();
		if (this$dnsMonitoringInterval == null ? other$dnsMonitoringInterval != null
				: !this$dnsMonitoringInterval.equals(other$dnsMonitoringInterval)) {
			return false;
		}
		final Object this$pingConnectionInterval = this.getPingConnectionInterval();
		final Object other$pingConnectionInterval = other.getPingConnectionInterval();
		if (this$pingConnectionInterval == null ? other$pingConnectionInterval != null
				: !this$pingConnectionInterval.equals(other$pingConnectionInterval)) {
			return false;
		}
		final Object this$keepAlive = this.getKeepAlive();
		final Object other$keepAlive = other.getKeepAlive();
		if (this$keepAlive == null ? other$keepAlive != null : !this$keepAlive.equals(other$keepAlive)) {
			return false;
		}
		final Object this$tcpNoDelay = this.getTcpNoDelay();
		final Object other$tcpNoDelay = other.getTcpNoDelay();
		if (this$tcpNoDelay == null ? other$tcpNoDelay != null : !this$tcpNoDelay.equals(other$tcpNoDelay)) {
			return false;
		}
		final Object this$idleConnectionTimeout = this.getIdleConnectionTimeout();
		final Object other$idleConnectionTimeout = other.getIdleConnectionTimeout();
		if (this$idleConnectionTimeout == null ? other$idleConnectionTimeout != null
				: !this$idleConnectionTimeout.equals(other$idleConnectionTimeout)) {
			return false;
		}
		final Object this$connectTimeout = this.getConnectTimeout();
		final Object other$connectTimeout = other.getConnectTimeout();
		if (this$connectTimeout == null ? other$connectTimeout != null
				: !this$connectTimeout.equals(other$connectTimeout)) {
			return false;
		}
		final Object this$timeout = this.getTimeout();
		final Object other$timeout = other.getTimeout();
		if (this$timeout == null ? other$timeout != null : !this$timeout.equals(other$timeout)) {
			return false;
		}
		final Object this$retryAttempts = this.getRetryAttempts();
		final Object other$retryAttempts = other.getRetryAttempts();
		if (this$retryAttempts == null ? other$retryAttempts != null : !this$retryAttempts.equals(other$retryAttempts)) {
			return false;
		}
		final Object this$retryInterval = this.getRetryInterval();
		final Object other$retryInterval = other.getRetryInterval();
		if (this$retryInterval == null ? other$retryInterval != null : !this$retryInterval.equals(other$retryInterval)) {
			return false;
		}
		final Object this$subscriptionsPerConnection = this.getSubscriptionsPerConnection();
		final Object other$subscriptionsPerConnection = other.getSubscriptionsPerConnection();
		if (this$subscriptionsPerConnection == null ? other$subscriptionsPerConnection != null
				: !this$subscriptionsPerConnection.equals(other$subscriptionsPerConnection)) {
			return false;
		}
		final Object this$subscriptionConnectionMinimumIdleSize = this.getSubscriptionConnectionMinimumIdleSize();
		final Object other$subscriptionConnectionMinimumIdleSize = other.getSubscriptionConnectionMinimumIdleSize();
		if (this$subscriptionConnectionMinimumIdleSize == null ? other$subscriptionConnectionMinimumIdleSize != null
				: !this$subscriptionConnectionMinimumIdleSize.equals(other$subscriptionConnectionMinimumIdleSize)) {
			return false;
		}
		final Object this$subscriptionConnectionPoolSize = this.getSubscriptionConnectionPoolSize();
		final Object other$subscriptionConnectionPoolSize = other.getSubscriptionConnectionPoolSize();
		if (this$subscriptionConnectionPoolSize == null ? other$subscriptionConnectionPoolSize != null
				: !this$subscriptionConnectionPoolSize.equals(other$subscriptionConnectionPoolSize)) {
			return false;
		}
		final Object this$failedSlaveReconnectionInterval = this.getFailedSlaveReconnectionInterval();
		final Object other$failedSlaveReconnectionInterval = other.getFailedSlaveReconnectionInterval();
		if (this$failedSlaveReconnectionInterval == null ? other$failedSlaveReconnectionInterval != null
				: !this$failedSlaveReconnectionInterval.equals(other$failedSlaveReconnectionInterval)) {
			return false;
		}
		final Object this$failedSlaveCheckInterval = this.getFailedSlaveCheckInterval();
		final Object other$failedSlaveCheckInterval = other.getFailedSlaveCheckInterval();
		if (this$failedSlaveCheckInterval == null ? other$failedSlaveCheckInterval != null
				: !this$failedSlaveCheckInterval.equals(other$failedSlaveCheckInterval)) {
			return false;
		}
		final Object this$slaveConnectionMinimumIdleSize = this.getSlaveConnectionMinimumIdleSize();
		final Object other$slaveConnectionMinimumIdleSize = other.getSlaveConnectionMinimumIdleSize();
		if (this$slaveConnectionMinimumIdleSize == null ? other$slaveConnectionMinimumIdleSize != null
				: !this$slaveConnectionMinimumIdleSize.equals(other$slaveConnectionMinimumIdleSize)) {
			return false;
		}
		final Object this$slaveConnectionPoolSize = this.getSlaveConnectionPoolSize();
		final Object other$slaveConnectionPoolSize = other.getSlaveConnectionPoolSize();
		if (this$slaveConnectionPoolSize == null ? other$slaveConnectionPoolSize != null
				: !this$slaveConnectionPoolSize.equals(other$slaveConnectionPoolSize)) {
			return false;
		}
		final Object this$masterConnectionMinimumIdleSize = this.getMasterConnectionMinimumIdleSize();
		final Object other$masterConnectionMinimumIdleSize = other.getMasterConnectionMinimumIdleSize();
		if (this$masterConnectionMinimumIdleSize == null ? other$masterConnectionMinimumIdleSize != null
				: !this$masterConnectionMinimumIdleSize.equals(other$masterConnectionMinimumIdleSize)) {
			return false;
		}
		final Object this$masterConnectionPoolSize = this.getMasterConnectionPoolSize();
		final Object other$masterConnectionPoolSize = other.getMasterConnectionPoolSize();
		if (this$masterConnectionPoolSize == null ? other$masterConnectionPoolSize != null
				: !this$masterConnectionPoolSize.equals(other$masterConnectionPoolSize)) {
			return false;
		}
		final Object this$connectionMinimumIdleSize = this.getConnectionMinimumIdleSize();
		final Object other$connectionMinimumIdleSize = other.getConnectionMinimumIdleSize();
		if (this$connectionMinimumIdleSize == null ? other$connectionMinimumIdleSize != null
				: !this$connectionMinimumIdleSize.equals(other$connectionMinimumIdleSize)) {
			return false;
		}
		final Object this$connectionPoolSize = this.getConnectionPoolSize();
		final Object other$connectionPoolSize = other.getConnectionPoolSize();
		if (this$connectionPoolSize == null ? other$connectionPoolSize != null
				: !this$connectionPoolSize.equals(other$connectionPoolSize)) {
			return false;
		}
		// Nested holders compare through their own equals. Pool, Weights, Cluster, Sentinel and
		// MasterSlave carry @Data, so they are compared by field values rather than by identity.
		final Object this$pool = this.getPool();
		final Object other$pool = other.getPool();
		if (this$pool == null ? other$pool != null : !this$pool.equals(other$pool)) {
			return false;
		}
		// name is compared like any other field, so two options that differ only in name are
		// unequal.
		final Object this$name = this.getName();
		final Object other$name = other.getName();
		if (this$name == null ? other$name != null : !this$name.equals(other$name)) {
			return false;
		}
		final Object this$kind = this.getKind();
		final Object other$kind = other.getKind();
		if (this$kind == null ? other$kind != null : !this$kind.equals(other$kind)) {
			return false;
		}
		final Object this$username = this.getUsername();
		final Object other$username = other.getUsername();
		if (this$username == null ? other$username != null : !this$username.equals(other$username)) {
			return false;
		}
		final Object this$password = this.getPassword();
		final Object other$password = other.getPassword();
		if (this$password == null ? other$password != null : !this$password.equals(other$password)) {
			return false;
		}
		final Object this$clientName = this.getClientName();
		final Object other$clientName = other.getClientName();
		if (this$clientName == null ? other$clientName != null : !this$clientName.equals(other$clientName)) {
			return false;
		}
		final Object this$codec = this.getCodec();
		final Object other$codec = other.getCodec();
		if (this$codec == null ? other$codec != null : !this$codec.equals(other$codec)) {
			return false;
		}
		final Object this$executor = this.getExecutor();
		final Object other$executor = other.getExecutor();
		if (this$executor == null ? other$executor != null : !this$executor.equals(other$executor)) {
			return false;
		}
		final Object this$transportMode = this.getTransportMode();
		final Object other$transportMode = other.getTransportMode();
		if (this$transportMode == null ? other$transportMode != null : !this$transportMode.equals(other$transportMode)) {
			return false;
		}
		final Object this$performanceMode = this.getPerformanceMode();
		final Object other$performanceMode = other.getPerformanceMode();
		if (this$performanceMode == null ? other$performanceMode != null
				: !this$performanceMode.equals(other$performanceMode)) {
			return false;
		}
		// List equality depends on order, so the same protocols listed in a different order make
		// two options unequal.
		final Object this$sslProtocols = this.getSslProtocols();
		final Object other$sslProtocols = other.getSslProtocols();
		if (this$sslProtocols == null ? other$sslProtocols != null : !this$sslProtocols.equals(other$sslProtocols)) {
			return false;
		}
		final Object this$sslProvider = this.getSslProvider();
		final Object other$sslProvider = other.getSslProvider();
		if (this$sslProvider == null ? other$sslProvider != null : !this$sslProvider.equals(other$sslProvider)) {
			return false;
		}
		// java.net.URL equals may resolve both host names before comparing, so this step can block
		// on a name lookup.
		final Object this$sslTruststore = this.getSslTruststore();
		final Object other$sslTruststore = other.getSslTruststore();
		if (this$sslTruststore == null ? other$sslTruststore != null
				: !this$sslTruststore.equals(other$sslTruststore)) {
			return false;
		}
		final Object this$sslTruststorePassword = this.getSslTruststorePassword();
		final Object other$sslTruststorePassword = other.getSslTruststorePassword();
		if (this$sslTruststorePassword == null ? other$sslTruststorePassword != null
				: !this$sslTruststorePassword.equals(other$sslTruststorePassword)) {
			return false;
		}
		final Object this$sslKeystore = this.getSslKeystore();
		final Object other$sslKeystore = other.getSslKeystore();
		if (this$sslKeystore == null ? other$sslKeystore != null : !this$sslKeystore.equals(other$sslKeystore)) {
			return false;
		}
		final Object this$sslKeystorePassword = this.getSslKeystorePassword();
		final Object other$sslKeystorePassword = other.getSslKeystorePassword();
		if (this$sslKeystorePassword == null ? other$sslKeystorePassword != null
				: !this$sslKeystorePassword.equals(other$sslKeystorePassword)) {
			return false;
		}
		final Object this$readMode = this.getReadMode();
		final Object other$readMode = other.getReadMode();
		if (this$readMode == null ? other$readMode != null : !this$readMode.equals(other$readMode)) {
			return false;
		}
		final Object this$subscriptionMode = this.getSubscriptionMode();
		final Object other$subscriptionMode = other.getSubscriptionMode();
		if (this$subscriptionMode == null ? other$subscriptionMode != null
				: !this$subscriptionMode.equals(other$subscriptionMode)) {
			return false;
		}
		final Object this$loadBalancer = this.getLoadBalancer();
		final Object other$loadBalancer = other.getLoadBalancer();
		if (this$loadBalancer == null ? other$loadBalancer != null : !this$loadBalancer.equals(other$loadBalancer)) {
			return false;
		}
		final Object this$weights = this.getWeights();
		final Object other$weights = other.getWeights();
		// Weights equality includes its uris map, compared entry by entry regardless of map order.
		if (this$weights == null ? other$weights != null : !this$weights.equals(other$weights)) {
			return false;
		}
		final Object this$cluster = this.getCluster();
		final Object other$cluster = other.getCluster();
		if (this$cluster == null ? other$cluster != null : !this$cluster.equals(other$cluster)) {
			return false;
		}
		final Object this$address = this.getAddress();
		final Object other$address = other.getAddress();
		if (this$address == null ? other$address != null : !this$address.equals(other$address)) {
			return false;
		}
		final Object this$sentinel = this.getSentinel();
		final Object other$sentinel = other.getSentinel();
		if (this$sentinel == null ? other$sentinel != null : !this$sentinel.equals(other$sentinel)) {
			return false;
		}
		final Object this$masterSlave = this.getMasterSlave();
		final Object other$masterSlave = other.getMasterSlave();
		if (this$masterSlave == null ? other$masterSlave != null : !this$masterSlave.equals(other$masterSlave)) {
			return false;
		}
		// Reached only when all fields matched.
		return true;
	}

	/**
	 * Hook for the symmetric check in equals. A subclass can override it to accept only its own
	 * type.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof ConnectionOption;
	}

	@Override
	public int hashCode() {
		// Combines the fields in the same order that equals checks them. Before each field's hash
		// is added, the running result is multiplied by 59, and a null field adds 43.
		final int PRIME = 59;
		// Worked start for a new instance: result is 1, minSlot 0 gives 1*59+0 = 59, and maxSlot
		// -1 then gives 59*59-1 = 3480. Integer.hashCode is the value itself. Later steps keep
		// multiplying, and int overflow wraps around silently.
		int result = 1;
		final Object $minSlot = this.getMinSlot();
		result = result * PRIME + ($minSlot == null ? 43 : $minSlot.hashCode());
		final Object $maxSlot = this.getMaxSlot();
		result = result * PRIME + ($maxSlot == null ? 43 : $maxSlot.hashCode());
		final Object $database = this.getDatabase();
		result = result * PRIME + ($database == null ? 43 : $database.hashCode());
		final Object $threads = this.getThreads();
		result = result * PRIME + ($threads == null ? 43 : $threads.hashCode());
		final Object $nettyThreads = this.getNettyThreads();
		result = result * PRIME + ($nettyThreads == null ? 43 : $nettyThreads.hashCode());
		final Object $lockWatchdogTimeout = this.getLockWatchdogTimeout();
		result = result * PRIME + ($lockWatchdogTimeout == null ? 43 : $lockWatchdogTimeout.hashCode());
		final Object $keepPubSubOrder = this.getKeepPubSubOrder();
		result = result * PRIME + ($keepPubSubOrder == null ? 43 : $keepPubSubOrder.hashCode());
		final Object $sslEnableEndpointIdentification = this.getSslEnableEndpointIdentification();
		result = result * PRIME + ($sslEnableEndpointIdentification == null ? 43 : $sslEnableEndpointIdentification.hashCode());
		final Object $dnsMonitoringInterval = this.getDnsMonitoringInterval();
		result = result * PRIME + ($dnsMonitoringInterval == null ? 43 : $dnsMonitoringInterval.hashCode());
		final Object $pingConnectionInterval = this.getPingConnectionInterval();
		result = result * PRIME + ($pingConnectionInterval == null ? 43 : $pingConnectionInterval.hashCode());
		final Object $keepAlive = this.getKeepAlive();
		result = result * PRIME + ($keepAlive == null ? 43 : $keepAlive.hashCode());
		final Object $tcpNoDelay = this.getTcpNoDelay();
		result = result * PRIME + ($tcpNoDelay == null ? 43 : $tcpNoDelay.hashCode());
		final Object $idleConnectionTimeout = this.getIdleConnectionTimeout();
		result = result * PRIME + ($idleConnectionTimeout == null ? 43 : $idleConnectionTimeout.hashCode());
		final Object $connectTimeout = this.getConnectTimeout();
		result = result * PRIME + ($connectTimeout == null ? 43 : $connectTimeout.hashCode());
		final Object $timeout = this.getTimeout();
		result = result * PRIME + ($timeout == null ? 43 : $timeout.hashCode());
		final Object $retryAttempts = this.getRetryAttempts();
		result = result * PRIME + ($retryAttempts == null ? 43 : $retryAttempts.hashCode());
		final Object $retryInterval = this.getRetryInterval();
		result = result * PRIME + ($retryInterval == null ? 43 : $retryInterval.hashCode());
		final Object $subscriptionsPerConnection = this.getSubscriptionsPerConnection();
		result = result * PRIME + ($subscriptionsPerConnection == null ? 43 : $subscriptionsPerConnection.hashCode());
		final Object $subscriptionConnectionMinimumIdleSize = this.getSubscriptionConnectionMinimumIdleSize();
		result = result * PRIME + ($subscriptionConnectionMinimumIdleSize == null ? 43 : $subscriptionConnectionMinimumIdleSize.hashCode());
		final Object $subscriptionConnectionPoolSize = this.getSubscriptionConnectionPoolSize();
		result = result * PRIME + ($subscriptionConnectionPoolSize == null ? 43 : $subscriptionConnectionPoolSize.hashCode());
		final Object $failedSlaveReconnectionInterval = this.getFailedSlaveReconnectionInterval();
		result = result * PRIME + ($failedSlaveReconnectionInterval == null ? 43 : $failedSlaveReconnectionInterval.hashCode());
		final Object $failedSlaveCheckInterval = this.getFailedSlaveCheckInterval();
		result = result * PRIME + ($failedSlaveCheckInterval == null ? 43 : $failedSlaveCheckInterval.hashCode());
		final Object $slaveConnectionMinimumIdleSize = this.getSlaveConnectionMinimumIdleSize();
		result = result * PRIME + ($slaveConnectionMinimumIdleSize == null ? 43 : $slaveConnectionMinimumIdleSize.hashCode());
		final Object $slaveConnectionPoolSize = this.getSlaveConnectionPoolSize();
		result = result * PRIME + ($slaveConnectionPoolSize == null ? 43 : $slaveConnectionPoolSize.hashCode());
		final Object $masterConnectionMinimumIdleSize = this.getMasterConnectionMinimumIdleSize();
		result = result * PRIME + ($masterConnectionMinimumIdleSize == null ? 43 : $masterConnectionMinimumIdleSize.hashCode());
		final Object $masterConnectionPoolSize = this.getMasterConnectionPoolSize();
		result = result * PRIME + ($masterConnectionPoolSize == null ? 43 : $masterConnectionPoolSize.hashCode());
		final Object $connectionMinimumIdleSize = this.getConnectionMinimumIdleSize();
		result = result * PRIME + ($connectionMinimumIdleSize == null ? 43 : $connectionMinimumIdleSize.hashCode());
		final Object $connectionPoolSize = this.getConnectionPoolSize();
		result = result * PRIME + ($connectionPoolSize == null ? 43 : $connectionPoolSize.hashCode());
		// Nested holders add their own @Data hash. Options that are equal therefore also hash
		// alike, as HashMap and HashSet require.
		final Object $pool = this.getPool();
		result = result * PRIME + ($pool == null ? 43 : $pool.hashCode());
		final Object $name = this.getName();
		result = result * PRIME + ($name == null ? 43 : $name.hashCode());
		final Object $kind = this.getKind();
		result = result * PRIME + ($kind == null ? 43 : $kind.hashCode());
		final Object $username = this.getUsername();
		result = result * PRIME + ($username == null ? 43 : $username.hashCode());
		final Object $password = this.getPassword();
		result = result * PRIME + ($password == null ? 43 : $password.hashCode());
		final Object $clientName = this.getClientName();
		result = result * PRIME + ($clientName == null ? 43 : $clientName.hashCode());
		final Object $codec = this.getCodec();
		result = result * PRIME + ($codec == null ? 43 : $codec.hashCode());
		final Object $executor = this.getExecutor();
		result = result * PRIME + ($executor == null ? 43 : $executor.hashCode());
		final Object $transportMode = this.getTransportMode();
		result = result * PRIME + ($transportMode == null ? 43 : $transportMode.hashCode());
		final Object $performanceMode = this.getPerformanceMode();
		result = result * PRIME + ($performanceMode == null ? 43 : $performanceMode.hashCode());
		// List hash depends on element order, which matches the order-sensitive list equals above.
		final Object $sslProtocols = this.getSslProtocols();
		result = result * PRIME + ($sslProtocols == null ? 43 : $sslProtocols.hashCode());
		final Object $sslProvider = this.getSslProvider();
		result = result * PRIME + ($sslProvider == null ? 43 : $sslProvider.hashCode());
		// java.net.URL hashCode may also resolve the host name, like URL equals.
		final Object $sslTruststore = this.getSslTruststore();
		result = result * PRIME + ($sslTruststore == null ? 43 : $sslTruststore.hashCode());
		final Object $sslTruststorePassword = this.getSslTruststorePassword();
		result = result * PRIME + ($sslTruststorePassword == null ? 43 : $sslTruststorePassword.hashCode());
		final Object $sslKeystore = this.getSslKeystore();
		result = result * PRIME + ($sslKeystore == null ? 43 : $sslKeystore.hashCode());
		final Object $sslKeystorePassword = this.getSslKeystorePassword();
		result = result * PRIME + ($sslKeystorePassword == null ? 43 : $sslKeystorePassword.hashCode());
		final Object $readMode = this.getReadMode();
		result = result * PRIME + ($readMode == null ? 43 : $readMode.hashCode());
		final Object $subscriptionMode = this.getSubscriptionMode();
		result = result * PRIME + ($subscriptionMode == null ? 43 : $subscriptionMode.hashCode());
		final Object $loadBalancer = this.getLoadBalancer();
		result = result * PRIME + ($loadBalancer == null ? 43 : $loadBalancer.hashCode());
		final Object $weights = this.getWeights();
		result = result * PRIME + ($weights == null ? 43 : $weights.hashCode());
		final Object $cluster = this.getCluster();
		result = result * PRIME + ($cluster == null ? 43 : $cluster.hashCode());
		final Object $address = this.getAddress();
		result = result * PRIME + ($address == null ? 43 : $address.hashCode());
		final Object $sentinel = this.getSentinel();
		result = result * PRIME + ($sentinel == null ? 43 : $sentinel.hashCode());
		final Object $masterSlave = this.getMasterSlave();
		result = result * PRIME + ($masterSlave == null ? 43 : $masterSlave.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// Concatenates each field in declaration order inside ConnectionOption(...). Null fields
		// print as null, and nested holders print through their own @Data toString.
		return "ConnectionOption(pool=" + this.getPool() + ", name=" + this.getName() + ", minSlot=" + this.getMinSlot() + ", maxSlot=" + this.getMaxSlot() + ", kind=" + this.getKind() + ", database=" + this.getDatabase() + ", username=" + this.getUsername()
				+ ", password=" + this.getPassword() + ", clientName=" + this.getClientName() + ", codec=" + this.getCodec() + ", threads=" + this.getThreads() + ", nettyThreads=" + this.getNettyThreads() + ", executor=" + this.getExecutor() + ", transportMode="
				+ this.getTransportMode() + ", lockWatchdogTimeout=" + this.getLockWatchdogTimeout() + ", keepPubSubOrder=" + this.getKeepPubSubOrder() + ", performanceMode=" + this.getPerformanceMode() + ", sslEnableEndpointIdentification="
				+ this.getSslEnableEndpointIdentification() + ", sslProtocols=" + this.getSslProtocols() + ", sslProvider=" + this.getSslProvider() + ", sslTruststore=" + this.getSslTruststore() + ", sslTruststorePassword=" + this.getSslTruststorePassword()
				+ ", sslKeystore=" + this.getSslKeystore() + ", sslKeystorePassword=" + this.getSslKeystorePassword() + ", dnsMonitoringInterval=" + this.getDnsMonitoringInterval() + ", pingConnectionInterval=" + this.getPingConnectionInterval()
				+ ", keepAlive=" + this.getKeepAlive() + ", tcpNoDelay=" + this.getTcpNoDelay() + ", idleConnectionTimeout=" + this.getIdleConnectionTimeout() + ", connectTimeout=" + this.getConnectTimeout() + ", timeout=" + this.getTimeout()
				+ ", retryAttempts=" + this.getRetryAttempts() + ", retryInterval=" + this.getRetryInterval() + ", subscriptionsPerConnection=" + this.getSubscriptionsPerConnection() + ", subscriptionConnectionMinimumIdleSize="
				+ this.getSubscriptionConnectionMinimumIdleSize() + ", subscriptionConnectionPoolSize=" + this.getSubscriptionConnectionPoolSize() + ", readMode=" + this.getReadMode() + ", subscriptionMode=" + this.getSubscriptionMode() + ", loadBalancer="
				+ this.getLoadBalancer() + ", weights=" + this.getWeights() + ", failedSlaveReconnectionInterval=" + this.getFailedSlaveReconnectionInterval() + ", failedSlaveCheckInterval=" + this.getFailedSlaveCheckInterval() + ", slaveConnectionMinimumIdleSize="
				+ this.getSlaveConnectionMinimumIdleSize() + ", slaveConnectionPoolSize=" + this.getSlaveConnectionPoolSize() + ", masterConnectionMinimumIdleSize=" + this.getMasterConnectionMinimumIdleSize() + ", masterConnectionPoolSize="
				+ this.getMasterConnectionPoolSize() + ", cluster=" + this.getCluster() + ", address=" + this.getAddress() + ", connectionMinimumIdleSize=" + this.getConnectionMinimumIdleSize() + ", connectionPoolSize=" + this.getConnectionPoolSize()
				+ ", sentinel=" + this.getSentinel() + ", masterSlave=" + this.getMasterSlave() + ")";
	}


	/**
	 * Reads one Config node into a new ConnectionOption. It keeps no state between calls, so the
	 * single shared MAPPER instance is enough.
	 */
	private static class MapperImpl implements Mapper<ConnectionOption> {
		@Override
		public ConnectionOption apply(final Config config) {
			// A fresh option per call, so fields whose keys are missing from the node keep their
			// initializers: null for most, 0 for minSlot and -1 for maxSlot.
			final ConnectionOption options = new ConnectionOption();
			// The only setter called unconditionally. An explicit name key wins; otherwise the
			// node's own name is used, so a node called primary with no name key yields the name
			// primary.
			options.setName(config.getAsString("name").orElse(config.name()));
			// From here on, each setter runs only when its key is present, so an absent key never
			// overwrites a default with null.
			config.getAsInt("minSlot").ifPresent(options::setMinSlot);
			config.getAsInt("maxSlot").ifPresent(options::setMaxSlot);
			config.getAsString("kind").ifPresent(options::setKind);
			// database stays null unless this key is present. Only defaults() fills it with 0 on
			// its own.
			config.getAsInt("database").ifPresent(options::setDatabase);
			config.getAsString("username").ifPresent(options::setUsername);
			config.getAsString("password").ifPresent(options::setPassword);
			config.getAsString("clientName").ifPresent(options::setClientName);
			config.getAsString("codec").ifPresent(options::setCodec);
			config.getAsInt("threads").ifPresent(options::setThreads);
			config.getAsInt("nettyThreads").ifPresent(options::setNettyThreads);
			config.getAsString("executor").ifPresent(options::setExecutor);
			config.getAsString("transportMode").ifPresent(options::setTransportMode);
			config.getAsInt("lockWatchdogTimeout").ifPresent(options::setLockWatchdogTimeout);
			// Boolean keys are read through getAsBoolean, so the stored value is a Boolean rather
			// than the raw text.
			config.getAsBoolean("keepPubSubOrder").ifPresent(options::setKeepPubSubOrder);
			config.getAsString("performanceMode").ifPresent(options::setPerformanceMode);
			config.getAsBoolean("sslEnableEndpointIdentification").ifPresent(options::setSslEnableEndpointIdentification);
			config.getAsString("sslProvider").ifPresent(options::setSslProvider);
			// Reads the key as a list of strings and stores it as returned, with no trimming or
			// splitting here, unlike pool connections below.
			config.getAsList("sslProtocols", String.class).ifPresent(options::setSslProtocols);
			// Truststore and keystore locations are read as URL values, so they are stored as
			// java.net.URL rather than text.
			config.getAsUrl("sslTruststore").ifPresent(options::setSslTruststore);
			config.getAsString("sslTruststorePassword").ifPresent(options::setSslTruststorePassword);
			config.getAsUrl("sslKeystore").ifPresent(options::setSslKeystore);
			config.getAsString("sslKeystorePassword").ifPresent(options::setSslKeystorePassword);
			config.getAsInt("dnsMonitoringInterval").ifPresent(options::setDnsMonitoringInterval);
			config.getAsInt("pingConnectionInterval").ifPresent(options::setPingConnectionInterval);
			config.getAsBoolean("keepAlive").ifPresent(options::setKeepAlive);
			config.getAsBoolean("tcpNoDelay").ifPresent(options::setTcpNoDelay);
			config.getAsInt("idleConnectionTimeout").ifPresent(options::setIdleConnectionTimeout);
			config.getAsInt("connectTimeout").ifPresent(options::setConnectTimeout);
			config.getAsInt("timeout").ifPresent(options::setTimeout);
			config.getAsInt("retryAttempts").ifPresent(options::setRetryAttempts);
			config.getAsInt("retryInterval").ifPresent(options::setRetryInterval);
			config.getAsInt("subscriptionsPerConnection").ifPresent(options::setSubscriptionsPerConnection);
			config.getAsInt("subscriptionConnectionMinimumIdleSize").ifPresent(options::setSubscriptionConnectionMinimumIdleSize);
			config.getAsInt("subscriptionConnectionPoolSize").ifPresent(options::setSubscriptionConnectionPoolSize);
			config.getAsString("readMode").ifPresent(options::setReadMode);
			config.getAsString("subscriptionMode").ifPresent(options::setSubscriptionMode);
			config.getAsString("loadBalancer").ifPresent(options::setLoadBalancer);
			// weights, cluster, sentinel, masterSlave and pool are nested nodes. Config.get passes
			// the nested node to the named helper, which builds the matching holder.
			config.get("weights", this::balancerWeights).ifPresent(options::setWeights);
			config.getAsInt("failedSlaveReconnectionInterval").ifPresent(options::setFailedSlaveReconnectionInterval);
			config.getAsInt("failedSlaveCheckInterval").ifPresent(options::setFailedSlaveCheckInterval);
			config.getAsInt("slaveConnectionMinimumIdleSize").ifPresent(options::setSlaveConnectionMinimumIdleSize);
			config.getAsInt("slaveConnectionPoolSize").ifPresent(options::setSlaveConnectionPoolSize);
			config.getAsInt("masterConnectionMinimumIdleSize").ifPresent(options::setMasterConnectionMinimumIdleSize);
			config.getAsInt("masterConnectionPoolSize").ifPresent(options::setMasterConnectionPoolSize);
			// Each nested helper creates its holder from scratch, so the cluster, sentinel and
			// master/slave holders are independent objects even when several are present.
			config.get("cluster", this::cluster).ifPresent(options::setCluster);
			config.get("sentinel", this::sentinel).ifPresent(options::setSentinel);
			config.get("masterSlave", this::masterSlave).ifPresent(options::setMasterSlave);
			// The order of these setters does not matter, because each one writes a different
			// field.
			config.getAsString("address").ifPresent(options::setAddress);
			config.getAsInt("connectionMinimumIdleSize").ifPresent(options::setConnectionMinimumIdleSize);
			config.getAsInt("connectionPoolSize").ifPresent(options::setConnectionPoolSize);
			// A present pool node yields a Pool whose policy is RANDOM unless the node says
			// otherwise.
			config.get("pool", this::pool).ifPresent(options::setPool);
			return options;
		}

		/**
		 * Builds the pool holder. policy keeps RANDOM from the field initializer unless a policy
		 * key is present.
		 */
		private Pool pool(final Config config) {
			final Pool pool = new Pool();
			// Splits a comma-separated string into a list, trimming each piece and dropping empty
			// ones. For example, the text a, b,,c becomes [a, b, c], and a blank entry between
			// commas is dropped too.
			config.getAsString("connections").map(s -> Splitter.on(",").omitEmptyStrings().trimResults().splitToList(s)).ifPresent(pool::setConnections);
			// Turns the text into an enum name by upper-casing it and replacing hyphens with
			// underscores, so round-robin becomes ROUND_ROBIN. Policy.valueOf throws
			// IllegalArgumentException for any other name, such as least-conn, which stops the
			// whole mapping.
			config.getAsString("policy").map(String::toUpperCase).map(s -> s.replace('-', '_')).map(Policy::valueOf).ifPresent(pool::setPolicy);
			return pool;
		}

		/**
		 * Builds the master/slave holder from the masterAddress and slaveAddress keys. Each key is
		 * optional.
		 */
		private MasterSlave masterSlave(final Config config) {
			final MasterSlave masterSlave = new MasterSlave();
			// Copies the slave list into a HashSet, which drops duplicates and does not keep list
			// order: [a, b, a] becomes a set of a and b.
			config.getAsList("slaveAddress", String.class).map(HashSet::new).ifPresent(masterSlave::setSlaveAddress);
			config.getAsString("masterAddress").ifPresent(masterSlave::setMasterAddress);
			return masterSlave;
		}

		/**
		 * Sentinel helper. Every key is optional, and an absent key leaves the holder's field
		 * null.
		 */
		private Sentinel sentinel(final Config config) {
			final Sentinel sentinel = new Sentinel();
			// Sentinel addresses keep their list order and duplicates, unlike slaveAddress, which
			// is turned into a set.
			config.getAsList("sentinelAddress", String.class).ifPresent(sentinel::setSentinelAddress);
			config.getAsString("masterName").ifPresent(sentinel::setMasterName);
			config.getAsString("sentinelPassword").ifPresent(sentinel::setSentinelPassword);
			// scanInterval is read from this sentinel node, so it is separate from the cluster
			// node's scanInterval even though the key is the same.
			config.getAsInt("scanInterval").ifPresent(sentinel::setScanInterval);
			config.getAsBoolean("checkSentinelsList").ifPresent(sentinel::setCheckSentinelsList);
			config.getAsBoolean("checkSlaveStatusWithSyncing").ifPresent(sentinel::setCheckSlaveStatusWithSyncing);
			config.getAsBoolean("sentinelsDiscovery").ifPresent(sentinel::setSentinelsDiscovery);
			return sentinel;
		}

		/**
		 * Cluster helper. It reads node addresses, scan interval, slot count and the slot-coverage
		 * flag, each set only when present.
		 */
		private Cluster cluster(final Config config) {
			final Cluster cluster = new Cluster();
			config.getAsList("nodeAddresses", String.class).ifPresent(cluster::setNodeAddresses);
			config.getAsInt("scanInterval").ifPresent(cluster::setScanInterval);
			// slots is a plain integer stored in the cluster holder, separate from the option's
			// own minSlot and maxSlot.
			config.getAsInt("slots").ifPresent(cluster::setSlots);
			config.getAsBoolean("checkSlotsCoverage").ifPresent(cluster::setCheckSlotsCoverage);
			return cluster;
		}

		/**
		 * Builds load-balancer weights. uris maps each host or address to an integer weight, and
		 * defaultWeight is read separately.
		 */
		private Weights balancerWeights(final Config config) {
			final Weights weights = new Weights();
			// getAsMap yields string values, which toHostMap parses into integers before they are
			// stored.
			config.getAsMap("uris").map(this::toHostMap).ifPresent(weights::setUris);
			// An absent defaultWeight key leaves the field null, even when uris is present.
			config.getAsInt("defaultWeight").ifPresent(weights::setDefaultWeight);
			return weights;
		}

		/**
		 * Returns a new HashMap and leaves the input map untouched. An empty input gives an empty
		 * map.
		 */
		private Map<String, Integer> toHostMap(final Map<String, String> hostMap) {
			final Map<String, Integer> map = new HashMap<>();
			for (final Map.Entry<String, String> entry : hostMap.entrySet()) {
				// Integer.valueOf parses the text, so the value "3" becomes the Integer 3. A
				// non-numeric or null weight throws NumberFormatException, which stops the whole
				// mapping.
				map.put(entry.getKey(), Integer.valueOf(entry.getValue()));
			}
			return map;
		}
	}
	@Data
	public static class Pool {
		/**
		 * Filled by the pool helper from a comma-separated string. It stays null when the
		 * connections key is absent.
		 */
		private List<String> connections;
		/**
		 * Defaults to RANDOM, so a pool node without a policy key still carries a policy.
		 */
		private Policy policy = Policy.RANDOM;
	}

	/**
	 * Constant names as the mapper expects them after upper-casing and replacing hyphens, so the
	 * config text may say random or round-robin.
	 */
	public  enum  Policy {
		RANDOM, ROUND_ROBIN
	}
	@Data
	public static class Sentinel {

		/**
		 * redis服务端master节点监控的name
		 */
		private String masterName;
		/**
		 * 哨兵的地址集合
		 */
		private List<String> sentinelAddress;
		/**
		 * 哨兵节点的连接密码
		 */
		private String sentinelPassword;
		/**
		 * 哨兵扫描间隔 <br>
		 * scanInterval
		 */
		private Integer scanInterval;

		/**
		 * 是否检查哨兵列表变化<br>
		 * checkSentinelsList
		 */
		private Boolean checkSentinelsList;

		/**
		 * 是否检测从节点同步状态<br>
		 * checkSlaveStatusWithSyncing
		 */
		private Boolean checkSlaveStatusWithSyncing;

		/**
		 * 是否开启哨兵发现<br>
		 * sentinelsDiscovery
		 */
		private Boolean sentinelsDiscovery;
	}

	/**
	 * Master/slave addresses. slaveAddress is a Set, so the mapper's HashSet copy removes repeated
	 * slave entries.
	 */
	@Data
	public static class MasterSlave {
		/**
		 * 主节点地址 <br>
		 * masterAddress
		 */
		private String masterAddress;
		/**
		 * 从节点集合{@code Set<>}
		 * <p>
		 * 到redis从节点的地址
		 */
		private Set<String> slaveAddress;
	}

	/**
	 * Cluster settings read by the cluster helper from the nodeAddresses, scanInterval, slots and
	 * checkSlotsCoverage keys.
	 */
	@Data
	public static class Cluster {

		/**
		 * 集群的地址集合 <br>
		 * nodeAddresses
		 */
		private List<String> nodeAddresses;

		/**
		 * 集群的扫描时间间隔 <br>
		 * scanInterval
		 */
		private Integer scanInterval;

		/**
		 * 检查slot插槽覆盖率<br>
		 * checkSlotsCoverage
		 */
		private Boolean checkSlotsCoverage;

		/**
		 * 槽位
		 */
		private Integer slots;

	}

	/**
	 * Load-balancer weights. uris is filled from a string map whose values the mapper parses into
	 * integers.
	 */
	@Data
	public static class Weights {
		/**
		 * 键： 地址或主机名 <br>
		 * 值： 连接权重
		 * <p>
		 * uris
		 */
		private Map<String, Integer> uris;
		/**
		 * 默认权重值<br>
		 * defaultWeight
		 */
		private Integer defaultWeight;
	}

}
