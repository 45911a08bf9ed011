package io.gitee.gzcltech.cyber.model.errors;

/**
 * 错误码接口
 * <p>
 * 定义错误码的基本行为
 *
 */
public interface IErrorCode {

    /**
     * 获取错误码
     *
     * @return 错误码字符串
     */
    String getCode();

    /**
     * 获取HTTP状态码
     *
     * @return HTTP状态码
     */
    int getHttpStatus();

    /**
     * 获取错误消息
     *
     * @return 错误消息
     */
    String getMessage();

    /**
     * 获取错误消息（带参数）
     *
     * @param args 参数列表
     * @return 错误消息
     */
    default String getMessage(Object... args) {
        // 默认实现：忽略参数，调用无参方法
        return getMessage();
    }

    /**
     * 获取默认消息
     *
     * @return 默认错误消息
     */
    String getDefaultMessage();
}
