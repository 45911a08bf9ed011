/*
 * Finds where to reach the coordinator. It asks Nacos for one healthy instance of the coordinator
 * service name in the configured group and returns it as ip:port. Both the name and the group are
 * read from the properties on each call, and nothing is cached.
 */
package io.gitee.gzcltech.ttm.http.nacos;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;

import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;
import io.gitee.gzcltech.ttm.http.dispatch.CoordinatorTargetResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Resolves the coordinator target (ip:port) from Nacos healthy instances. */
public class NacosCoordinatorTargetResolver implements CoordinatorTargetResolver {

    private static final Logger log = LoggerFactory.getLogger(NacosCoordinatorTargetResolver.class);

    private final NamingService namingService;
    private final HttpAdapterProperties properties;

    public NacosCoordinatorTargetResolver(NamingService namingService, HttpAdapterProperties properties) {
        this.namingService = namingService;
        this.properties = properties;
    }

    @Override
    public String resolve() {
        String serviceName = properties.resolveCoordinatorServiceName();
        try {
            String target = NacosHealthyInstanceSelector.selectTarget(namingService, serviceName,
                    properties.resolveNacosGroup());
            log.info("ttm http nacos coordinator service={} target={}", serviceName, target);
            return target;
        } catch (NacosException ex) {
            // Checked Nacos failures become unchecked, so callers of resolve() need no throws
            // clause. The no-instance IllegalStateException from the selector passes through
            // unchanged.
            throw new IllegalStateException("nacos coordinator lookup failed for service=" + serviceName, ex);
        }
    }
}
