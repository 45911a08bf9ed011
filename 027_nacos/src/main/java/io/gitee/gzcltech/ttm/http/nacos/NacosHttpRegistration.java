/*
 * Static helpers that add and remove a service instance in Nacos. Both use the group from
 * resolveNacosGroup, so a later deregister addresses the same group as the register.
 */
package io.gitee.gzcltech.ttm.http.nacos;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;

import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;

/** Registers ephemeral ttm-http service instances in Nacos. */
public final class NacosHttpRegistration {

    private NacosHttpRegistration() {
    }

    public static void register(NamingService namingService, HttpAdapterProperties properties,
                                String serviceName, String ip, int port) throws NacosException {
        Instance instance = new Instance();
        instance.setIp(ip);
        instance.setPort(port);
        // The instance is ephemeral, so Nacos keeps it only while the registering client stays
        // connected and drops it once that client is gone, even without an explicit deregister.
        instance.setHealthy(true);
        instance.setEphemeral(true);
        namingService.registerInstance(serviceName, properties.resolveNacosGroup(), instance);
    }

    public static void deregister(NamingService namingService, HttpAdapterProperties properties,
                                  String serviceName, String ip, int port) throws NacosException {
        // Nacos matches on service, group, ip and port, so callers must pass the same values they
        // used at registration.
        namingService.deregisterInstance(serviceName, properties.resolveNacosGroup(), ip, port);
    }
}
