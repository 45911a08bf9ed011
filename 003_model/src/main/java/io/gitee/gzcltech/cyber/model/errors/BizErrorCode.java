/*
 * Lists the business error codes, each a six-digit string starting with 2 paired with an HTTP
 * status and a default Chinese text. Every constant hands all IErrorCode calls to its own
 * delegate, so message lookup and fallback follow AbstractErrorCode. fromCode maps a code string
 * back to its constant.
 */
package io.gitee.gzcltech.cyber.model.errors;

/**
 * 业务错误码
 * <p>
 * 业务模块级别错误码，以 2 开头，按三级分类拆分
 * 错误码格式：2xxxxx (六位数字)
 *
 */
public enum BizErrorCode implements IErrorCode {

    // 用户模块 (201xxx)
    /**
     * 用户不存在
     */
    USER_NOT_FOUND("201001", 404, "用户不存在"),

    /**
     * 用户已存在
     */
    USER_ALREADY_EXISTS("201002", 409, "用户已存在"),

    /**
     * 用户已禁用
     */
    USER_DISABLED("201003", 403, "用户已被禁用"),

    /**
     * 用户名或密码错误
     */
    USER_PASSWORD_ERROR("201004", 400, "用户名或密码错误"),

    /**
     * 原密码错误
     */
    OLD_PASSWORD_ERROR("201005", 400, "原密码错误"),

    /**
     * 新密码不能与原密码相同
     */
    NEW_PASSWORD_SAME_AS_OLD("201006", 400, "新密码不能与原密码相同"),

    /**
     * 账号已过期
     */
    ACCOUNT_EXPIRED("201007", 401, "账号已过期"),

    /**
     * 账号已被锁定
     */
    ACCOUNT_LOCKED("201008", 403, "账号已被锁定"),

    // 参数校验 (202xxx)
    /**
     * 参数格式错误
     */
    PARAM_FORMAT_ERROR("202001", 400, "参数格式错误"),

    /**
     * 参数长度超出限制
     */
    PARAM_LENGTH_ERROR("202002", 400, "参数长度超出限制"),

    /**
     * 参数值超出合法范围
     */
    PARAM_RANGE_ERROR("202003", 400, "参数值超出合法范围"),

    /**
     * 手机号格式不正确
     */
    PHONE_FORMAT_ERROR("202004", 400, "手机号格式不正确"),

    /**
     * 邮箱格式不正确
     */
    EMAIL_FORMAT_ERROR("202005", 400, "邮箱格式不正确"),

    // 认证授权 (203xxx)
    /**
     * token不能为空
     */
    TOKEN_MISSING("203001", 401, "token不能为空"),

    /**
     * token无效或已过期
     */
    TOKEN_INVALID("203002", 401, "token无效或已过期"),

    /**
     * token已过期
     */
    TOKEN_EXPIRED("203003", 401, "token已过期，请重新登录"),

    /**
     * 权限不足，无法访问
     */
    PERMISSION_DENIED("203004", 403, "权限不足，无法访问"),

    // 第三方服务 (204xxx)
    /**
     * 第三方服务调用失败
     */
    THIRD_PARTY_CALL_ERROR("204001", 500, "第三方服务调用失败"),

    /**
     * 第三方服务响应解析错误
     */
    THIRD_PARTY_RESPONSE_ERROR("204002", 500, "第三方服务响应解析错误");

    /**
     * 委托的错误码实现
     */
    private final AbstractErrorCode delegate;

    /**
     * AbstractErrorCode is abstract but declares no abstract methods, so the empty braces make a
     * one-off subclass just so it can be instantiated. Each constant owns one delegate, built when
     * the enum class initializes.
     */
    BizErrorCode(String code, int httpStatus, String defaultMessage) {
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
        // The text is resolved on each call, so it follows whatever locale the calling thread has
        // set at that moment.
        return delegate.getMessage();
    }

    @Override
    public String getMessage(Object... args) {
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
    public static BizErrorCode fromCode(String code) {
        // This scans all constants in declaration order. fromCode("201004") yields
        // USER_PASSWORD_ERROR. A null or unknown code, or one from CommonErrorCode such as
        // "100001", yields null because equals never matches.
        for (BizErrorCode errorCode : values()) {
            if (errorCode.getCode().equals(code)) {
                return errorCode;
            }
        }
        return null;
    }
}
