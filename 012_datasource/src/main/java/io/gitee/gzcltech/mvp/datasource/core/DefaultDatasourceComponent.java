/*
 * Default component, whose name appears in DatasourceInstance.set's replacement log message.
 */
package io.gitee.gzcltech.mvp.datasource.core;

public class DefaultDatasourceComponent extends AbstractDatasourceComponent {

    @Override
    public String getName() {
        return "datasouce[default]";
    }
}
