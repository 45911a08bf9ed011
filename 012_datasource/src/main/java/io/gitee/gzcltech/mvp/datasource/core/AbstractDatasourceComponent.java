/*
 * Serves named DataSources from one pool factory, chosen when this object is built. initialize()
 * must run before getDataSource, because the factory holds no pools until its init() loads them
 * from configuration.
 */
package io.gitee.gzcltech.mvp.datasource.core;

import io.gitee.gzcltech.mvp.component.AbstractComponent;
import io.gitee.gzcltech.mvp.datasource.factory.DataSourceFactory;

import javax.sql.DataSource;

public abstract class AbstractDatasourceComponent extends AbstractComponent implements DatasourceComponent {

    private final DataSourceFactory factory = DataSourceFactory.create();

    public void initialize() {
        factory.init();
    }

    @Override
    public DataSource getDataSource(String name) {
        reentrantStart();
        return factory.getDataSource(name);
    }

    @Override
    public void closeDataSource(String name) {
        factory.close(name);
    }

    public void destroy() {
        factory.destroy();
    }
}
