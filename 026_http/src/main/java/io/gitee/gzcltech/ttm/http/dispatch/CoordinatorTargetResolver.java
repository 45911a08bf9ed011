package io.gitee.gzcltech.ttm.http.dispatch;

/**
 * 解析管理类调用（prepare/submit/abort）指向的协调器应用地址。
 */
public interface CoordinatorTargetResolver {

    /**
     * @return host:port 或 http://host:port
     */
    String resolve();
}
