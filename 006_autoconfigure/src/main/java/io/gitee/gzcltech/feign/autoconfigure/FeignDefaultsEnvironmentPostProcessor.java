/*
 * Registers, while the environment is being prepared, one fixed map property source that turns off
 * OpenFeign request and response compression unless another property source sets those keys.
 */
package io.gitee.gzcltech.feign.autoconfigure;

import java.util.Map;

import org.springframework.boot.EnvironmentPostProcessor;
import org.springframework.boot.SpringApplication;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

/**
 * 注册一组本模块的兜底配置。该属性源通过
 * {@link org.springframework.core.env.MutablePropertySources#addLast(org.springframework.core.env.PropertySource)}
 * 追加到末尾，优先级最低，用户在 {@code application.yml} 中显式声明的值依然生效。
 *
 * <p>兜底项：
 * <ul>
 *     <li>{@code spring.cloud.openfeign.compression.request.enabled=false}：关闭请求压缩。</li>
 *     <li>{@code spring.cloud.openfeign.compression.response.enabled=false}：关闭响应压缩。</li>
 * </ul>
 */
public class FeignDefaultsEnvironmentPostProcessor implements EnvironmentPostProcessor {

    /**
     * Property sources are looked up by name, so this constant is how other code can find, replace
     * or remove these defaults.
     */
    public static final String PROPERTY_SOURCE_NAME = "gzcltechFeignDefaults";

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        // addLast first removes any source already registered under this name, so running the
        // processor again replaces the defaults rather than stacking a second copy.
        environment.getPropertySources().addLast(
                new MapPropertySource(
                        PROPERTY_SOURCE_NAME,
                        Map.of(
                                "spring.cloud.openfeign.compression.request.enabled", "false",
                                "spring.cloud.openfeign.compression.response.enabled", "false"
                        )
                )
        );
    }
}
