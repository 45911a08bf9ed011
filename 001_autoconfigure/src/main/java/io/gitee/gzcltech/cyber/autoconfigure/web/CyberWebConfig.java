/*
 * Runs only in web applications, where it registers DestroyContextFilter for every request path,
 * placed near the front of the servlet filter chain.
 */
package io.gitee.gzcltech.cyber.autoconfigure.web;

import io.gitee.gzcltech.cyber.web.filter.DestroyContextFilter;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;

@AutoConfiguration
@ConditionalOnWebApplication
public class CyberWebConfig {

    @Bean
    public FilterRegistrationBean<DestroyContextFilter> destroyContextFilter() {
        var filterRegister = new FilterRegistrationBean<DestroyContextFilter>();
        filterRegister.setFilter(new DestroyContextFilter());
        filterRegister.addUrlPatterns("/*");
        filterRegister.setName("destroyContextFilter");
        // HIGHEST_PRECEDENCE is Integer.MIN_VALUE, so adding 100 keeps this filter very early
        // while leaving room for filters that must run before it.
        filterRegister.setOrder(Ordered.HIGHEST_PRECEDENCE + 100); // -2147483548
        return filterRegister;
    }

}
