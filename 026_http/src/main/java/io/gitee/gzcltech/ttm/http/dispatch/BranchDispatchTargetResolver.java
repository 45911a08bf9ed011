package io.gitee.gzcltech.ttm.http.dispatch;

/**
 * 按 branchKey 解析远程分支业务应用的 HTTP 目标地址。
 */
public interface BranchDispatchTargetResolver {

    /**
     * @return host:port 或 http://host:port
     */
    String resolve(String branchKey);
}
