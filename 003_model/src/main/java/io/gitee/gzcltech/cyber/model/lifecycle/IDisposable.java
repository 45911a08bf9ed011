package io.gitee.gzcltech.cyber.model.lifecycle;

/**
 * 资源管理接口，用于统一管理需要释放的资源
 */
public interface IDisposable {

    /**
     * 释放/关闭资源
     * <p>
     * 实现此方法时应确保：
     * - 资源被正确释放或关闭
     * - 多次调用不会产生副作用（幂等性）
     * - 即使释放失败也不会抛出异常
     */
    void shutdown();
}
