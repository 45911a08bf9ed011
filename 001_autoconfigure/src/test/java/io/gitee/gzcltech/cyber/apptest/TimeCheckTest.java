package io.gitee.gzcltech.cyber.apptest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.concurrent.atomic.AtomicReference;

import io.gitee.gzcltech.cyber.autoconfigure.time.CyberTimeCheckProperties;
import io.gitee.gzcltech.cyber.autoconfigure.time.DatabaseTimeChecker;
import io.gitee.gzcltech.cyber.autoconfigure.time.DatabaseType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.context.event.ApplicationFailedEvent;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.context.ApplicationListener;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Needs an NTP server on 127.0.0.1:123 (chronyd serving the local clock) and PostgreSQL.
 */
@ExtendWith(OutputCaptureExtension.class)
class TimeCheckTest {

    private static ConfigurableApplicationContext start(String... properties) {
        return new SpringApplicationBuilder(CyberTestApplication.class)
                .web(WebApplicationType.NONE)
                .properties("cyber.time-check.enabled=true",
                        "cyber.time-check.ntp-server=127.0.0.1",
                        "cyber.time-check.timeout-ms=1000",
                        "cyber.time-check.retry-count=1",
                        "cyber.time-check.check-database-time=true",
                        "cyber.time-check.shutdown-on-failure=true")
                .properties(properties)
                .run();
    }

    @Test
    void startupCheckComparesWithNtpAndDatabase(CapturedOutput output) {
        try (ConfigurableApplicationContext context = start()) {
            assertThat(context.isActive()).isTrue();
            assertThat(output).contains("时间检查通过 [SERVER]", "时间检查通过 [POSTGRESQL]");
        }
    }

    @Test
    void outOfToleranceClosesTheContext(CapturedOutput output) {
        AtomicReference<ConfigurableApplicationContext> failed = new AtomicReference<>();
        // a negative tolerance puts every source out of tolerance
        assertThatThrownBy(() -> new SpringApplicationBuilder(CyberTestApplication.class)
                .web(WebApplicationType.NONE)
                .listeners((ApplicationListener<ApplicationFailedEvent>) e -> failed.set(e.getApplicationContext()))
                .properties("cyber.time-check.enabled=true", "cyber.time-check.ntp-server=127.0.0.1",
                        "cyber.time-check.tolerance-seconds=-1", "cyber.time-check.shutdown-on-failure=true")
                .run())
                .hasMessage("时间检查未通过，应用启动终止：时间偏差超出允许范围或检查过程发生异常");
        assertThat(failed.get().isActive()).isFalse();
        assertThat(output).contains("时间检查未通过 [SERVER]");
    }

    @Test
    void mariaDbCountsAsMysql() {
        // MariaDB's driver reports "MariaDB"; the coordinator program runs on it by default
        assertThat(new DatabaseTimeChecker(new CyberTimeCheckProperties()).resolveDatabaseType("MariaDB"))
                .contains(DatabaseType.MYSQL);
    }
}
