/*
 * Builds and hands out Redisson clients for the named connections listed in RedisClientConfig. On
 * initialize, each connection option either becomes a PoolWrapper in poolMap, when it carries a
 * pool section, or is converted into a Redisson Config and a live client stored in map under its
 * name. Callers go through get, which picks pool, hash or direct lookup from the connection's
 * policy, and the pool and hash paths both end in get0, so every returned client comes from map.
 * Pools hold only member names, so a pool member can be served only while a client of that name is
 * in map; close removes a client from map and from every pool's member list, and destroy shuts
 * down the clients still in map.
 */
package io.gitee.gzcltech.mvp.redisclient.core;

import io.gitee.gzcltech.mvp.component.AbstractComponent;
import io.gitee.gzcltech.mvp.component.ShutdownPriority;
import io.gitee.gzcltech.mvp.config.config.CommonConfig;
import io.gitee.gzcltech.mvp.redisclient.config.ConnectionOption;
import io.gitee.gzcltech.mvp.redisclient.config.RedisClientConfig;
import io.gitee.gzcltech.mvp.shaded.org.springframework.util.Assert;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.client.FailedConnectionDetector;
import org.redisson.config.BaseConfig;
import org.redisson.config.BaseMasterSlaveServersConfig;
import org.redisson.config.ClusterServersConfig;
import org.redisson.config.Config;
import org.redisson.config.MasterSlaveServersConfig;
import org.redisson.config.ReadMode;
import org.redisson.config.SentinelServersConfig;
import org.redisson.config.SingleServerConfig;
import org.redisson.config.SslProvider;
import org.redisson.config.SubscriptionMode;
import org.redisson.config.TransportMode;
import org.redisson.connection.CRC16;

/**
 * State lives in the two concurrent maps, both keyed by option name. Direct and hash lookups
 * search only map, and pool lookups search only poolMap, so one name may exist in both maps
 * without clashing.
 */
public abstract class AbstractRedisClientComponent extends AbstractComponent implements RedisClientComponent {


    /**
     * 统一日志.
     */
    private static final Logger log = Logger.getLogger(RedisClientComponent.class.getName());

    /**
     * 最大槽位.
     */
    private static final int MAX_SLOT = 256;


    /**
     * 存储所有的RedisClientWrapper
     */
    private final Map<String, RedisClientWrapper> map = new ConcurrentHashMap<>();

    /**
     * 存储所有的PoolWrapper
     */
    private final Map<String, PoolWrapper> poolMap = new ConcurrentHashMap<>();


    /**
     * Runs loadIfAbsent once per configured option. Because that method uses computeIfAbsent, a
     * later option whose name is already taken is ignored. An exception from one option leaves the
     * forEach, so options after it are not loaded.
     */
    @Override
    public void initialize() {
        RedisClientConfig.getInstance().getConnections().forEach(this::loadIfAbsent);
    }

    /**
     * Delegates to shutdownClient, which stops the clients in map. Pools own no clients of their
     * own, so nothing else needs shutting down.
     */
    @Override
    public void destroy() {
        this.shutdownClient();
    }

    /**
     * Returns the LIB_LOWEST value from ShutdownPriority as this component's place in the shutdown
     * order.
     */
    @Override
    public int getShutdownPriority() {
        return ShutdownPriority.LIB_LOWEST.getValue();
    }

    /**
     * 根据连接策略获取对应的客户端.
     *
     * @param connection the connection.
     * @return the redission client.
     */
    @Override
    public RedissonClient get(Connection connection) {
        // A null connection fails on this assertion before anything is logged or looked up.
        Assert.notNull(connection, "connection can't null");
        log.info(String.format("connection name %s, policy %s", connection.getName(), connection.getPolicy()));
        // POOL reads the name as a pool name in poolMap, and HASH reads it as a key to spread over
        // slots rather than as a stored client name. Any other policy, including a null one, falls
        // through to a direct lookup of the name in map.
        ConnectionPolicy policy = connection.getPolicy();
        if (policy == ConnectionPolicy.POOL) {
            return this.pool(connection.getName());
        }
        if (policy == ConnectionPolicy.HASH) {
            return this.hash(connection.getName());
        }
        return this.get0(connection.getName());
    }

