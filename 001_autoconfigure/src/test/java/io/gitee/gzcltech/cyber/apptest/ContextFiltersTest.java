package io.gitee.gzcltech.cyber.apptest;

import static org.assertj.core.api.Assertions.assertThat;

import io.gitee.gzcltech.cyber.model.context.ContextFactory;

import jakarta.servlet.Filter;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;

@SpringBootTest(classes = {CyberTestApplication.class, ContextFiltersTest.AfterRequest.class},
        webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ContextFiltersTest {

    /** What the context holds once the cyber filters have returned, recorded outside them. */
    static final List<String> LEFT_AFTER_REQUEST = new ArrayList<>();

    @TestConfiguration
    static class AfterRequest {
        @Bean
        FilterRegistrationBean<Filter> outermostFilter() {
            FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>((request, response, chain) -> {
                chain.doFilter(request, response);
                LEFT_AFTER_REQUEST.add(ContextFactory.getContext().getTraceId());
                LEFT_AFTER_REQUEST.add(String.valueOf(ContextFactory.getContext().getUser()));
            });
            registration.setOrder(Ordered.HIGHEST_PRECEDENCE);
            return registration;
        }
    }

    @LocalServerPort
    int port;

    @Test
    void traceAndUserAreInTheContextDuringTheRequestOnly() throws Exception {
        HttpResponse<String> response = HttpClient.newHttpClient().send(
                HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/whoami"))
                        .header("CY-TRACE-ID", "trace-1").header("CY-USER-ID", "u-7").build(),
                HttpResponse.BodyHandlers.ofString());
        assertThat(response.statusCode()).isEqualTo(200);
        assertThat(response.body()).contains("\"traceId\":\"trace-1\"", "\"userId\":\"u-7\"");
        assertThat(LEFT_AFTER_REQUEST).containsExactly(null, "null");
    }
}
