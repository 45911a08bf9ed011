/*
 * Runs the coordinator program with the cyber starters to check two things: the start-up clock
 * check, which passes with the shipped settings and aborts start-up when forced to fail, and the
 * per-request context, filled from request headers and cleared afterwards. OutputCaptureExtension
 * collects the log, so check results are asserted from its lines. The program helper adds extra
 * configuration sources, which is how the probe filters join only the second test.
 */
package io.gitee.gzcltech.ttm.server.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import io.gitee.gzcltech.cyber.model.context.ContextFactory;
import io.gitee.gzcltech.cyber.model.context.IContext;

import jakarta.servlet.Filter;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.Ordered;

/**
 * The cyber starters in the coordinator program with its shipped settings (MariaDB, NTP on localhost:
 * chronyd): the start-up clock check, and AuthFilter/DestroyContextFilter around a request.
 */
@ExtendWith(OutputCaptureExtension.class)
class TtmServerCyberTest {

    /**
     * Extra sources are added next to the application class rather than scanned, so ContextProbe
     * is active only where it is passed.
     */
    private static SpringApplicationBuilder program(Class<?>... extraSources) {
        return new SpringApplicationBuilder(TtmServerApplication.class).sources(extraSources);
    }

    /**
     * Port 0 and a disabled JobRunr server, as in the other program tests.
     */
    private static final String[] ARGS = {"--server.port=0", "--jobrunr.background-job-server.enabled=false"};

    @Test
    void startupClockCheckComparesWithNtpAndDatabase(CapturedOutput output) {
        // The first run must pass the check for the SERVER source and the database source; its
        // context closes before the failing run starts.
        try (ConfigurableApplicationContext ctx = program().run(ARGS)) {
            assertThat(ctx.isActive()).isTrue();
            // the shipped default database is MariaDB, checked as MYSQL
            assertThat(output).contains("时间检查通过 [SERVER]", "时间检查通过 [MYSQL]");
        }

        // run throws and never returns the context, so the failure listener captures it for the
        // inactive check below.
        AtomicReference<ConfigurableApplicationContext> failed = new AtomicReference<>();
        // a negative tolerance puts every source out of tolerance
        assertThatThrownBy(() -> program()
                .listeners((ApplicationListener<ApplicationFailedEvent>) e -> failed.set(e.getApplicationContext()))
                .run(ARGS[0], ARGS[1], "--cyber.time-check.tolerance-seconds=-1",
                        "--cyber.time-check.shutdown-on-failure=true"))
                .hasMessage("时间检查未通过，应用启动终止：时间偏差超出允许范围或检查过程发生异常");
        // After the abort the context must be inactive, and the log must name SERVER as a failing
        // source.
        assertThat(failed.get().isActive()).isFalse();
        assertThat(output).contains("时间检查未通过 [SERVER]");
    }

    @Test
    void requestCarriesTraceAndUserOnlyWhileItRuns() throws Exception {
        // The request carries trace and user headers, which the cyber filters are expected to
        // place in the context.
        try (ConfigurableApplicationContext ctx = program(ContextProbe.class).run(ARGS)) {
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(
                            "http://127.0.0.1:" + ctx.getEnvironment().getProperty("local.server.port") + "/cyber-probe"))
                            .header("CY-TRACE-ID", "trace-1").header("CY-USER-ID", "u-7").build(),
                    HttpResponse.BodyHandlers.ofString());
            // The body written by the innermost probe shows the trace id and user id as seen
            // during the request.
            assertThat(response.body()).isEqualTo("trace-1 u-7");
            // The outermost probe records after the whole chain returns, so two nulls mean the
            // context was cleared before control came back to it.
            assertThat(ContextProbe.AFTER_REQUEST).containsExactly(null, null);
        }
    }

    /** Test-only filters on /cyber-probe, registered as a source (not scanned): outermost and innermost. */
    static class ContextProbe {

        /**
         * Static list shared by the probe and the test; entries come in pairs, trace id first,
         * then user.
         */
        static final List<Object> AFTER_REQUEST = new ArrayList<>();

        @Bean
        FilterRegistrationBean<Filter> afterRequestProbe() {
            // HIGHEST_PRECEDENCE puts this filter outside the cyber filters, so its reads after
            // doFilter see what they leave behind.
            return probe(Ordered.HIGHEST_PRECEDENCE, (request, response, chain) -> {
                chain.doFilter(request, response);
                AFTER_REQUEST.add(ContextFactory.getContext().getTraceId());
                AFTER_REQUEST.add(ContextFactory.getContext().getUser());
            });
        }

        @Bean
        FilterRegistrationBean<Filter> duringRequestProbe() {
            // LOWEST_PRECEDENCE puts this probe innermost; it writes the body itself and never
            // calls the chain, so /cyber-probe needs no servlet.
            return probe(Ordered.LOWEST_PRECEDENCE, (request, response, chain) -> {
                IContext context = ContextFactory.getContext();
                response.getWriter().write(context.getTraceId() + " " + context.getUser().getUserId());
            });
        }

        /**
         * Limits each probe to /cyber-probe so other requests pass untouched.
         */
        private static FilterRegistrationBean<Filter> probe(int order, Filter filter) {
            FilterRegistrationBean<Filter> registration = new FilterRegistrationBean<>(filter);
            registration.addUrlPatterns("/cyber-probe");
            registration.setOrder(order);
            return registration;
        }
    }
}
