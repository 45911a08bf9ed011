/*
 * Holds a status code plus a message and an optional Throwable as the common result of an
 * operation. Four external fields are only stored, compared and printed here. The status constants
 * 1 to 5 are this class's own scale, not HTTP codes; Results sets them and the predicate methods
 * read them. equals, hashCode and toString cover all seven fields, and canEqual lets subclasses
 * narrow equality.
 */
package io.gitee.gzcltech.mvp.models.result;

/**
 * <h1>统一的状态返回</h1>
 * <p>
 * 提供{@link #status} {@link #message} {@link #stackTrace} 3个字段的统一状态返回
 *
 * @see Results
 */
public class BaseResult {
    /**
     * Results.create and ResultException default to FAIL. No predicate tests for FAIL, so callers
     * compare getStatus() with it.
     */
    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    public static final int NOT_AUTH = 3;
    public static final int NOT_FOUND = 4;
    public static final int INVALID_PARAM = 5;

    /**
     * Null until a factory or setter assigns it; every predicate returns false for null.
     */
    private Integer status;
    private String message;
    /**
     * Holds the Throwable itself, not a printed trace; toString shows it through the Throwable's
     * own toString.
     */
    private Throwable stackTrace;

    /**
     * No method here derives these from status or sets them from a Throwable.
     */
    private Integer externalStatus;
    private String externalStatusText;
    private String externalCode;
    private String externalMsg;

    /**
     * The Integer is unboxed for the comparison only after the null check, so a null status
     * returns false instead of throwing.
     */
    public boolean isSuccessful() {
        return status != null && status == SUCCESS;
    }

    public boolean notAuth() {
        return status != null && status == NOT_AUTH;
    }

    public boolean notFound() {
        return status != null && status == NOT_FOUND;
    }

    public boolean invalidParam() {
        return status != null && status == INVALID_PARAM;
    }

    public Integer getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getStackTrace() {
        return stackTrace;
    }

    public Integer getExternalStatus() {
        return externalStatus;
    }

    public String getExternalStatusText() {
        return externalStatusText;
    }

    public String getExternalCode() {
        return externalCode;
    }

    public String getExternalMsg() {
        return externalMsg;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStackTrace(Throwable stackTrace) {
        this.stackTrace = stackTrace;
    }

    public void setExternalStatus(Integer externalStatus) {
        this.externalStatus = externalStatus;
    }

    public void setExternalStatusText(String externalStatusText) {
        this.externalStatusText = externalStatusText;
    }

    public void setExternalCode(String externalCode) {
        this.externalCode = externalCode;
    }

    public void setExternalMsg(String externalMsg) {
        this.externalMsg = externalMsg;
    }

    /**
     * Compares all seven fields in turn, treating two nulls as equal and otherwise using each
     * value's equals. stackTrace therefore matches only when both hold the same Throwable object,
     * since Throwable keeps Object identity equality. PageResult does not override this, so its
     * data, total and pages take no part.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof BaseResult)) {
            return false;
        }
        final BaseResult other = (BaseResult) o;
        // Asks the other side too, so a subclass that overrides canEqual can refuse a plain
        // BaseResult and keep equals symmetric.
        if (!other.canEqual((Object) this)) {
            return false;
        }
        final Object this$status = this.getStatus();
        final Object other$status = other.getStatus();
        if (this$status == null ? other$status != null : !this$status.equals(other$status)) {
            return false;
        }
        final Object this$externalStatus = this.getExternalStatus();
        final Object other$externalStatus = other.getExternalStatus();
        if (this$externalStatus == null ? other$externalStatus != null
            : !this$externalStatus.equals(other$externalStatus)) {
            return false;
        }
        final Object this$message = this.getMessage();
        final Object other$message = other.getMessage();
        if (this$message == null ? other$message != null : !this$message.equals(other$message)) {
            return false;
        }
        final Object this$stackTrace = this.getStackTrace();
        final Object other$stackTrace = other.getStackTrace();
        if (this$stackTrace == null ? other$stackTrace != null : !this$stackTrace.equals(other$stackTrace)) {
            return false;
        }
        final Object this$externalStatusText = this.getExternalStatusText();
        final Object other$externalStatusText = other.getExternalStatusText();
        if (this$externalStatusText == null ? other$externalStatusText != null
            : !this$externalStatusText.equals(other$externalStatusText)) {
            return false;
        }
        final Object this$externalCode = this.getExternalCode();
        final Object other$externalCode = other.getExternalCode();
        if (this$externalCode == null ? other$externalCode != null : !this$externalCode.equals(other$externalCode)) {
            return false;
        }
        final Object this$externalMsg = this.getExternalMsg();
        final Object other$externalMsg = other.getExternalMsg();
        if (this$externalMsg == null ? other$externalMsg != null : !this$externalMsg.equals(other$externalMsg)) {
            return false;
        }
        return true;
    }

    /**
     * Subclasses with extra state override this to accept only their own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof BaseResult;
    }

    /**
     * Folds each field into a running value with multiplier 59, using 43 for null, over the same
     * fields as equals, so equal objects hash alike. With every field null: 1*59+43 = 102, then
     * 102*59+43 = 6061, and so on for the remaining five fields.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $status = this.getStatus();
        result = result * PRIME + ($status == null ? 43 : $status.hashCode());
        final Object $externalStatus = this.getExternalStatus();
        result = result * PRIME + ($externalStatus == null ? 43 : $externalStatus.hashCode());
        final Object $message = this.getMessage();
        result = result * PRIME + ($message == null ? 43 : $message.hashCode());
        final Object $stackTrace = this.getStackTrace();
        result = result * PRIME + ($stackTrace == null ? 43 : $stackTrace.hashCode());
        final Object $externalStatusText = this.getExternalStatusText();
        result = result * PRIME + ($externalStatusText == null ? 43 : $externalStatusText.hashCode());
        final Object $externalCode = this.getExternalCode();
        result = result * PRIME + ($externalCode == null ? 43 : $externalCode.hashCode());
        final Object $externalMsg = this.getExternalMsg();
        result = result * PRIME + ($externalMsg == null ? 43 : $externalMsg.hashCode());
        return result;
    }

    /**
     * Prints in field declaration order; stackTrace appears as the Throwable's class name and
     * message.
     */
    public String toString() {
        return "BaseResult(status=" + this.getStatus() + ", message=" + this.getMessage() + ", stackTrace=" + this.getStackTrace() + ", externalStatus=" + this.getExternalStatus() + ", externalStatusText=" + this.getExternalStatusText() + ", externalCode=" + this.getExternalCode() + ", externalMsg=" + this.getExternalMsg() + ")";
    }
}
