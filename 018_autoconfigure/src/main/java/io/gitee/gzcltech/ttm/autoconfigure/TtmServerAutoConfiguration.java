/*
 * Builds the coordinator's core beans when ttm.enabled is true or unset: Gson, the branch registry
 * and invoker, server settings, the store pair chosen by ttm.store.type, and the direct client
 * gateway. At most one of the JDBC or Redis store sets is registered, because their conditions
 * require type sql (also when unset) or redis respectively. Both Redis stores share one connection
 * pool. Every bean backs off when the application defines its own.
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import com.google.gson.Gson;

import io.gitee.gzcltech.ttm.client.dispatch.BranchHandlerInvoker;
import io.gitee.gzcltech.ttm.client.gateway.ClientGateway;
import io.gitee.gzcltech.ttm.client.registry.TtmBranchRegistry;
import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.server.TtmCoordinatorService;
import io.gitee.gzcltech.ttm.server.config.TtmServerSettings;
import io.gitee.gzcltech.ttm.server.gateway.DirectClientGateway;
import io.gitee.gzcltech.ttm.server.integration.ServerIntegrationConfig;
import io.gitee.gzcltech.ttm.storage.BarrierStore;
import io.gitee.gzcltech.ttm.storage.Store;
import io.gitee.gzcltech.ttm.storage.jdbc.JdbcBarrierStore;
import io.gitee.gzcltech.ttm.storage.jdbc.JdbcStore;
import io.gitee.gzcltech.ttm.storage.jdbc.SqlDialect;
import io.gitee.gzcltech.ttm.storage.redis.RedisBarrierStore;
import io.gitee.gzcltech.ttm.storage.redis.RedisConnections;
import io.gitee.gzcltech.ttm.storage.redis.RedisStore;

import java.sql.Connection;

import javax.sql.DataSource;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * TTM 独立协调服务（Saga Coordinator Server）嵌入式自动配置。
 * <p>
 * 主工程声明 {@link EnableTtmServer} 后，本自动配置统一注册：
 * <ul>
 *   <li>{@link Store} + {@link TtmServerSettings}：驱动事务所需的持久化与参数（SQL 或 Redis）；</li>
 *   <li>{@link ServerIntegrationConfig}：服务端集成配置；</li>
 *   <li>{@link ClientGateway}：协调服内部自调客户端时使用的直连网关。</li>
 * </ul>
 */
@AutoConfiguration(
        after = TtmIntegrationAutoConfiguration.class,
        beforeName = "io.gitee.gzcltech.ttm.autoconfigure.TtmClientAutoConfiguration"
)
@ConditionalOnProperty(prefix = "ttm", name = "enabled", havingValue = "true", matchIfMissing = true)
@Import(ServerIntegrationConfig.class)
public class TtmServerAutoConfiguration {

    protected TtmServerAutoConfiguration() {
    }

    /** 全局共享的 Gson 单例。 */
    @Bean
    @ConditionalOnMissingBean
    public Gson ttmGson() {
        return TtmGson.get();
    }

    /**
     * 分支处理器注册表。
     */
    @Bean
    @ConditionalOnMissingBean
    public TtmBranchRegistry ttmBranchRegistry() {
        return new TtmBranchRegistry();
    }

    @Bean
    @ConditionalOnMissingBean
    public BranchHandlerInvoker branchHandlerInvoker(TtmBranchRegistry registry, Gson gson,
            ObjectProvider<BarrierStore> barrierStore) {
        // With no BarrierStore bean, the supplier makes the invoker receive null instead of
        // failing startup.
        return new BranchHandlerInvoker(registry, gson, barrierStore.getIfAvailable(() -> null));
    }

    /** 接收超时、恢复租约、分支线程池、严格选项与传输方式设置（取自 {@code ttm.*}）。 */
    @Bean
    @ConditionalOnMissingBean
    public TtmServerSettings ttmServerSettings(TtmProperties properties) {
        int sagaCore = properties.getBranchCoreSize();
        int sagaMax = properties.getBranchMaxSize();
        // The branch core and max sizes fill both pool pairs of TtmServerSettings, so the two
        // pools are always sized alike. Durations are converted to milliseconds; for example, a 30
        // s lease becomes 30000.
        return new TtmServerSettings(
                properties.getDispatch().getReceiveTimeout().toMillis(),
                properties.getRecovery().getLease().toMillis(),
                sagaCore, sagaMax,
                sagaCore, sagaMax,
                properties.isStrictOptions(),
                properties.resolveTransport()
        );
    }

