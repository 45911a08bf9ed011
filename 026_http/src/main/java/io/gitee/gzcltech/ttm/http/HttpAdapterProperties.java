/*
 * Binds the ttm.http.* settings for the HTTP transport and resolves the values other components
 * need. Static targets are required and throw when blank, while the coordinator service name and
 * Nacos group fall back to defaults. The nested Nacos, client and server objects are final and
 * created up front, so binding fills their fields rather than replacing them. Each registration
 * takes its own port when it is positive and otherwise the matching bound port on this object; the
 * coordinator configuration overwrites coordinatorPort with the port it actually bound.
 */
package io.gitee.gzcltech.ttm.http;

import io.gitee.gzcltech.ttm.core.util.StringUtils;
import io.gitee.gzcltech.ttm.http.dispatch.HttpDispatchRoute;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * HTTP 传输配置（ttm.transport=http）。
 * <pre>
 * ttm.http.timeout-ms                 请求超时
 * ttm.http.coordinator-port           协调器 HTTP 端口（协调器侧绑定）
 * ttm.http.branch-dispatch-port       分支下发 HTTP 端口（客户端侧绑定）
 * ttm.http.coordinator-target         static 发现：协调器 host:port
 * ttm.http.branch-dispatch-target     static 发现：未匹配路由时的分支 host:port
 * ttm.http.routes[]                   branch-key-prefix → target / service-name（最长前缀优先）
 * ttm.http.default-service-name       nacos 发现：未匹配路由时的分支服务名
 * ttm.http.discovery                  static（默认）| nacos
 * ttm.http.nacos.*                    server-addr, namespace, username, password, group
 * ttm.http.client.* / server.*        nacos 注册：enabled, service-name, ip, port
 * </pre>
 */
@ConfigurationProperties(prefix = "ttm.http")
public class HttpAdapterProperties {

    /**
     * This is both ServerRegistration's initial name and the fallback when that name is blank.
     */
    public static final String DEFAULT_COORDINATOR_SERVICE_NAME = "ttm-coordinator";
    public static final String DEFAULT_NACOS_GROUP = "DEFAULT_GROUP";

    /**
     * Defaults to 30 seconds unless configured.
     */
    private long timeoutMs = 30_000L;
    /**
     * After binding, the coordinator configuration replaces this with the actual port, so 0 there
     * means any free port.
     */
    private int coordinatorPort = 8091;
    /**
     * Read by ClientRegistration.resolvePort when no registration port is set.
     */
    private int branchDispatchPort = 8092;
    private String coordinatorTarget;
    private String branchDispatchTarget;
    /**
     * Never null, because the setter swaps null for an empty list.
     */
    private List<HttpDispatchRoute> routes = new ArrayList<>();
    private String defaultServiceName;
    /**
     * Final with no setter, so Spring Boot binds the nested nacos.* properties through the getter
     * into this same instance.
     */
    private final Nacos nacos = new Nacos();
    private final ClientRegistration client = new ClientRegistration();
    private final ServerRegistration server = new ServerRegistration();

    /** static 发现下的协调器地址；未配置时抛 IllegalStateException。 */
    public String coordinatorTarget() {
        // Blank covers null too; the check happens when this is called, not at binding, so a
        // missing target only fails on first use.
        if (StringUtils.isBlank(coordinatorTarget)) {
            throw new IllegalStateException("ttm.http.coordinator-target is required when ttm.http.discovery=static");
        }
        // Surrounding whitespace is trimmed; for example, " host:8091 " returns "host:8091".
        return coordinatorTarget.trim();
    }

    /** static 发现下无路由匹配时的分支地址；未配置时抛 IllegalStateException。 */
    public String branchDispatchTarget() {
        if (StringUtils.isBlank(branchDispatchTarget)) {
            throw new IllegalStateException(
                    "ttm.http.branch-dispatch-target (or a matching ttm.http.routes[].target) is required"
                            + " when ttm.http.discovery=static");
        }
        // The value is trimmed in the same way as the coordinator target.
        return branchDispatchTarget.trim();
    }