    /**
     * 关闭指定名称的客户端.
     *
     * @param name the sign name.
     * @see Redisson#shutdown()
     */
    @Override
    public void close(String name) {
        log.info(String.format("closing name: %s", name));
        // Only plain connections stored in map can be closed. A pool name is not in map, so
        // passing one only logs the warning below.
        if (map.containsKey(name)) {
            // 关闭前从所有连接池中移除该连接
            for (Map.Entry<String, PoolWrapper> entry : this.poolMap.entrySet()) {
                // Each pool's member list is replaced by a filtered copy rather than edited in
                // place. For example, a pool listing a, b, a closed with name a ends up listing
                // only b, so every occurrence of the closed name is dropped before its client is
                // shut down.
                ConnectionOption.Pool pool = entry.getValue().getPool();
                pool.setConnections(pool.getConnections().stream().filter(s -> !s.equals(name)).toList());
            }
            // 关闭
            map.remove(name).getClient().shutdown();
        } else {
            // An unknown name is not an error here; the method only logs and returns.
            log.warning(String.format("close fail! Not found name: %s", name));
        }
    }

    // region private method

    /**
     * 从redis的连接池中获取指定名称的redis客户端.
     *
     * @param name pool name.
     * @return the redission client.
     * @see org.redisson.api.RedissonClient
     */
    private RedissonClient pool(String name) {
        this.reentrantStart0();
        // The pool supplies only a member name. The client itself is resolved through get0, which
        // throws if that member was never loaded or has since been closed.
        if (poolMap.containsKey(name)) {
            return get0(this.poolMap.get(name).choose());
        }
        // The message names the pool, while get0 uses a different message, so the caller can tell
        // whether the pool or its chosen member was missing.
        throw new IllegalArgumentException("Not found redis connection pool name (" + name + ").");
    }

    /**
     * 根据hash规则使用CRC16算法预先固定在槽位上的实例客户端.
     *
     * @param name redis name.
     * @return the redission client.
     */
    private RedissonClient hash(String name) {
        this.reentrantStart0();
        // The name is hashed as UTF-8 bytes, so a given name maps to the same slot whatever the
        // platform charset.
        byte[] bytes = name.getBytes(StandardCharsets.UTF_8);
        // The remainder by MAX_SLOT keeps only the low eight bits of the 16-bit CRC, giving a slot
        // from 0 to 255. For example, a CRC of 4660 (0x1234) gives 4660 % 256 = 52.
        int hash = CRC16.crc16(bytes) % MAX_SLOT;
        // The first wrapper whose inSlot accepts the slot is used. ConcurrentHashMap iteration has
        // no fixed order, so the pick is predictable only when a single connection covers the
        // slot. When none matches, null is passed to get0, which turns it into an
        // IllegalArgumentException.
        return get0(map.values().stream()
            .filter(s -> s.inSlot(hash))
            .findFirst()
            .map(RedisClientWrapper::getName)
            .orElse(null));
    }

    /**
     * 从容器中获取name所对应实例的客户端.
     *
     * @param name the name.
     * @return the redission client.
     */
    private RedissonClient get0(String name) {
        this.reentrantStart0();
        // A null name and a name absent from map both end in the same exception, with the name (or
        // null) shown in the message.
        if (name == null || !map.containsKey(name)) {
            throw new IllegalArgumentException("Not found redis connection name (" + name + ").");
        }
        return map.get(name).getClient();
    }

