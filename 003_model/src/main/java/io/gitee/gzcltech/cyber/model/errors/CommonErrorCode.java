/*
 * Lists the system-wide error codes, which start with 1 except SUCCESS at "000000", each with an
 * HTTP status and a default text. It mirrors BizErrorCode: constants delegate every IErrorCode
 * call to an anonymous AbstractErrorCode, and fromCode scans the constants for a matching string.
 */
package io.gitee.gzcltech.cyber.model.errors;

/**
 * 通用错误码
 * <p>
 * 系统级别错误码，以 1 开头，按三级分类拆分
 * 错误码格式：1xxxxx (六位数字)
 * - 第一级（1-2位）：大分类
 * - 第二级（3-4位）：子分类
 * - 第三级（5-6位）：具体错误
 *
 */
public enum CommonErrorCode implements IErrorCode {

    /**
     * 操作成功
     */
    SUCCESS("000000", 200, "成功"),

    /**
     * 系统异常
     */
    SYSTEM_ERROR("100001", 500, "系统异常"),

    /**
     * 参数错误
     */
    PARAM_ERROR("100002", 400, "参数错误"),

    /**
     * 参数不能为空
     */
    PARAM_NULL("100003", 400, "参数不能为空"),

    /**
     * 数据不存在
     */
    DATA_NOT_FOUND("100004", 404, "数据不存在"),

    /**
     * 数据已存在
     */
    DATA_ALREADY_EXISTS("100005", 409, "数据已存在"),

    /**
     * 不支持的操作
     */
    OPERATION_NOT_SUPPORTED("100006", 405, "不支持的操作"),

    /**
     * 服务不可用
     */
    SERVICE_UNAVAILABLE("100007", 503, "服务不可用，请稍后重试"),

    /**
     * 网络请求超时
     */
    TIMEOUT("100008", 504, "网络请求超时"),

    /**
     * 访问被拒绝
     */
    FORBIDDEN("100009", 403, "访问被拒绝"),

    /**
     * 未授权访问
     */
    UNAUTHORIZED("100010", 401, "未授权访问"),

    /**
     * 重复请求
     */
    REPEATED_REQUEST("100011", 400, "重复请求，请稍后重试");

    /**
     * 委托的错误码实现
     */
    private final AbstractErrorCode delegate;

    /**
     * Each constant builds its own delegate; the empty class body is what lets the abstract base
     * be instantiated.
     */
    CommonErrorCode(String code, int httpStatus, String defaultMessage) {
        this.delegate = new AbstractErrorCode(code, httpStatus, defaultMessage) {
        };
    }

    @Override
    public String getCode() {
        return delegate.getCode();
    }

    @Override
    public int getHttpStatus() {
        return delegate.getHttpStatus();
    }

    @Override
    public String getMessage() {
        return delegate.getMessage();
    }

    @Override
    public String getMessage(Object... args) {
        // If a bundle has an entry for the code, the args fill its MessageFormat placeholders; if
        // not, they go to String.format on the default text.
        return delegate.getMessage(args);
    }

    @Override
    public String getDefaultMessage() {
        return delegate.getDefaultMessage();
    }

    /**
     * 根据错误码获取枚举
     *
     * @param code 错误码
     * @return 错误码枚举，如果未找到则返回 null
     */
    public static CommonErrorCode fromCode(String code) {
        // Only an exact string match counts. fromCode("100008") yields TIMEOUT, but "0", "100008 "
        // and a null code all yield null.
        for (CommonErrorCode errorCode : values()) {
            if (errorCode.getCode().equals(code)) {
                return errorCode;
            }
        }
        return null;
    }
}
