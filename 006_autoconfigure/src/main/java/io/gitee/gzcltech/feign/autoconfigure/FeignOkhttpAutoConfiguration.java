/*
 * Builds Feign's HTTP stack on one shared OkHttp client when OkHttp and Feign's OkHttp adapter are
 * both on the classpath and gzcltech.feign.enabled is true or unset. The OkHttp client comes from
 * FeignProperties plus ordered customizer beans and is closed by the container on shutdown. The
 * Feign Client adapts that client and, when Spring Cloud LoadBalancer is present and its beans
 * exist, wraps it in a blocking load-balancer client. Timeouts, retry policy and log level come
 * from the properties or fixed values, and every bean here backs off when the application defines
 * its own.
 */
package io.gitee.gzcltech.feign.autoconfigure;

import feign.Client;
import feign.Logger;
import feign.Request;
import feign.Retryer;

import io.gitee.gzcltech.feign.config.FeignProperties;
import io.gitee.gzcltech.feign.okhttp.FeignOkHttpClientCustomizer;
import io.gitee.gzcltech.feign.okhttp.FeignOkHttpClients;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.AutoConfigureBefore;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.client.loadbalancer.LoadBalancerClient;
import org.springframework.cloud.loadbalancer.support.LoadBalancerClientFactory;
import org.springframework.cloud.openfeign.loadbalancer.FeignBlockingLoadBalancerClient;
import org.springframework.cloud.openfeign.loadbalancer.LoadBalancerFeignRequestTransformer;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;

/**
 * Runs before the OpenFeign auto-configurations, so the beans defined here exist before their
 * missing-bean conditions are checked.
 */
@AutoConfiguration
@AutoConfigureBefore(name = {
        "org.springframework.cloud.openfeign.FeignAutoConfiguration",
        "org.springframework.cloud.openfeign.loadbalancer.FeignLoadBalancerAutoConfiguration"
})
@ConditionalOnClass({OkHttpClient.class, feign.okhttp.OkHttpClient.class})
@ConditionalOnProperty(prefix = "gzcltech.feign", name = "enabled", havingValue = "true", matchIfMissing = true)
@EnableConfigurationProperties(FeignProperties.class)
public class FeignOkhttpAutoConfiguration {

    // The condition checks OkHttpClient, not this subclass, so any user OkHttpClient bean
    // suppresses this one and is then used by the feignClient methods.
    @Bean(destroyMethod = "close")
    @ConditionalOnMissingBean(OkHttpClient.class)
    public ClosableOkHttpClient okHttpClient(FeignProperties properties, ObjectProvider<FeignOkHttpClientCustomizer> customizers) {
        // ObjectProvider iteration does not follow @Order, so the customizers are copied into a
        // list and sorted by Ordered, @Order or @Priority before the builder applies them.
        List<FeignOkHttpClientCustomizer> sortedCustomizers = new ArrayList<>();
        customizers.forEach(sortedCustomizers::add);
        AnnotationAwareOrderComparator.sort(sortedCustomizers);
        return new ClosableOkHttpClient(FeignOkHttpClients.newBuilder(properties.toOkHttpSettings(), sortedCustomizers));
    }

    /**
     * 显式实现 {@link AutoCloseable}，供 destroyMethod="close" 使用：
     * close() 会关闭 dispatcher 的线程池并清空连接池。
     */
    public static final class ClosableOkHttpClient extends OkHttpClient implements AutoCloseable {
        ClosableOkHttpClient(Builder builder) {
            super(builder);
        }

        @Override
        public void close() {
            // shutdown stops the executor from taking new calls but does not wait for running ones
            // to finish.
            this.dispatcher().executorService().shutdown();
            // Closes the idle pooled connections; connections still in use are not closed by this
            // call.
            this.connectionPool().evictAll();
        }
    }

    // Applies only when LoadBalancer is absent, and the nested configuration applies only when it
    // is present, so at most one of the two feignClient beans is created.
    @Bean
    @ConditionalOnMissingBean(Client.class)
    @ConditionalOnMissingClass("org.springframework.cloud.loadbalancer.support.LoadBalancerClientFactory")
    public Client feignClient(OkHttpClient okHttpClient) {
        return new feign.okhttp.OkHttpClient(okHttpClient);
    }

    // Its signatures use LoadBalancer types, so the by-name class condition keeps the nested class
    // from being processed unless those types can be loaded.
    @Configuration(proxyBeanMethods = false)
    @ConditionalOnClass(name = "org.springframework.cloud.loadbalancer.support.LoadBalancerClientFactory")
    static class LoadBalancerFeignClientConfiguration {

        @Bean
        @ConditionalOnMissingBean(Client.class)
        Client feignClient(OkHttpClient okHttpClient,
                           ObjectProvider<LoadBalancerClient> loadBalancerClients,
                           ObjectProvider<LoadBalancerClientFactory> loadBalancerClientFactories,
                           ObjectProvider<LoadBalancerFeignRequestTransformer> transformers) {
            Client delegate = new feign.okhttp.OkHttpClient(okHttpClient);
            // getIfAvailable returns null when no such bean is defined; if either bean is missing,
            // the plain OkHttp adapter is returned unwrapped.
            LoadBalancerClient loadBalancerClient = loadBalancerClients.getIfAvailable();
            LoadBalancerClientFactory loadBalancerClientFactory = loadBalancerClientFactories.getIfAvailable();
            if (loadBalancerClient == null || loadBalancerClientFactory == null) {
                return delegate;
            }
            // Transformers are passed in their @Order order.
            return new FeignBlockingLoadBalancerClient(delegate, loadBalancerClient, loadBalancerClientFactory,
                    transformers.orderedStream().toList());
        }
    }

    @Bean
    @ConditionalOnMissingBean(Request.Options.class)
    public Request.Options feignRequestOptions(FeignProperties properties) {
        // 最后一个参数为 followRedirects
        Duration connect = properties.getOkhttp().getConnectTimeout();
        Duration read = properties.getOkhttp().getReadTimeout();
        // toMillis truncates, so a 2.5 s timeout becomes 2500 and anything under 1 ms becomes 0.
        return new Request.Options(
                connect.toMillis(),
                java.util.concurrent.TimeUnit.MILLISECONDS,
                read.toMillis(),
                java.util.concurrent.TimeUnit.MILLISECONDS,
                true
        );
    }

    @Bean
    @ConditionalOnMissingBean(Retryer.class)
    public Retryer feignRetryer() {
        // Four attempts in total: the interval starts at 100 ms, grows by half each retry (100,
        // 150, 225 ms) and is capped at 1000 ms.
        return new Retryer.Default(100L, 1000L, 4);
    }

    @Bean
    @ConditionalOnMissingBean(Logger.Level.class)
    public Logger.Level feignLoggerLevel(FeignProperties properties) {
        // Converts by constant name, so the properties enum must use Feign's names, such as FULL;
        // an unknown name throws IllegalArgumentException, and a null level fails, when this bean
        // is created.
        return Logger.Level.valueOf(properties.getLoggerLevel().name());
    }
}
