/*
 * Pairs a built DataSource with its driver class name, and closes the pool when the pool supports
 * closing.
 */
package io.gitee.gzcltech.mvp.datasource.factory;

import lombok.SneakyThrows;

import javax.sql.DataSource;

public class DataSourceWrapper {

    private final DataSource ds;
    private final String driver;

    @SneakyThrows
    public void close() {
        // A DataSource that is not AutoCloseable is left open. A checked exception from close is
        // rethrown unchecked through @SneakyThrows.
        if (ds instanceof AutoCloseable) {
            ((AutoCloseable) ds).close();
        }
    }

    public DataSourceWrapper(DataSource ds, String driver) {
        this.ds = ds;
        this.driver = driver;
    }

    public DataSource getDs() {
        return ds;
    }

    public String getDriver() {
        return driver;
    }
}
