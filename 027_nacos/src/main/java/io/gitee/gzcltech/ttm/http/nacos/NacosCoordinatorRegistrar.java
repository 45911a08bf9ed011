/*
 * Publishes the coordinator's own endpoint in Nacos after all singletons are created, and removes
 * it on context shutdown. The service name, ip and port are captured in fields at registration
 * time. Destroy therefore deregisters exactly the endpoint that was registered, even if the
 * properties change afterwards. The registered flag decides whether the shutdown path runs at all.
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

/** Registers coordinator instance in Nacos when enabled and nacos discovery is used. */
public class NacosCoordinatorRegistrar implements SmartInitializingSingleton, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(NacosCoordinatorRegistrar.class);

    private final NamingService namingService;
    private final HttpAdapterProperties properties;
    /**
     * Becomes true only after register succeeds. When registration is disabled, the captured
     * fields below stay null or zero and are never used.
     */
    private volatile boolean registered;
    /**
     * These fields are written before the register attempt, so they hold values even when it
     * fails; only registered decides whether to deregister.
     */
    private volatile String registeredServiceName;
    private volatile String registeredIp;
    private volatile int registeredPort;

    public NacosCoordinatorRegistrar(NamingService namingService, HttpAdapterProperties properties) {
        this.namingService = namingService;
        this.properties = properties;
    }

    @Override
    public void afterSingletonsInstantiated() {
        HttpAdapterProperties.ServerRegistration reg = properties.getServer();
        if (!reg.isEnabled()) {
            return;
        }
        this.registeredServiceName = reg.getServiceName();
        // A blank configured ip falls back to the local address; otherwise the trimmed value is
        // used.
        this.registeredIp = StringUtils.isNotBlank(reg.getIp()) ? reg.getIp().trim() : NetUtils.localIp();
        this.registeredPort = reg.resolvePort(properties);
        try {
            NacosHttpRegistration.register(namingService, properties, registeredServiceName,
                    registeredIp, registeredPort);
            this.registered = true;
            log.info("ttm http nacos registered coordinator service={} group={} endpoint={}:{}",
                    registeredServiceName, properties.resolveNacosGroup(), registeredIp, registeredPort);
        } catch (NacosException ex) {
            // Turning the checked exception into an unchecked one makes a failed coordinator
            // registration abort context startup.
            throw new IllegalStateException("nacos coordinator register failed for service=" + registeredServiceName, ex);
        }
    }

    @Override
    public void destroy() {
        // Skips cleanup when registration was disabled or threw.
        if (!registered) {
            return;
        }
        try {
            NacosHttpRegistration.deregister(namingService, properties, registeredServiceName,
                    registeredIp, registeredPort);
            log.info("ttm http nacos deregistered coordinator service={} endpoint={}:{}",
                    registeredServiceName, registeredIp, registeredPort);
        } catch (NacosException ex) {
            // Shutdown carries on after a failure here; the error is only logged.
            log.warn("ttm http nacos coordinator deregister failed service={}", registeredServiceName, ex);
        }
    }
}
