/*
 * Returns the coordinator address from the adapter properties on every call, with no caching;
 * CoordinatorHttpClient normalizes whatever coordinatorTarget() yields.
 */
package io.gitee.gzcltech.ttm.http.dispatch;

import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;

/**
 * 静态配置协调器地址。
 */
public class StaticCoordinatorTargetResolver implements CoordinatorTargetResolver {

    private final HttpAdapterProperties properties;

    public StaticCoordinatorTargetResolver(HttpAdapterProperties properties) {
        this.properties = properties;
    }

    @Override
    public String resolve() {
        return properties.coordinatorTarget();
    }
}