    public String resolveCoordinatorServiceName() {
        // A null or blank server name gives "ttm-coordinator", and a set name is trimmed, so "
        // coord " becomes "coord".
        return StringUtils.defaultIfBlank(server.getServiceName(), DEFAULT_COORDINATOR_SERVICE_NAME).trim();
    }

    public String resolveNacosGroup() {
        // Without a configured group this returns DEFAULT_GROUP.
        return StringUtils.defaultIfBlank(nacos.getGroup(), DEFAULT_NACOS_GROUP).trim();
    }

    public long getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public int getCoordinatorPort() {
        return coordinatorPort;
    }

    public void setCoordinatorPort(int coordinatorPort) {
        this.coordinatorPort = coordinatorPort;
    }

    public int getBranchDispatchPort() {
        return branchDispatchPort;
    }

    public void setBranchDispatchPort(int branchDispatchPort) {
        this.branchDispatchPort = branchDispatchPort;
    }

    public String getCoordinatorTarget() {
        return coordinatorTarget;
    }

    public void setCoordinatorTarget(String coordinatorTarget) {
        this.coordinatorTarget = coordinatorTarget;
    }

    public String getBranchDispatchTarget() {
        return branchDispatchTarget;
    }

    public void setBranchDispatchTarget(String branchDispatchTarget) {
        this.branchDispatchTarget = branchDispatchTarget;
    }

    public List<HttpDispatchRoute> getRoutes() {
        return routes;
    }

    public void setRoutes(List<HttpDispatchRoute> routes) {
        // Null from binding or from a caller becomes a fresh empty list, which keeps getRoutes
        // non-null.
        this.routes = routes == null ? new ArrayList<>() : routes;
    }

    public String getDefaultServiceName() {
        return defaultServiceName;
    }

    public void setDefaultServiceName(String defaultServiceName) {
        this.defaultServiceName = defaultServiceName;
    }

    public Nacos getNacos() {
        return nacos;
    }

    public ClientRegistration getClient() {
        return client;
    }

    public ServerRegistration getServer() {
        return server;
    }

    /** Nacos 连接设置。 */
    public static class Nacos {
        private String serverAddr;
        private String namespace;
        private String username;
        private String password;
        private String group;

        public String getServerAddr() {
            return serverAddr;
        }

        public void setServerAddr(String serverAddr) {
            this.serverAddr = serverAddr;
        }

        public String getNamespace() {
            return namespace;
        }

        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }
    }

    /** 向 Nacos 注册的实例：port 未设置（≤ 0）时取对应的绑定端口。 */
    public abstract static class Registration {
        /**
         * Registration is on unless disabled.
         */
        private boolean enabled = true;
        private String serviceName;
        private String ip;
        /**
         * Stays 0 until set, and resolvePort treats that as unset.
         */
        private int port;

        /**
         * Package-private, so only subclasses in this package can supply the default service name.
         */
        Registration(String serviceName) {
            this.serviceName = serviceName;
        }

        /**
         * Each implementation returns the configured port when it is positive, otherwise the bound
         * port it corresponds to.
         */
        public abstract int resolvePort(HttpAdapterProperties properties);

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public int getPort() {
            return port;
        }

        public void setPort(int port) {
            this.port = port;
        }
    }

    /** 客户端（分支下发服务）注册。 */
    public static class ClientRegistration extends Registration {
        public ClientRegistration() {
            // The default service name is "ttm-client".
            super("ttm-client");
        }

        @Override
        public int resolvePort(HttpAdapterProperties properties) {
            // Example: port 0 with branchDispatchPort 8092 gives 8092, and port 9000 gives 9000.
            return getPort() > 0 ? getPort() : properties.getBranchDispatchPort();
        }
    }

    /** 协调器注册。 */
    public static class ServerRegistration extends Registration {
        public ServerRegistration() {
            super(DEFAULT_COORDINATOR_SERVICE_NAME);
        }

        @Override
        public int resolvePort(HttpAdapterProperties properties) {
            // Reads coordinatorPort, so once the coordinator server has bound port 0 this returns
            // the port actually bound.
            return getPort() > 0 ? getPort() : properties.getCoordinatorPort();
        }
    }
}
