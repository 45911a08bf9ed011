/*
 * Contract for fetching and closing named DataSources. The no-argument overloads act on the name
 * "default", and create() supplies the default implementation.
 */
package io.gitee.gzcltech.mvp.datasource.core;

import io.gitee.gzcltech.mvp.component.Component;

import javax.sql.DataSource;

public interface DatasourceComponent extends Component {

    DataSource getDataSource(String name);

    void closeDataSource(String name);

    default DataSource getDataSource() {
        return getDataSource("default");
    }

    default void closeDataSource() {
        closeDataSource("default");
    }

    static DatasourceComponent create() {
        return new DefaultDatasourceComponent();
    }

}
