/*
 * Builds a Tomcat JDBC pool for one option. Connection fields and pool settings go into one
 * Properties set, which is parsed into a PoolConfiguration. Driver-only keys travel separately as
 * dbProperties.
 */
package io.gitee.gzcltech.mvp.datasource.factory.tomcat;

import io.gitee.gzcltech.mvp.datasource.factory.AbstractDatasourceFactory;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import org.apache.tomcat.jdbc.pool.DataSource;
import org.apache.tomcat.jdbc.pool.DataSourceFactory;
import org.apache.tomcat.jdbc.pool.PoolConfiguration;

public class TomcatDatasourceFactory extends AbstractDatasourceFactory {

    public TomcatDatasourceFactory() {
        super("Tomcat-Jdbc-Pool", DataSource.class);
    }

    @Override
    protected javax.sql.DataSource createDatasource(String driver, String jdbcUrl, String user, String pass, Map<String, String> properties_) {
        Properties props = new Properties();

        // Properties rejects null values, so a null driver, URL, username or password throws
        // NullPointerException here.
        props.setProperty("driverClassName", driver);
        props.setProperty("url", jdbcUrl);
        props.setProperty("username", user);
        props.setProperty("password", pass);

        final Properties dbProps = new Properties();
        final String[] connProperties = KEY_CONN_PROPS;
        if (properties_ != null && !properties_.isEmpty()){
            // connection keys go to the driver, the rest are pool settings
            for (Map.Entry<String, String> entry : properties_.entrySet()) {
                String key = entry.getKey();
                // For example, {"remarks": "true", "maxActive": "20"} puts remarks into dbProps,
                // and puts maxActive, without a prefix, beside url and username in props.
                if (Arrays.asList(connProperties).contains(key)){
                    dbProps.put(key, entry.getValue());
                }else{
                    props.put(key,entry.getValue());
                }
            }
        }

        PoolConfiguration poolConfiguration = DataSourceFactory.parsePoolProperties(props);
        // Set after parsing, so the driver keys reach the pool configuration even though props
        // never held them.
        poolConfiguration.setDbProperties(dbProps);
        return new org.apache.tomcat.jdbc.pool.DataSource(poolConfiguration);
    }

}
