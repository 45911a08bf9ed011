/*
 * Picks the pool library whose factory serves the DataSources. A system property can name one.
 * Otherwise the first library that loads wins, tried in the order Hikari, Druid, Tomcat.
 */
package io.gitee.gzcltech.mvp.datasource.factory;

import io.gitee.gzcltech.mvp.datasource.factory.druid.DruidDatasourceFactory;
import io.gitee.gzcltech.mvp.datasource.factory.hikari.HikariDatasourceFactory;
import io.gitee.gzcltech.mvp.datasource.factory.tomcat.TomcatDatasourceFactory;

import javax.sql.DataSource;

public interface DataSourceFactory {

    /**
     * Keys that the Druid and Tomcat factories pass to the JDBC driver as connection properties
     * instead of treating them as pool settings.
     */
    public static final String[] KEY_CONN_PROPS = {"remarks", "useInformationSchema"};

    String poolName();

    Class<? extends DataSource> datasourceClass();

    void init();

    DataSource getDataSource(String name);

    void close(String name);

    void destroy();

    static DataSourceFactory create() {
        // 优先使用用户指定的
        String poolName = System.getProperty("datasource.pool.name");
        if (poolName == null) {
            // If a library's classes are absent or incompatible, building its factory throws these
            // errors, and the search moves on to the next library.
            try {
                return new HikariDatasourceFactory();
            } catch (NoClassDefFoundError | NoSuchMethodError ignored) {
                try {
                    return new DruidDatasourceFactory();
                } catch (NoClassDefFoundError | NoSuchMethodError ignored2) {
                    try {
                        return new TomcatDatasourceFactory();
                    } catch (NoClassDefFoundError | NoSuchMethodError ignored3) {
                        // noop
                    }

                }
            }
        } else {
            // Names compare ignoring case. An explicitly named library that is missing is not
            // caught here, so its error reaches the caller.
            if ("HikariCP".equalsIgnoreCase(poolName)) {
                return new HikariDatasourceFactory();
            } else if ("Druid".equalsIgnoreCase(poolName)) {
                return new DruidDatasourceFactory();
            } else if ("Tomcat".equalsIgnoreCase(poolName)) {
                return new TomcatDatasourceFactory();
            }
        }
        // Reached when no library loads, or when the property names none of the three.
        throw new UnsupportedOperationException("Cannot find datasource pool,support[Hikari,Druid,Tomcat]");
    }

}
