/*
 * Unchecked exception carrying a BaseResult status code, which Results.fail(Throwable, Supplier)
 * turns into a result with that status and the exception's message. Constructors without a status
 * use FAIL.
 */
package io.gitee.gzcltech.mvp.models.result;

/**
 * <h1>异常包裹类</h1>
 * 可以封装为标准的返回码状态
 *
 * @see BaseResult
 */
public class ResultException extends RuntimeException {

    private final int status;

    public ResultException() {
        this(BaseResult.FAIL);
    }

    /**
     * Sets only the status; the message stays null.
     */
    public ResultException(int status) {
        this.status = status;
    }

    public ResultException(String message) {
        this(BaseResult.FAIL, message);
    }

    public ResultException(int status, String message) {
        super(message);
        this.status = status;
    }

    public ResultException(int status, String message, Throwable cause) {
        super(message, cause);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