    /**
     * 关闭所有客户端.
     */
    private void shutdownClient() {
        // Each client's state is checked first, so a client that is already stopped or stopping is
        // logged and skipped instead of being shut down a second time.
        map.forEach((k, v) -> {
            RedissonClient client = v.getClient();
            if (!client.isShutdown() && !client.isShuttingDown()) {
                client.shutdown();
                // This return ends only the lambda call for the current entry, so the iteration
                // moves on to the next client; the warning is reached only for skipped clients.
                return;
            }
            log.warning(String.format("%s isShutdown %s or isShuttingDown %s!", k, client.isShutdown(), client.isShuttingDown()));
        });
    }

    /**
     * 从属性类中加载属性配置获取一个客户端.
     *
     * @param option the connection option.
     * @return Redisson对象.
     * @see org.redisson.api.RedissonClient
     */
    private RedissonClient load(ConnectionOption option) {
        // This runs inside computeIfAbsent in loadIfAbsent, so if building the config or creating
        // the client throws, no entry is recorded for that name.
        return Redisson.create(this.config(option));
    }

    /**
     * An option with a pool section is stored only as a PoolWrapper and never gets a client of its
     * own. Pool lookups succeed only if its members name other plain options that were loaded into
     * map.
     */
    private void loadIfAbsent(ConnectionOption option) {
        // 处理连接池的初始化
        if (option.getPool() != null) {
            // The first registration of a pool name wins, and a later option with the same name is
            // dropped.
            poolMap.computeIfAbsent(option.getName(), s -> PoolWrapper.from(option.getPool()));
            return;
        }
        // load runs only when the name is absent, so a duplicate name never opens an extra client.
        map.computeIfAbsent(option.getName(), name -> RedisClientWrapper.from(load(option), option));
    }

