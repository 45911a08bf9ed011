/*
 * Enables Spring Integration for TTM when ttm.enabled is true or absent, binds TtmProperties, and
 * supplies the messaging infrastructure. It registers the framework's error channel, task
 * scheduler and header channel registry under their reserved bean names. It also provides a
 * MessagingTemplate whose default receive timeout comes from ttm.dispatch.receive-timeout, and six
 * named direct channels for client and server operations.
 */
package io.gitee.gzcltech.ttm.autoconfigure;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.integration.channel.DefaultHeaderChannelRegistry;
import org.springframework.integration.channel.DirectChannel;
import org.springframework.integration.channel.PublishSubscribeChannel;
import org.springframework.integration.config.EnableIntegration;
import org.springframework.integration.context.IntegrationContextUtils;
import org.springframework.integration.core.MessagingTemplate;
import org.springframework.integration.support.channel.HeaderChannelRegistry;
import org.springframework.messaging.MessageChannel;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;

/**
 * TTM Spring Integration / messaging core。
 */
@AutoConfiguration
@EnableIntegration
@EnableConfigurationProperties(TtmProperties.class)
@ConditionalOnProperty(prefix = "ttm", name = "enabled", havingValue = "true", matchIfMissing = true)
public class TtmIntegrationAutoConfiguration {

    /**
     * Because it uses the reserved error-channel name, Spring Integration uses this bean instead
     * of creating its own; publish-subscribe hands each error message to every subscriber, not
     * just one.
     */
    @Bean(name = IntegrationContextUtils.ERROR_CHANNEL_BEAN_NAME)
    public MessageChannel errorChannel() {
        return new PublishSubscribeChannel();
    }

    /**
     * Pool size 1 means every task Spring Integration schedules through this bean runs on one
     * thread, one at a time, so a slow task delays the rest.
     */
    @Bean(name = IntegrationContextUtils.TASK_SCHEDULER_BEAN_NAME)
    public TaskScheduler taskScheduler() {
        ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
        scheduler.setPoolSize(1);
        scheduler.setThreadNamePrefix("ttm-integration-");
        scheduler.initialize();
        return scheduler;
    }

    /**
     * Takes the framework's reserved registry name; the registry maps channels to string ids so
     * reply and error channels can travel as header values.
     */
    @Bean(name = IntegrationContextUtils.INTEGRATION_HEADER_CHANNEL_REGISTRY_BEAN_NAME)
    public HeaderChannelRegistry integrationHeaderChannelRegistry() {
        return new DefaultHeaderChannelRegistry();
    }

    /**
     * Skipped when the application defines its own MessagingTemplate; e.g. the default 30 s
     * becomes 30000 ms, and a message carrying a receiveTimeout header overrides that for its own
     * call.
     */
    @Bean
    @ConditionalOnMissingBean
    public MessagingTemplate messagingTemplate(TtmProperties properties) {
        MessagingTemplate template = new MessagingTemplate();
        template.setReceiveTimeout(properties.getDispatch().getReceiveTimeout().toMillis());
        template.setReceiveTimeoutHeader("receiveTimeout");
        return template;
    }

    // ---------------------------------------------------------------------
    // Client／Server 内部 Integration 通道
    // ---------------------------------------------------------------------

    @Bean(name = "ttm.client.prepare")
    public MessageChannel clientPrepareChannel() {
        // A DirectChannel runs its subscriber on the sender's thread, so the sender sees handler
        // exceptions, and a send with no subscriber fails.
        return new DirectChannel();
    }

    @Bean(name = "ttm.client.submit")
    public MessageChannel clientSubmitChannel() {
        return new DirectChannel();
    }

    @Bean(name = "ttm.client.abort")
    public MessageChannel clientAbortChannel() {
        return new DirectChannel();
    }

    @Bean(name = "ttm.client.registerBranch")
    public MessageChannel clientRegisterBranchChannel() {
        return new DirectChannel();
    }

    @Bean(name = "ttm.server.dispatch")
    public MessageChannel serverDispatchChannel() {
        return new DirectChannel();
    }

    @Bean(name = "ttm.server.queryPrepared")
    public MessageChannel serverQueryPreparedChannel() {
        return new DirectChannel();
    }

    protected TtmIntegrationAutoConfiguration() {
    }
}
