/*
 * Configuration bean for one route that maps a branch-key prefix to either a fixed target or a
 * service name.
 */
package io.gitee.gzcltech.ttm.http.dispatch;

/**
 * 静态路由：branchKey 前缀 → host:port。
 */
public class HttpDispatchRoute {

    private String branchKeyPrefix = "";
    private String serviceName;
    private String target;

    public String getBranchKeyPrefix() {
        return branchKeyPrefix;
    }

    public void setBranchKeyPrefix(String branchKeyPrefix) {
        // Null becomes the empty prefix, which matches every branch key at length zero and so acts
        // as a fallback.
        this.branchKeyPrefix = branchKeyPrefix == null ? "" : branchKeyPrefix;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
