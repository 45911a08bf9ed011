/*
 * Picks one healthy instance of a service within a group from Nacos and formats it as an ip:port
 * string.
 */
package io.gitee.gzcltech.ttm.http.nacos;

import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;
import com.alibaba.nacos.api.naming.pojo.Instance;

public final class NacosHealthyInstanceSelector {

    private NacosHealthyInstanceSelector() {
    }

    public static String selectTarget(NamingService namingService, String serviceName, String group) throws NacosException {
        Instance instance = namingService.selectOneHealthyInstance(serviceName, group);
        // A null instance becomes an IllegalStateException naming the service; otherwise ip "h"
        // and port 8080 give "h:8080".
        if (instance == null) {
            throw new IllegalStateException("no healthy nacos instance for service=" + serviceName);
        }
        return instance.getIp() + ":" + instance.getPort();
    }
}
