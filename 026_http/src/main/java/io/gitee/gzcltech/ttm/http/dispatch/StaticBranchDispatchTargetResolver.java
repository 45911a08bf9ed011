/*
 * Resolves a branch key to a configured address. The target of a matching route is used first. A
 * matching route that has only a service name is rejected. Otherwise the default branch dispatch
 * target from the properties is returned.
 */
package io.gitee.gzcltech.ttm.http.dispatch;

import io.gitee.gzcltech.ttm.core.util.StringUtils;
import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;

import java.util.List;

/**
 * 静态 host:port 路由解析。
 */
public class StaticBranchDispatchTargetResolver implements BranchDispatchTargetResolver {

    private final HttpAdapterProperties properties;

    public StaticBranchDispatchTargetResolver(HttpAdapterProperties properties) {
        this.properties = properties;
    }

    @Override
    public String resolve(String branchKey) {
        List<HttpDispatchRoute> routes = properties.getRoutes();
        HttpDispatchRoute route = HttpRouteMatcher.match(branchKey, routes);
        if (route != null && StringUtils.isNotBlank(route.getTarget())) {
            return route.getTarget().trim();
        }
        // This resolver has no way to look up service names, so it fails here instead of quietly
        // sending the call to the default target.
        if (route != null && StringUtils.isNotBlank(route.getServiceName())) {
            throw new IllegalStateException("ttm.http.discovery=static but route uses serviceName for branchKey="
                    + branchKey + "; set target or switch discovery to nacos");
        }
        // Reached when no route matches, or when the matching route has neither a target nor a
        // service name.
        return properties.branchDispatchTarget();
    }
}