    /**
     * 转成redisson config.
     *
     * @param options the connection option.
     * @return redisson config.
     */
    private Config config(ConnectionOption options) {
        // Settings shared by every server mode go on the top-level Config first. Each setting is
        // applied only when its option is non-null; otherwise the Redisson default stays.
        final Config config = new Config();
        // 配置主体
        Optional.ofNullable(options.getCodec()).map(CodecKind::resolve).map(CodecKind::toCodec).ifPresent(config::setCodec);
        Optional.ofNullable(options.getThreads()).ifPresent(config::setThreads);
        Optional.ofNullable(options.getNettyThreads()).ifPresent(config::setNettyThreads);
        // Enum-valued options are upper-cased before valueOf, so transportMode epoll becomes
        // EPOLL. A value with no matching constant throws IllegalArgumentException, which stops
        // this connection from loading.
        Optional.ofNullable(options.getTransportMode()).map(String::toUpperCase).map(TransportMode::valueOf).ifPresent(config::setTransportMode);
        // 使用公共配置中的执行器
        Optional.ofNullable(options.getExecutor()).map(CommonConfig.INSTANCE::executorService).ifPresent(config::setExecutor);
        Optional.ofNullable(options.getLockWatchdogTimeout()).ifPresent(config::setLockWatchdogTimeout);
        Optional.ofNullable(options.getKeepPubSubOrder()).ifPresent(config::setKeepPubSubOrder);

        // 处理转化为对应的config
        if (options.getCluster() != null) {
            // cluster config.
            ConnectionOption.Cluster clusterOptions = options.getCluster();
            // At most one server mode is configured, checked in the order cluster, sentinel,
            // master-slave, then single address. For example, an option with both cluster and
            // address set becomes a cluster client and its address is ignored.
            final ClusterServersConfig clusterConfig = config.useClusterServers();
            Optional.ofNullable(clusterOptions.getNodeAddresses()).ifPresent(clusterConfig::setNodeAddresses);
            Optional.ofNullable(clusterOptions.getScanInterval()).ifPresent(clusterConfig::setScanInterval);
            Optional.ofNullable(clusterOptions.getCheckSlotsCoverage()).ifPresent(clusterConfig::setCheckSlotsCoverage);
            // From here on, values come from the outer option, not the cluster section. The
            // cluster section supplies only node addresses, scan interval and the slot coverage
            // check, and this branch applies no database index.
            Optional.ofNullable(options.getClientName()).ifPresent(clusterConfig::setClientName);
            Optional.ofNullable(options.getUsername()).ifPresent(clusterConfig::setUsername);
            Optional.ofNullable(options.getPassword()).ifPresent(clusterConfig::setPassword);
            Optional.ofNullable(options.getPingConnectionInterval()).ifPresent(clusterConfig::setPingConnectionInterval);
            Optional.ofNullable(options.getKeepAlive()).ifPresent(clusterConfig::setKeepAlive);
            Optional.ofNullable(options.getTcpNoDelay()).ifPresent(clusterConfig::setTcpNoDelay);
            Optional.ofNullable(options.getIdleConnectionTimeout()).ifPresent(clusterConfig::setIdleConnectionTimeout);
            Optional.ofNullable(options.getConnectTimeout()).ifPresent(clusterConfig::setConnectTimeout);
            Optional.ofNullable(options.getTimeout()).ifPresent(clusterConfig::setTimeout);
            Optional.ofNullable(options.getRetryAttempts()).ifPresent(clusterConfig::setRetryAttempts);
            Optional.ofNullable(options.getRetryInterval()).ifPresent(clusterConfig::setRetryInterval);
            Optional.ofNullable(options.getDnsMonitoringInterval()).ifPresent(clusterConfig::setDnsMonitoringInterval);
            Optional.ofNullable(options.getSubscriptionMode()).map(String::toUpperCase).map(SubscriptionMode::valueOf).ifPresent(clusterConfig::setSubscriptionMode);
            Optional.ofNullable(options.getSubscriptionsPerConnection()).ifPresent(clusterConfig::setSubscriptionsPerConnection);
            Optional.ofNullable(options.getSubscriptionConnectionMinimumIdleSize()).ifPresent(clusterConfig::setSubscriptionConnectionMinimumIdleSize);
            Optional.ofNullable(options.getSubscriptionConnectionPoolSize()).ifPresent(clusterConfig::setSubscriptionConnectionPoolSize);
            // The load balancer name is upper-cased into a LoadBalancerPolicy and combined with
            // the weights option by toLoadBalancer. The sentinel and master-slave branches repeat
            // the same conversion.
            Optional.ofNullable(options.getLoadBalancer()).map(String::toUpperCase).map(LoadBalancerPolicy::valueOf).map(s -> LoadBalancerPolicy.toLoadBalancer(s, options.getWeights())).ifPresent(clusterConfig::setLoadBalancer);
            Optional.ofNullable(options.getReadMode()).map(String::toUpperCase).map(ReadMode::valueOf).ifPresent(clusterConfig::setReadMode);
            Optional.ofNullable(options.getFailedSlaveReconnectionInterval()).ifPresent(clusterConfig::setFailedSlaveReconnectionInterval);
            // In this branch, the failed slave check interval builds a FailedConnectionDetector
            // that is set as the node detector. The sentinel and master-slave branches instead
            // pass the interval to setFailedSlaveCheckInterval.
            Optional.ofNullable(options.getFailedSlaveCheckInterval()).map(FailedConnectionDetector::new).ifPresent(clusterConfig::setFailedSlaveNodeDetector);
            Optional.ofNullable(options.getSlaveConnectionPoolSize()).ifPresent(clusterConfig::setSlaveConnectionPoolSize);
            Optional.ofNullable(options.getSlaveConnectionMinimumIdleSize()).ifPresent(clusterConfig::setSlaveConnectionMinimumIdleSize);
            Optional.ofNullable(options.getMasterConnectionMinimumIdleSize()).ifPresent(clusterConfig::setMasterConnectionMinimumIdleSize);
            Optional.ofNullable(options.getMasterConnectionPoolSize()).ifPresent(clusterConfig::setMasterConnectionPoolSize);
            Optional.ofNullable(options.getSslEnableEndpointIdentification()).ifPresent(clusterConfig::setSslEnableEndpointIdentification);
            // SSL protocols arrive as a collection and are copied into a String array for the
            // setter.
            Optional.ofNullable(options.getSslProtocols()).map(p -> p.toArray(new String[]{})).ifPresent(clusterConfig::setSslProtocols);
            Optional.ofNullable(options.getSslProvider()).map(String::toUpperCase).map(SslProvider::valueOf).ifPresent(clusterConfig::setSslProvider);
            Optional.ofNullable(options.getSslTruststore()).ifPresent(clusterConfig::setSslTruststore);
            Optional.ofNullable(options.getSslTruststorePassword()).ifPresent(clusterConfig::setSslTruststorePassword);
            Optional.ofNullable(options.getSslKeystore()).ifPresent(clusterConfig::setSslKeystore);
            Optional.ofNullable(options.getSslKeystorePassword()).ifPresent(clusterConfig::setSslKeystorePassword);
        } else if (options.getSentinel() != null) {

            // sentinel config.
            ConnectionOption.Sentinel sentinelOptions = options.getSentinel();
            // Sentinel mode reads the master name, sentinel addresses, sentinel password, scan
            // interval and discovery flags from its own section. Unlike the cluster branch, it
            // also applies the database index.
            final SentinelServersConfig sentinelConfig = config.useSentinelServers();
            Optional.ofNullable(sentinelOptions.getMasterName()).ifPresent(sentinelConfig::setMasterName);
            Optional.ofNullable(sentinelOptions.getSentinelAddress()).ifPresent(sentinelConfig::setSentinelAddresses);
            Optional.ofNullable(sentinelOptions.getSentinelPassword()).ifPresent(sentinelConfig::setSentinelPassword);
            Optional.ofNullable(sentinelOptions.getScanInterval()).ifPresent(sentinelConfig::setScanInterval);
            Optional.ofNullable(sentinelOptions.getCheckSentinelsList()).ifPresent(sentinelConfig::setCheckSentinelsList);
            Optional.ofNullable(sentinelOptions.getCheckSlaveStatusWithSyncing()).ifPresent(sentinelConfig::setCheckSlaveStatusWithSyncing);
            Optional.ofNullable(sentinelOptions.getSentinelsDiscovery()).ifPresent(sentinelConfig::setSentinelsDiscovery);
            Optional.ofNullable(options.getClientName()).ifPresent(sentinelConfig::setClientName);
            Optional.ofNullable(options.getUsername()).ifPresent(sentinelConfig::setUsername);
            Optional.ofNullable(options.getPassword()).ifPresent(sentinelConfig::setPassword);
            Optional.ofNullable(options.getDatabase()).ifPresent(sentinelConfig::setDatabase);
            Optional.ofNullable(options.getPingConnectionInterval()).ifPresent(sentinelConfig::setPingConnectionInterval);
            Optional.ofNullable(options.getKeepAlive()).ifPresent(sentinelConfig::setKeepAlive);
            Optional.ofNullable(options.getTcpNoDelay()).ifPresent(sentinelConfig::setTcpNoDelay);
            Optional.ofNullable(options.getIdleConnectionTimeout()).ifPresent(sentinelConfig::setIdleConnectionTimeout);
            Optional.ofNullable(options.getConnectTimeout()).ifPresent(sentinelConfig::setConnectTimeout);
            Optional.ofNullable(options.getTimeout()).ifPresent(sentinelConfig::setTimeout);
            Optional.ofNullable(options.getRetryAttempts()).ifPresent(sentinelConfig::setRetryAttempts);
            Optional.ofNullable(options.getRetryInterval()).ifPresent(sentinelConfig::setRetryInterval);
            Optional.ofNullable(options.getDnsMonitoringInterval()).ifPresent(sentinelConfig::setDnsMonitoringInterval);
            Optional.ofNullable(options.getSubscriptionMode()).map(String::toUpperCase).map(SubscriptionMode::valueOf).ifPresent(sentinelConfig::setSubscriptionMode);
            Optional.ofNullable(options.getSubscriptionsPerConnection()).ifPresent(sentinelConfig::setSubscriptionsPerConnection);
            Optional.ofNullable(options.getSubscriptionConnectionMinimumIdleSize()).ifPresent(sentinelConfig::setSubscriptionConnectionMinimumIdleSize);
            Optional.ofNullable(options.getSubscriptionConnectionPoolSize()).ifPresent(sentinelConfig::setSubscriptionConnectionPoolSize);
            Optional.ofNullable(options.getLoadBalancer()).map(String::toUpperCase).map(LoadBalancerPolicy::valueOf).map(s -> LoadBalancerPolicy.toLoadBalancer(s, options.getWeights())).ifPresent(sentinelConfig::setLoadBalancer);
            Optional.ofNullable(options.getReadMode()).map(String::toUpperCase).map(ReadMode::valueOf).ifPresent(sentinelConfig::setReadMode);
            Optional.ofNullable(options.getFailedSlaveReconnectionInterval()).ifPresent(sentinelConfig::setFailedSlaveReconnectionInterval);
            Optional.ofNullable(options.getFailedSlaveCheckInterval()).ifPresent(sentinelConfig::setFailedSlaveCheckInterval);
            Optional.ofNullable(options.getSlaveConnectionPoolSize()).ifPresent(sentinelConfig::setSlaveConnectionPoolSize);
            Optional.ofNullable(options.getSlaveConnectionMinimumIdleSize()).ifPresent(sentinelConfig::setSlaveConnectionMinimumIdleSize);
            Optional.ofNullable(options.getMasterConnectionMinimumIdleSize()).ifPresent(sentinelConfig::setMasterConnectionMinimumIdleSize);
            Optional.ofNullable(options.getMasterConnectionPoolSize()).ifPresent(sentinelConfig::setMasterConnectionPoolSize);
            Optional.ofNullable(options.getSslEnableEndpointIdentification()).ifPresent(sentinelConfig::setSslEnableEndpointIdentification);
            Optional.ofNullable(options.getSslProtocols()).map(p -> p.toArray(new String[]{})).ifPresent(sentinelConfig::setSslProtocols);
            Optional.ofNullable(options.getSslProvider()).map(String::toUpperCase).map(SslProvider::valueOf).ifPresent(sentinelConfig::setSslProvider);
            Optional.ofNullable(options.getSslTruststore()).ifPresent(sentinelConfig::setSslTruststore);
            Optional.ofNullable(options.getSslTruststorePassword()).ifPresent(sentinelConfig::setSslTruststorePassword);
            Optional.ofNullable(options.getSslKeystore()).ifPresent(sentinelConfig::setSslKeystore);
            Optional.ofNullable(options.getSslKeystorePassword()).ifPresent(sentinelConfig::setSslKeystorePassword);
        } else if (options.getMasterSlave() != null) {
            // master slave config
            ConnectionOption.MasterSlave masterSlaveOptions = options.getMasterSlave();
            // Master-slave mode takes one master address and the slave addresses from its own
            // section. The outer options it applies match the sentinel branch one for one.
            final MasterSlaveServersConfig masterSlaveConfig = config.useMasterSlaveServers();
            Optional.ofNullable(masterSlaveOptions.getMasterAddress()).ifPresent(masterSlaveConfig::setMasterAddress);
            Optional.ofNullable(masterSlaveOptions.getSlaveAddress()).ifPresent(masterSlaveConfig::setSlaveAddresses);
            Optional.ofNullable(options.getClientName()).ifPresent(masterSlaveConfig::setClientName);
            Optional.ofNullable(options.getUsername()).ifPresent(masterSlaveConfig::setUsername);
            Optional.ofNullable(options.getPassword()).ifPresent(masterSlaveConfig::setPassword);
            Optional.ofNullable(options.getDatabase()).ifPresent(masterSlaveConfig::setDatabase);
            Optional.ofNullable(options.getPingConnectionInterval()).ifPresent(masterSlaveConfig::setPingConnectionInterval);
            Optional.ofNullable(options.getKeepAlive()).ifPresent(masterSlaveConfig::setKeepAlive);
            Optional.ofNullable(options.getTcpNoDelay()).ifPresent(masterSlaveConfig::setTcpNoDelay);
            Optional.ofNullable(options.getIdleConnectionTimeout()).ifPresent(masterSlaveConfig::setIdleConnectionTimeout);
            Optional.ofNullable(options.getConnectTimeout()).ifPresent(masterSlaveConfig::setConnectTimeout);
            Optional.ofNullable(options.getTimeout()).ifPresent(masterSlaveConfig::setTimeout);
            Optional.ofNullable(options.getRetryAttempts()).ifPresent(masterSlaveConfig::setRetryAttempts);
            Optional.ofNullable(options.getRetryInterval()).ifPresent(masterSlaveConfig::setRetryInterval);
            Optional.ofNullable(options.getDnsMonitoringInterval()).ifPresent(masterSlaveConfig::setDnsMonitoringInterval);
            Optional.ofNullable(options.getSubscriptionMode()).map(String::toUpperCase).map(SubscriptionMode::valueOf).ifPresent(masterSlaveConfig::setSubscriptionMode);
            Optional.ofNullable(options.getSubscriptionsPerConnection()).ifPresent(masterSlaveConfig::setSubscriptionsPerConnection);
            Optional.ofNullable(options.getSubscriptionConnectionMinimumIdleSize()).ifPresent(masterSlaveConfig::setSubscriptionConnectionMinimumIdleSize);
            Optional.ofNullable(options.getSubscriptionConnectionPoolSize()).ifPresent(masterSlaveConfig::setSubscriptionConnectionPoolSize);
            Optional.ofNullable(options.getLoadBalancer()).map(String::toUpperCase).map(LoadBalancerPolicy::valueOf).map(s -> LoadBalancerPolicy.toLoadBalancer(s, options.getWeights())).ifPresent(masterSlaveConfig::setLoadBalancer);
            Optional.ofNullable(options.getReadMode()).map(String::toUpperCase).map(ReadMode::valueOf).ifPresent(masterSlaveConfig::setReadMode);
            Optional.ofNullable(options.getFailedSlaveReconnectionInterval()).ifPresent(masterSlaveConfig::setFailedSlaveReconnectionInterval);
            Optional.ofNullable(options.getFailedSlaveCheckInterval()).ifPresent(masterSlaveConfig::setFailedSlaveCheckInterval);
            Optional.ofNullable(options.getSlaveConnectionPoolSize()).ifPresent(masterSlaveConfig::setSlaveConnectionPoolSize);
            Optional.ofNullable(options.getSlaveConnectionMinimumIdleSize()).ifPresent(masterSlaveConfig::setSlaveConnectionMinimumIdleSize);
            Optional.ofNullable(options.getMasterConnectionMinimumIdleSize()).ifPresent(masterSlaveConfig::setMasterConnectionMinimumIdleSize);
            Optional.ofNullable(options.getMasterConnectionPoolSize()).ifPresent(masterSlaveConfig::setMasterConnectionPoolSize);
            Optional.ofNullable(options.getSslEnableEndpointIdentification()).ifPresent(masterSlaveConfig::setSslEnableEndpointIdentification);
            Optional.ofNullable(options.getSslProtocols()).map(p -> p.toArray(new String[]{})).ifPresent(masterSlaveConfig::setSslProtocols);
            Optional.ofNullable(options.getSslProvider()).map(String::toUpperCase).map(SslProvider::valueOf).ifPresent(masterSlaveConfig::setSslProvider);
            Optional.ofNullable(options.getSslTruststore()).ifPresent(masterSlaveConfig::setSslTruststore);
            Optional.ofNullable(options.getSslTruststorePassword()).ifPresent(masterSlaveConfig::setSslTruststorePassword);
            Optional.ofNullable(options.getSslKeystore()).ifPresent(masterSlaveConfig::setSslKeystore);
            Optional.ofNullable(options.getSslKeystorePassword()).ifPresent(masterSlaveConfig::setSslKeystorePassword);

        } else if (options.getAddress() != null) {

            // single server config.
            final SingleServerConfig singleConfig = config.useSingleServer();
            // This branch is taken only when no other section is set, and the address check above
            // already guarantees this value is non-null.
            Optional.ofNullable(options.getAddress()).ifPresent(singleConfig::setAddress);
            // Single-server mode uses connectionPoolSize and connectionMinimumIdleSize instead of
            // master and slave pool sizes. It applies no load balancer, read mode, subscription
            // mode or failed-slave settings.
            Optional.ofNullable(options.getConnectionPoolSize()).ifPresent(singleConfig::setConnectionPoolSize);
            Optional.ofNullable(options.getConnectionMinimumIdleSize()).ifPresent(singleConfig::setConnectionMinimumIdleSize);
            Optional.ofNullable(options.getClientName()).ifPresent(singleConfig::setClientName);
            Optional.ofNullable(options.getUsername()).ifPresent(singleConfig::setUsername);
            Optional.ofNullable(options.getPassword()).ifPresent(singleConfig::setPassword);
            Optional.ofNullable(options.getDatabase()).ifPresent(singleConfig::setDatabase);
            Optional.ofNullable(options.getPingConnectionInterval()).ifPresent(singleConfig::setPingConnectionInterval);
            Optional.ofNullable(options.getKeepAlive()).ifPresent(singleConfig::setKeepAlive);
            Optional.ofNullable(options.getTcpNoDelay()).ifPresent(singleConfig::setTcpNoDelay);
            Optional.ofNullable(options.getIdleConnectionTimeout()).ifPresent(singleConfig::setIdleConnectionTimeout);
            Optional.ofNullable(options.getConnectTimeout()).ifPresent(singleConfig::setConnectTimeout);
            Optional.ofNullable(options.getTimeout()).ifPresent(singleConfig::setTimeout);
            Optional.ofNullable(options.getRetryAttempts()).ifPresent(singleConfig::setRetryAttempts);
            Optional.ofNullable(options.getRetryInterval()).ifPresent(singleConfig::setRetryInterval);
            Optional.ofNullable(options.getDnsMonitoringInterval()).ifPresent(singleConfig::setDnsMonitoringInterval);
            Optional.ofNullable(options.getSubscriptionsPerConnection()).ifPresent(singleConfig::setSubscriptionsPerConnection);
            Optional.ofNullable(options.getSubscriptionConnectionMinimumIdleSize()).ifPresent(singleConfig::setSubscriptionConnectionMinimumIdleSize);
            Optional.ofNullable(options.getSubscriptionConnectionPoolSize()).ifPresent(singleConfig::setSubscriptionConnectionPoolSize);
            Optional.ofNullable(options.getSslEnableEndpointIdentification()).ifPresent(singleConfig::setSslEnableEndpointIdentification);
            Optional.ofNullable(options.getSslProtocols()).map(p -> p.toArray(new String[]{})).ifPresent(singleConfig::setSslProtocols);
            Optional.ofNullable(options.getSslProvider()).map(String::toUpperCase).map(SslProvider::valueOf).ifPresent(singleConfig::setSslProvider);
            Optional.ofNullable(options.getSslTruststore()).ifPresent(singleConfig::setSslTruststore);
            Optional.ofNullable(options.getSslTruststorePassword()).ifPresent(singleConfig::setSslTruststorePassword);
            Optional.ofNullable(options.getSslKeystore()).ifPresent(singleConfig::setSslKeystore);
            Optional.ofNullable(options.getSslKeystorePassword()).ifPresent(singleConfig::setSslKeystorePassword);
        }
        // The Config leaves this method with at most one server mode set, and load passes it
        // straight to Redisson.create.
        return config;
    }

    // endregion
}
