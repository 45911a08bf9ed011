/*
 * Builds a Nacos NamingService client from the ttm.http nacos settings, adding the optional
 * namespace and credentials only when they are present.
 */
package io.gitee.gzcltech.ttm.http.nacos;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.exception.NacosException;
import com.alibaba.nacos.api.naming.NamingService;

import io.gitee.gzcltech.ttm.http.HttpAdapterProperties;

import java.util.Properties;

public final class NacosNamingServiceFactory {

    private NacosNamingServiceFactory() {
    }

    public static NamingService create(HttpAdapterProperties http) throws NacosException {
        HttpAdapterProperties.Nacos nacos = http.getNacos();
        Properties props = new Properties();
        // serverAddr is always set, so it must be non-null, because Properties rejects null values
        // with a NullPointerException.
        props.setProperty("serverAddr", nacos.getServerAddr());
        if (nacos.getNamespace() != null && !nacos.getNamespace().isBlank()) {
            // A null or blank namespace is left out, so the client keeps its default namespace.
            props.setProperty("namespace", nacos.getNamespace());
        }
        if (nacos.getUsername() != null && !nacos.getUsername().isBlank()) {
            props.setProperty("username", nacos.getUsername());
            // Credentials are sent only when a username is set, and a null password is sent as an
            // empty string.
            props.setProperty("password", nacos.getPassword() == null ? "" : nacos.getPassword());
        }
        return NacosFactory.createNamingService(props);
    }
}
