/*
 * Keeps a map from name to pool for one pool library. init() builds one wrapped DataSource per
 * configured option and getDataSource looks pools up. close and destroy shut pools down and drop
 * them from the map. Subclasses supply only createDatasource, which turns one option into a pool.
 */
package io.gitee.gzcltech.mvp.datasource.factory;

import io.gitee.gzcltech.mvp.datasource.config.DatasourceConfig;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.sql.DataSource;

public abstract class AbstractDatasourceFactory implements DataSourceFactory {

    private final Map<String, DataSourceWrapper> dsMap = new ConcurrentHashMap<>();

    private final String poolName;
    private final Class<? extends DataSource> datasourceClass;

    public AbstractDatasourceFactory(String name, Class<? extends DataSource> dataSourceClass) {
        this.poolName = name;
        this.datasourceClass = dataSourceClass;
    }

    @Override
    public String poolName() {
        return poolName;
    }

    @Override
    public Class<? extends DataSource> datasourceClass() {
        return datasourceClass;
    }

    @Override
    public DataSource getDataSource(String name) {
        // A name with no pool throws RuntimeException instead of returning null, and before init()
        // has run that is every name.
        return Optional.ofNullable(dsMap.get(name))
                .map(DataSourceWrapper::getDs)
                .orElseThrow(() -> new RuntimeException("not found datasource=>" + name));
    }

    @Override
    public void close(String name) {
        DataSourceWrapper wrapper = dsMap.get(name);
        if (wrapper != null) {
            // The pool is closed first and removed second, so a close that throws leaves the entry
            // in the map.
            wrapper.close();
            dsMap.remove(name);
        }
    }

    @Override
    public void destroy() {
        for (Map.Entry<String, DataSourceWrapper> entry : dsMap.entrySet()) {
            DataSourceWrapper wrapper = entry.getValue();
            if (wrapper != null) {
                wrapper.close();
            }
        }
        // The map is cleared after every pool is closed, so lookups of any name fail until init()
        // runs again.
        dsMap.clear();
    }

    @Override
    public void init() {
        List<DatasourceConfig.Option> options = DatasourceConfig.getInstance().getOptions();
        dsMap.putAll(options.stream()
                .collect(Collectors.toMap(DatasourceConfig.Option::getName, this::createDataSourceWrapper, (s1, s2) -> { s2.close(); return s1; })));
    }

    private DataSourceWrapper createDataSourceWrapper(DatasourceConfig.Option option) {
        DataSource datasource = createDatasource(option.getDriver(), option.getJdbcUrl(), option.getUsername(), option.getPassword(), option.getProperties());
        return new DataSourceWrapper(datasource, option.getDriver());
    }

    /**
     * Builds one pool from an option's connection fields and its extra properties. The Druid and
     * Tomcat implementations accept a null or empty properties map.
     */
    protected abstract DataSource createDatasource(String driver, String jdbcUrl, String username, String password, Map<String, String> properties);

}
