/*
 * Registers AuthFilter as a servlet filter on every URL pattern through a FilterRegistrationBean
 * that holds its own AuthFilter instance. Order HIGHEST_PRECEDENCE + 120 puts it after filters
 * with smaller order values and before those with larger ones.
 */
package io.gitee.gzcltech.cyber.autoconfigure.auth;

import io.gitee.gzcltech.cyber.web.filter.AuthFilter;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;

/**
 * 统一认证解析自动配置.
 *
 * @see AuthFilter
 */
@AutoConfiguration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
public class CyberAuthConfig {

    @Bean
    public FilterRegistrationBean<AuthFilter> authFilter() {
        FilterRegistrationBean<AuthFilter> registration = new FilterRegistrationBean<>();
        registration.setFilter(new AuthFilter());
        registration.addUrlPatterns("/*");
        registration.setName("authFilter");
        registration.setOrder(Ordered.HIGHEST_PRECEDENCE + 120);
        return registration;
    }
}
