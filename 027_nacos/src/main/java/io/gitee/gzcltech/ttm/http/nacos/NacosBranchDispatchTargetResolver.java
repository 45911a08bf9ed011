/*
 * Maps a branch key to a concrete ip:port in two steps: it chooses a Nacos service name, then asks
 * Nacos for one healthy instance of that service in the configured group. The name comes from the
 * route matched for the key, or from the default service name when no route supplies one.
 * Configurations that cannot yield a name fail fast with IllegalStateException.
 */
package io.gitee.gzcltech.ttm.http.nacos;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;

import io.gitee.gzcltech.ttm.core.util.StringUtils;
import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;
import io.gitee.gzcltech.ttm.http.dispatch.BranchDispatchTargetResolver;
import io.gitee.gzcltech.ttm.http.dispatch.HttpDispatchRoute;
import io.gitee.gzcltech.ttm.http.dispatch.HttpRouteMatcher;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Resolves healthy branch dispatch targets from Nacos by routes or default service name. */
public class NacosBranchDispatchTargetResolver implements BranchDispatchTargetResolver {

    private static final Logger log = LoggerFactory.getLogger(NacosBranchDispatchTargetResolver.class);

    private final NamingService namingService;
    private final HttpAdapterProperties properties;

    public NacosBranchDispatchTargetResolver(NamingService namingService, HttpAdapterProperties properties) {
        this.namingService = namingService;
        this.properties = properties;
    }

    @Override
    public String resolve(String branchKey) {
        String serviceName = resolveServiceName(branchKey);
        try {
            // Nothing is cached here, so every call queries Nacos again.
            String target = NacosHealthyInstanceSelector.selectTarget(namingService, serviceName,
                    properties.resolveNacosGroup());
            log.info("ttm http nacos resolve branchKey={} service={} target={}", branchKey, serviceName, target);
            return target;
        } catch (NacosException ex) {
            // The message carries both the service and the branch key, so a failed lookup can be
            // traced back to the route that chose it.
            throw new IllegalStateException("nacos lookup failed for service=" + serviceName
                    + " branchKey=" + branchKey, ex);
        }
    }

    private String resolveServiceName(String branchKey) {
        List<HttpDispatchRoute> routes = properties.getRoutes();
        // A null route means no route matched, and resolution falls through to the default service
        // name.
        HttpDispatchRoute route = HttpRouteMatcher.match(branchKey, routes);
        if (route != null && StringUtils.isNotBlank(route.getServiceName())) {
            return route.getServiceName().trim();
        }
        // A route that carries only a static target is rejected, because this resolver can only
        // look services up. A route with neither field set falls through to the default.
        if (route != null && StringUtils.isNotBlank(route.getTarget())) {
            throw new IllegalStateException("ttm.http.discovery=nacos but route has static target for branchKey="
                    + branchKey);
        }
        if (StringUtils.isNotBlank(properties.getDefaultServiceName())) {
            return properties.getDefaultServiceName().trim();
        }
        // Reached when no usable route matched and default-service-name is blank, for example an
        // empty route list with no default configured.
        throw new IllegalStateException("no nacos serviceName for branchKey=" + branchKey
                + "; configure ttm.http.routes or default-service-name");
    }
}
