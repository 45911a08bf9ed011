/*
 * Starts a real Spring Boot application without a web server. Its Feign client, HelloClient,
 * points at a JDK HttpServer on a loopback port picked by the OS. The test checks that calls go
 * through the shared OkHttpClient: the customizer bean's interceptor runs, the bound 300 ms read
 * timeout reaches the client, and FULL logging prints the request line and response body. It also
 * checks that a slow endpoint is retried until Feign gives up, and that both compression
 * properties come out false. OutputCaptureExtension supplies the captured log text that the
 * assertions search.
 */
package io.gitee.gzcltech.feign.apptest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import feign.RetryableException;

import io.gitee.gzcltech.feign.okhttp.FeignOkHttpClientCustomizer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.core.env.Environment;

/**
 * An application with 006 on its class path calls a JDK HTTP server on an ephemeral port.
 */
@ExtendWith(OutputCaptureExtension.class)
class FeignOkHttpTest {

    @SpringBootApplication
    @EnableFeignClients(clients = HelloClient.class)
    static class App {
        /**
         * Static so the test method can read it. It is never reset, so the later check for 1
         * depends on hello being the first request through the client.
         */
        static final AtomicInteger INTERCEPTED = new AtomicInteger();

        @Bean
        FeignOkHttpClientCustomizer countingCustomizer() {
            // Registered as a FeignOkHttpClientCustomizer bean, so the interceptor is added to the
            // shared builder after the configured timeouts and sees every request.
            return builder -> builder.addInterceptor(chain -> {
                INTERCEPTED.incrementAndGet();
                return chain.proceed(chain.request());
            });
        }
    }

    @Test
    void feignClientCallsThroughTheSharedOkHttpClient(CapturedOutput output) throws Exception {
        AtomicInteger slowCalls = new AtomicInteger();
        // Port 0 lets the OS choose a free port, which is read back from getAddress when building
        // hello.url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a sleeping /slow handler does not
        // hold up the retries that follow.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/hello", exchange -> reply(exchange, "hi-there"));
        server.createContext("/slow", exchange -> {
            slowCalls.incrementAndGet();
            try {
                // One second is far above the 300 ms read timeout, so every /slow attempt times
                // out on the client before the reply is written.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            reply(exchange, "late");
        });
        server.start();
        try (ConfigurableApplicationContext context = new SpringApplicationBuilder(App.class)
                .web(WebApplicationType.NONE)
                .properties("hello.url=http://127.0.0.1:" + server.getAddress().getPort(),
                        "gzcltech.feign.okhttp.read-timeout=300ms",
                        "gzcltech.feign.logger-level=FULL",
                        "logging.level.io.gitee.gzcltech.feign.apptest=DEBUG")
                .run()) {
            HelloClient client = context.getBean(HelloClient.class);

            assertThat(client.hello()).isEqualTo("hi-there");
            // Exactly one interception: the single hello call is the only request made through the
            // client so far.
            assertThat(App.INTERCEPTED.get()).isEqualTo(1);
            // The bound Duration of 300 ms must arrive as the client's read timeout in
            // milliseconds.
            assertThat(context.getBean(OkHttpClient.class).readTimeoutMillis()).isEqualTo(300);
            // FULL logs the response body
            assertThat(output).contains("---> GET http://127.0.0.1:", "[HelloClient#hello] hi-there");

            // read timeout 300 ms, then Retryer.Default(100, 1000, 4): four attempts in all
            assertThatThrownBy(client::slow).isInstanceOf(RetryableException.class);
            // Counted on the server side: one first attempt plus three retries, each cut off after
            // 300 ms.
            assertThat(slowCalls.get()).isEqualTo(4);

            Environment env = context.getEnvironment();
            assertThat(env.getProperty("spring.cloud.openfeign.compression.request.enabled")).isEqualTo("false");
            assertThat(env.getProperty("spring.cloud.openfeign.compression.response.enabled")).isEqualTo("false");
        } finally {
            // Zero delay, so the test does not wait for /slow handlers that are still sleeping.
            server.stop(0);
        }
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain");
        // The declared length must equal the number of bytes written to the body below.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        } catch (IOException ignored) {
            // the client gave up on a slow reply
        }
    }
}
