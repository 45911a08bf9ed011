/*
 * Checks the shared datasource component against live MariaDB and PostgreSQL options. Each test
 * names a pool implementation through a system property, builds a new component with
 * DatasourceComponent.create and installs it with DatasourceInstance.set, then reads named data
 * sources from it. The property is read by create, so it has to be set before that call. After all
 * tests the property is cleared and the last installed component is closed.
 */
package io.gitee.gzcltech.mvp.datasource;

import com.alibaba.druid.pool.DruidDataSource;
import com.zaxxer.hikari.HikariDataSource;
import io.gitee.gzcltech.mvp.datasource.core.DatasourceComponent;
import io.gitee.gzcltech.mvp.component.StateEnum;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import javax.sql.DataSource;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class DatasourceInstanceTest {

    /**
     * System property naming the pool implementation; when it is cleared the pool is picked from
     * the classpath, which the second test expects to be Hikari.
     */
    private static final String POOL = "datasource.pool.name";

    @AfterAll
    static void closeAll() {
        System.clearProperty(POOL);
        // Closes whichever component the last test installed, releasing its pools.
        DatasourceInstance.get().close();
    }

    @ParameterizedTest
    @CsvSource({"HikariCP, com.zaxxer.hikari.HikariDataSource",
            "Druid, com.alibaba.druid.pool.DruidDataSource",
            "Tomcat, org.apache.tomcat.jdbc.pool.DataSource"})
    void namedPoolsFromConfigReachMariadbAndPostgres(String pool, Class<?> type) throws Exception {
        System.setProperty(POOL, pool);
        DatasourceComponent previous = DatasourceInstance.get();
        // Installing a new component terminates the one it replaces, which the next line checks
        // through the previous component's state.
        DatasourceComponent component = DatasourceInstance.set(DatasourceComponent.create());
        assertEquals(StateEnum.TERMINATED, previous.getState());

        DataSource mariadb = component.getDataSource("mariadb");
        assertInstanceOf(type, mariadb);
        assertEquals("MariaDB", productOf(mariadb));
        assertEquals("PostgreSQL", productOf(component.getDataSource("postgres")));
        // Pool settings are checked only for the matching pool type; the expected 3 has to reach
        // HikariConfig as a pool setting, which the Hikari factory does for every extra property
        // whose key is not a driver connection key.
        if (mariadb instanceof HikariDataSource hikari) {
            assertEquals(3, hikari.getMaximumPoolSize());
        }
        if (mariadb instanceof DruidDataSource druid) {
            // no validation query configured: connection tests are off
            assertEquals(false, druid.isTestWhileIdle());
        }

        // Once closed, the name behaves like an unconfigured one, so getDataSource throws for both
        // "mariadb" and "nosuch".
        component.closeDataSource("mariadb");
        assertThrows(RuntimeException.class, () -> component.getDataSource("mariadb"));
        assertThrows(RuntimeException.class, () -> component.getDataSource("nosuch"));
    }

    @Test
    void classpathChoosesHikariAndSettingTheSameComponentKeepsIt() {
        System.clearProperty(POOL);
        DatasourceComponent component = DatasourceInstance.set(DatasourceComponent.create());
        assertInstanceOf(HikariDataSource.class, component.getDataSource("postgres"));
        // Setting the component that is already installed returns that same instance and leaves it
        // RUNNING instead of terminating it.
        assertSame(component, DatasourceInstance.set(component));
        assertEquals(StateEnum.RUNNING, component.getState());

        // An unsupported pool name makes create throw UnsupportedOperationException, so nothing
        // new is installed.
        System.setProperty(POOL, "c3p0");
        assertThrows(UnsupportedOperationException.class, DatasourceComponent::create);
    }

    /**
     * Runs SELECT 1 to prove the pool hands out working connections, then returns the product name
     * from the driver metadata; try-with-resources gives the connection back to the pool.
     */
    private static String productOf(DataSource dataSource) throws Exception {
        try (Connection connection = dataSource.getConnection();
             Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery("SELECT 1")) {
            rs.next();
            assertEquals(1, rs.getInt(1));
            return connection.getMetaData().getDatabaseProductName();
        }
    }
}
