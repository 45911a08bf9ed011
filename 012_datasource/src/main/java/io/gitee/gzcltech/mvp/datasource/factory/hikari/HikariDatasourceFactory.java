/*
 * Builds a HikariCP pool for one configured option. Driver keys (KEY_CONN_PROPS) go to the driver
 * as data source properties; the other extra properties are HikariConfig settings by name (for
 * example maximumPoolSize, connectionTimeout).
 */
package io.gitee.gzcltech.mvp.datasource.factory.hikari;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import io.gitee.gzcltech.mvp.datasource.factory.AbstractDatasourceFactory;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

public class HikariDatasourceFactory extends AbstractDatasourceFactory {

    public HikariDatasourceFactory() {
        super("HikariCP", HikariDataSource.class);
    }

    @Override
    protected DataSource createDatasource(String driver, String jdbcUrl, String user, String pass, Map<String, String> properties_) {
        final Properties hikariProps = new Properties();
        final Properties dbProps = new Properties();
        if (properties_ != null && !properties_.isEmpty()) {
            // connection keys go to the driver, the rest are hikari pool settings
            for (Map.Entry<String, String> entry : properties_.entrySet()) {
                if (Arrays.asList(KEY_CONN_PROPS).contains(entry.getKey())) {
                    dbProps.put(entry.getKey(), entry.getValue());
                } else {
                    hikariProps.put(entry.getKey(), entry.getValue());
                }
            }
        }

        HikariConfig config = new HikariConfig(hikariProps);
        if (driver != null) {
            config.setDriverClassName(driver);
        }
        config.setJdbcUrl(jdbcUrl);
        config.setUsername(user);
        config.setPassword(pass);
        config.setDataSourceProperties(dbProps);
        return new HikariDataSource(config);
    }

}