    /** 持久化角色（默认 JDBC SQL，方言由数据源 JDBC URL 推断）。 */
    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(prefix = "ttm.store", name = "type", havingValue = "sql", matchIfMissing = true)
    public Store jdbcStore(DataSource dataSource, TtmProperties properties) {
        // The dialect needs the JDBC URL, so a connection is opened once at startup to read it
        // from the metadata.
        return new JdbcStore(dataSource, SqlDialect.fromJdbcUrl(extractJdbcUrl(dataSource)),
                properties.getStore().isSkipLocked());
    }

    @Bean
    @ConditionalOnMissingBean
    @ConditionalOnProperty(prefix = "ttm.store", name = "type", havingValue = "sql", matchIfMissing = true)
    public BarrierStore jdbcBarrierStore(DataSource dataSource) {
        return new JdbcBarrierStore(dataSource);
    }

    /** Redis 连接池：持久态 + 同步屏障共用一套连接（仅 {@code ttm.store.type=redis} 时注册）。 */
    @Bean(destroyMethod = "close")
    @ConditionalOnMissingBean
    @ConditionalOnProperty(prefix = "ttm.store", name = "type", havingValue = "redis")
    public RedisConnections ttmRedisConnections(TtmProperties properties) {
        TtmProperties.Store.Pool pool = properties.getStore().getPool();
        RedisConnections.PoolSettings settings = new RedisConnections.PoolSettings(
                pool.getMaxTotal(), pool.getMaxIdle(), pool.getMinIdle(), pool.getMaxWaitMillis());
        // The pool sizes and wait time map one to one from ttm.store.pool into PoolSettings.
        return RedisConnections.create(properties.getStore().getRedisUrl(), settings, true);
    }

    /**
     * The condition is on any Store, not only RedisStore, so a custom Store suppresses this bean
     * even when the type is redis. Its close runs before the shared connections close, because
     * Spring destroys dependents before the beans they depend on.
     */
    @Bean(destroyMethod = "close")
    @ConditionalOnMissingBean(Store.class)
    @ConditionalOnProperty(prefix = "ttm.store", name = "type", havingValue = "redis")
    public RedisStore redisStore(RedisConnections ttmRedisConnections, TtmProperties properties) {
        // The recovery scan-batch setting is handed to this store, so changing it also affects the
        // Redis store, not only recovery.
        return new RedisStore(ttmRedisConnections, "ttm", properties.getRecovery().getScanBatch());
    }

    @Bean(destroyMethod = "close")
    @ConditionalOnMissingBean
    @ConditionalOnProperty(prefix = "ttm.store", name = "type", havingValue = "redis")
    public RedisBarrierStore redisBarrierStore(RedisConnections ttmRedisConnections) {
        return new RedisBarrierStore(ttmRedisConnections);
    }

    /**
     * 直连网关：协调服同侧分支直接交由 {@link TtmCoordinatorService} 处理。仅在无外部自定义
     * {@link ClientGateway} 时注册。
     */
    @Bean
    @ConditionalOnMissingBean(ClientGateway.class)
    @ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "direct", matchIfMissing = true)
    public ClientGateway clientGateway(TtmCoordinatorService coordinator) {
        // Chosen when ttm.transport is direct or unset and no other ClientGateway exists; branch
        // calls are handed straight to TtmCoordinatorService.
        return new DirectClientGateway(coordinator);
    }

    /**
     * Any failure, including an unreachable database, is swallowed, and an empty string goes to
     * SqlDialect.fromJdbcUrl, which alone decides the dialect. Try-with-resources releases the
     * connection right after the metadata read.
     */
    private static String extractJdbcUrl(DataSource dataSource) {
        try (Connection connection = dataSource.getConnection()) {
            return connection.getMetaData().getURL();
        } catch (Exception ex) {
            return "";
        }
    }
}
