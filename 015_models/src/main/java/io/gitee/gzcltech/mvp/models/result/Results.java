/*
 * Static factories that build BaseResult or a subclass and set its status, message and optionally
 * a Throwable. Overloads taking a Supplier let the caller pick the result type, as in
 * success(PageResult::new). The others build a plain BaseResult or a specific ObjectResult,
 * ArrayResult or PageResult. fail(Throwable, Supplier) maps a ResultException to the status it
 * carries.
 */
package io.gitee.gzcltech.mvp.models.result;

import java.util.List;
import java.util.function.Supplier;

/**
 * <h1>状态码构建工厂类</h1>
 * <p>
 * 提供的常用方法:
 * 成功:
 * {@link #successForObject(Object)}  {@link #successForArray(List)} {@link #successForPage(long, long, List)} ...
 * <p>
 * 失败:
 * {@link #fail(String)} ...
 *
 * @see BaseResult
 * @see ArrayResult
 * @see ObjectResult
 * @see PageResult
 */
public class Results {

    /**
     * With no status given the result starts as FAIL, so a caller must set SUCCESS explicitly.
     */
    public static <T extends BaseResult> T create(Supplier<T> newInstance) {
        return create(BaseResult.FAIL, newInstance);
    }

    public static <T extends BaseResult> T create(int status, Supplier<T> newInstance) {
        // The Supplier is called once and its result is mutated, so it must return a fresh,
        // non-null instance.
        T result = newInstance.get();
        result.setStatus(status);
        return result;
    }

    public static BaseResult create(int status) {
        BaseResult result = new BaseResult();
        result.setStatus(status);
        return result;
    }

    public static BaseResult create(int status, String message) {
        BaseResult result = new BaseResult();
        result.setStatus(status);
        result.setMessage(message);
        return result;
    }

    public static <T extends BaseResult> T create(int status, String message, Supplier<T> newInstance) {
        T baseResult = newInstance.get();
        baseResult.setMessage(message);
        baseResult.setStatus(status);
        return baseResult;
    }

    public static <T extends BaseResult> T create(int status, String message, Throwable trace, Supplier<T> newInstance) {
        T baseResult = newInstance.get();
        baseResult.setMessage(message);
        baseResult.setStatus(status);
        baseResult.setStackTrace(trace);
        return baseResult;
    }

    /**
     * The message comes from trace.getMessage(), which may be null; a null trace throws
     * NullPointerException here.
     */
    public static <T extends BaseResult> T create(int status, Throwable trace, Supplier<T> newInstance) {
        return create(status, trace.getMessage(), trace, newInstance);
    }

    public static BaseResult success() {
        return success(BaseResult::new);
    }

    public static <T extends BaseResult> T success(Supplier<T> newInstance) {
        T result = newInstance.get();
        result.setStatus(BaseResult.SUCCESS);
        return result;
    }

    public static <T> ObjectResult<T> successForObject(T object) {
        ObjectResult<T> result = new ObjectResult<>();
        result.setData(object);
        result.setStatus(BaseResult.SUCCESS);
        return result;
    }

    public static <T> ArrayResult<T> successForArray(List<T> objects) {
        ArrayResult<T> result = new ArrayResult<>();
        result.setData(objects);
        result.setStatus(BaseResult.SUCCESS);
        return result;
    }

    /**
     * Counts become strings through String.valueOf, so total 95 and pages 10 are stored as "95"
     * and "10".
     */
    public static <T> PageResult<T> successForPage(long total, long pages, List<T> objects) {
        PageResult<T> result = new PageResult<>();
        result.setData(objects);
        result.setStatus(BaseResult.SUCCESS);
        result.setTotal(String.valueOf(total));
        result.setPages(String.valueOf(pages));
        return result;
    }

    public static BaseResult fail(String message) {
        return fail(message, BaseResult::new);
    }

    public static BaseResult fail(Throwable trace) {
        return fail(trace, BaseResult::new);
    }

    public static <T extends BaseResult> T fail(String message, Supplier<T> newInstance) {
        T result = newInstance.get();
        result.setMessage(message);
        result.setStatus(BaseResult.FAIL);
        return result;
    }

    /**
     * A ResultException keeps its own status and message, but stackTrace is left unset. For
     * example, new ResultException(BaseResult.NOT_FOUND, "gone") yields status 4, message gone and
     * no trace. Any other Throwable becomes FAIL, with its message and the Throwable attached.
     */
    public static <T extends BaseResult> T fail(Throwable trace, Supplier<T> newInstance) {
        if (trace instanceof ResultException) {
            ResultException exception = (ResultException) trace;
            return create(exception.getStatus(), exception.getMessage(), newInstance);
        }
        return fail(trace.getMessage(), trace, newInstance);
    }

    public static <T extends BaseResult> T fail(String message, Throwable trace, Supplier<T> newInstance) {
        T result = newInstance.get();
        result.setMessage(message);
        result.setStatus(BaseResult.FAIL);
        result.setStackTrace(trace);
        return result;
    }

    /**
     * notAuth, notFound and invalidParam mirror fail(String) and differ only in the status they
     * set: 3, 4 and 5.
     */
    public static BaseResult notAuth(String message) {
        return notAuth(message, BaseResult::new);
    }

    public static <T extends BaseResult> T notAuth(String message, Supplier<T> newInstance) {
        T result = newInstance.get();
        result.setMessage(message);
        result.setStatus(BaseResult.NOT_AUTH);
        return result;
    }

    public static BaseResult notFound(String message) {
        return notFound(message, BaseResult::new);
    }

    public static <T extends BaseResult> T notFound(String message, Supplier<T> newInstance) {
        T result = newInstance.get();
        result.setMessage(message);
        result.setStatus(BaseResult.NOT_FOUND);
        return result;
    }

    public static BaseResult invalidParam(String message) {
        return invalidParam(message, BaseResult::new);
    }

    public static <T extends BaseResult> T invalidParam(String message, Supplier<T> newInstance) {
        T result = newInstance.get();
        result.setMessage(message);
        result.setStatus(BaseResult.INVALID_PARAM);
        return result;
    }

}
