/*
 * Switches the server-side Kafka transport on. It acts only in the coordinator (a TtmCoordinatorService
 * bean exists), when KafkaTemplate is on the classpath and ttm.transport equals kafka. In that case it binds KafkaAdapterProperties and imports the
 * bean, inbound and outbound configurations. Each imported class repeats the ttm.transport
 * condition, so none of them activates on its own under any other transport.
 */
package io.gitee.gzcltech.ttm.server.adapter.kafka;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Import;
import org.springframework.kafka.core.KafkaTemplate;

/**
 * Kafka 传输适配器（服务端侧）总配置。对应三段式结构：
 * <ol>
 *   <li>{@link ServerKafkaBeansConfiguration}：Producer/Consumer Factory、KafkaTemplate、ReplyingKafkaTemplate、KafkaTopics</li>
 *   <li>{@link ServerKafkaInboundFlows}：客户端→服务端的入站 IntegrationFlow</li>
 *   <li>{@link ServerKafkaOutboundFlows}：服务端→客户端的出站 IntegrationFlow（同步请求-回复）</li>
 * </ol>
 * 激活条件：协调器中（有 TtmCoordinatorService），spring-kafka 在 classpath，且 ttm.transport=kafka。
 */
@AutoConfiguration(afterName = "io.gitee.gzcltech.ttm.autoconfigure.TtmServerAutoConfiguration")
@ConditionalOnBean(type = "io.gitee.gzcltech.ttm.server.TtmCoordinatorService")
@ConditionalOnClass(KafkaTemplate.class)
@ConditionalOnProperty(prefix = "ttm", name = "transport", havingValue = "kafka")
@EnableConfigurationProperties(KafkaAdapterProperties.class)
@Import({ServerKafkaBeansConfiguration.class, ServerKafkaInboundFlows.class,
        ServerKafkaOutboundFlows.class})
public class ServerKafkaAdapterAutoConfiguration {

    // Declares no beans; the class is used only for its annotations.
    protected ServerKafkaAdapterAutoConfiguration() {
    }
}
