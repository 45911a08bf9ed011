/*
 * Registers this process's client endpoint in Nacos once all singletons exist, and removes it when
 * the context shuts down. Startup reads the client registration settings and picks an ip, either
 * the configured one trimmed or the local address. It adds a port and hands all three to
 * NacosHttpRegistration. The registered flag gates the shutdown path, which rebuilds the service
 * name, ip and port from the properties before deregistering.
 */
package io.gitee.gzcltech.ttm.http.nacos;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.utils.NetUtils;

import io.gitee.gzcltech.ttm.core.util.StringUtils;
import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.SmartInitializingSingleton;

/** Registers the branch dispatch endpoint (client registration) in Nacos. */
public class NacosBranchDispatchRegistrar implements SmartInitializingSingleton, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(NacosBranchDispatchRegistrar.class);

    private final NamingService namingService;
    private final HttpAdapterProperties properties;
    /**
     * Set only after a successful register call. It is volatile so the value written at startup is
     * visible to whichever thread runs destroy.
     */
    private volatile boolean registered;

    public NacosBranchDispatchRegistrar(NamingService namingService, HttpAdapterProperties properties) {
        this.namingService = namingService;
        this.properties = properties;
    }

    @Override
    public void afterSingletonsInstantiated() {
        HttpAdapterProperties.ClientRegistration reg = properties.getClient();
        if (!reg.isEnabled()) {
            return;
        }
        String serviceName = reg.getServiceName();
        // A blank or missing configured ip falls back to the local address; a padded value such as
        // "  host  " is registered as "host".
        String ip = StringUtils.isNotBlank(reg.getIp()) ? reg.getIp().trim() : NetUtils.localIp();
        int port = reg.resolvePort(properties);
        try {
            NacosHttpRegistration.register(namingService, properties, serviceName, ip, port);
            this.registered = true;
            log.info("ttm http nacos registered service={} group={} endpoint={}:{}",
                    serviceName, properties.resolveNacosGroup(), ip, port);
        } catch (NacosException ex) {
            // Rethrowing as an unchecked exception makes a failed registration abort context
            // startup.
            throw new IllegalStateException("nacos register failed for service=" + serviceName, ex);
        }
    }

    @Override
    public void destroy() {
        // Skips deregistration when registration was disabled or threw, so nothing is removed that
        // this bean never added.
        if (!registered) {
            return;
        }
        HttpAdapterProperties.ClientRegistration reg = properties.getClient();
        String serviceName = reg.getServiceName();
        String ip = StringUtils.isNotBlank(reg.getIp()) ? reg.getIp().trim() : NetUtils.localIp();
        int port = reg.resolvePort(properties);
        try {
            NacosHttpRegistration.deregister(namingService, properties, serviceName, ip, port);
            log.info("ttm http nacos deregistered service={} endpoint={}:{}", serviceName, ip, port);
        } catch (NacosException ex) {
            // Shutdown carries on after a failure here; the error is only logged.
            log.warn("ttm http nacos deregister failed service={}", serviceName, ex);
        }
    }
}
