/*
 * Builds a Druid pool for one configured option. URL, driver and credentials are set directly.
 * Extra properties are split between driver connection properties and "druid."-prefixed pool
 * settings. Those settings are applied in bulk, and several keys are then set again through
 * explicit setters.
 */
package io.gitee.gzcltech.mvp.datasource.factory.druid;

import com.alibaba.druid.pool.DruidDataSource;

import io.gitee.gzcltech.mvp.datasource.factory.AbstractDatasourceFactory;

import java.util.Arrays;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

public class DruidDatasourceFactory extends AbstractDatasourceFactory {

    public DruidDatasourceFactory() {
        super("Druid", DruidDataSource.class);
    }

    @Override
    protected DataSource createDatasource(String driver, String jdbcUrl, String user, String pass, Map<String, String> properties_) {
        DruidDataSource ds = new DruidDataSource();

        ds.setUrl(jdbcUrl);
        ds.setDriverClassName(driver);
        ds.setUsername(user);
        ds.setPassword(pass);

        // Collects pool settings under a "druid." prefix, the same keys the checks below look up.
        final Properties druidProps = new Properties();

        final String[] connProperties = KEY_CONN_PROPS;
        if (properties_ != null && !properties_.isEmpty()){
            // connection keys go to the driver, the rest are druid pool settings
            for (Map.Entry<String, String> entry : properties_.entrySet()) {
                String key = entry.getKey();
                // For example, {"remarks": "true", "maxActive": "20"} adds remarks as a driver
                // connection property and stores druid.maxActive=20 as a pool setting.
                if (Arrays.asList(connProperties).contains(key)){
                    ds.addConnectionProperty(key,entry.getValue());
                }else{
                    druidProps.put("druid."+key,entry.getValue());
                }
            }
        }

        // Applies all collected pool settings at once. An empty set is passed when no extra
        // properties were given.
        ds.configFromPropeties(druidProps);

        // Each key below, when present, is also set explicitly after the bulk call, so these
        // values are the final ones. A non-numeric value makes Integer.parseInt throw
        // NumberFormatException, and no pool is returned.
        final String connectionErrorRetryAttemptsKey = "druid.connectionErrorRetryAttempts";
        if (druidProps.containsKey(connectionErrorRetryAttemptsKey)){
            ds.setConnectionErrorRetryAttempts(Integer.parseInt(druidProps.getProperty(connectionErrorRetryAttemptsKey)));
        }

        final String timeBetweenConnectErrorMillisKey = "druid.timeBetweenConnectErrorMillis";
        if (druidProps.containsKey(timeBetweenConnectErrorMillisKey)){
            ds.setTimeBetweenConnectErrorMillis(Integer.parseInt(druidProps.getProperty(timeBetweenConnectErrorMillisKey)));
        }

        final String breakAfterAcquireFailureKey = "druid.breakAfterAcquireFailure";
        if (druidProps.containsKey(breakAfterAcquireFailureKey)){
            // Any value other than "true", ignoring case, gives false.
            ds.setBreakAfterAcquireFailure(Boolean.parseBoolean(druidProps.getProperty(breakAfterAcquireFailureKey)));
        }

        final String validationQueryTimeout = "druid.validationQueryTimeout";
        if (druidProps.containsKey(validationQueryTimeout)){
            ds.setValidationQueryTimeout(Integer.parseInt(druidProps.getProperty(validationQueryTimeout)));
        }

        final String queryTimeout = "druid.queryTimeout";
        if (druidProps.containsKey(queryTimeout)){
            ds.setQueryTimeout(Integer.parseInt(druidProps.getProperty(queryTimeout)));
        }

        final String connectTimeout = "druid.connectTimeout";
        if (druidProps.containsKey(connectTimeout)){
            ds.setConnectTimeout(Integer.parseInt(druidProps.getProperty(connectTimeout)));
        }

        final String socketTimeout = "druid.socketTimeout";
        if (druidProps.containsKey(socketTimeout)){
            ds.setSocketTimeout(Integer.parseInt(druidProps.getProperty(socketTimeout)));
        }

        final String transactionQueryTimeout = "druid.transactionQueryTimeout";
        if (druidProps.containsKey(transactionQueryTimeout)){
            ds.setTransactionQueryTimeout(Integer.parseInt(druidProps.getProperty(transactionQueryTimeout)));
        }

        final String loginTimeout = "druid.loginTimeout";
        if (druidProps.containsKey(loginTimeout)){
            ds.setLoginTimeout(Integer.parseInt(druidProps.getProperty(loginTimeout)));
        }


        // With no validation query set, the connection tests on borrow, on return and while idle
        // are all switched off.
        if (null == ds.getValidationQuery()) {
            ds.setTestOnBorrow(false);
            ds.setTestOnReturn(false);
            ds.setTestWhileIdle(false);
        }

        return ds;
    }

}
