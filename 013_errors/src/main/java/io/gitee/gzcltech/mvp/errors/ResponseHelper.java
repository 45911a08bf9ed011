/*
 * Builds REST responses (plain, object, list and page) from ErrorMessage values. Every public
 * method ends in one of the three create0 overloads: success methods go through
 * ErrorMessageBuilder.success(), failure methods through ErrorMessageBuilder with
 * INTERNAL_SERVER_ERROR unless a code or a ready ErrorMessage is given, and the from methods
 * convert service results by their isSuccessful flag. The errors.enable.trace system property
 * decides, per call, whether a throwable's stack trace is attached.
 */
package io.gitee.gzcltech.mvp.errors;

import io.gitee.gzcltech.mvp.errors.exceptions.GenericException;
import io.gitee.gzcltech.mvp.models.rest.BaseResponse;
import io.gitee.gzcltech.mvp.models.rest.ListResponse;
import io.gitee.gzcltech.mvp.models.rest.ObjectResponse;
import io.gitee.gzcltech.mvp.models.rest.PageResponse;
import io.gitee.gzcltech.mvp.models.result.ArrayResult;
import io.gitee.gzcltech.mvp.models.result.BaseResult;
import io.gitee.gzcltech.mvp.models.result.ObjectResult;
import io.gitee.gzcltech.mvp.models.result.PageResult;
import io.gitee.gzcltech.mvp.shaded.com.google.common.base.Throwables;

import java.util.List;

public class ResponseHelper {

    /**
     * Only the exact value "1" enables traces; anything else, including "true", leaves them off.
     */
    private static final String PROP_KEY_ENABLE_TRACE = "errors.enable.trace";

    private static final String PROP_DEFAULT_VALUE_ENABLE_TRACE = "0";

    private ResponseHelper() {
        // utility class, not instantiable
    }

    /**
     * The message is looked up from the finders under the OK code, since success() sets no text.
     */
    public static BaseResponse success() {
        return create0(new BaseResponse(), ErrorMessageBuilder.success().build());
    }

    /**
     * Delegates with INTERNAL_SERVER_ERROR; see fail(ErrorCodeEnum, Throwable) for how the
     * throwable is used.
     */
    public static BaseResponse fail(Throwable throwable) {
        return fail(ErrorCodeEnum.INTERNAL_SERVER_ERROR, throwable);
    }

    public static BaseResponse fail(String message) {
        return fail(ErrorCodeEnum.INTERNAL_SERVER_ERROR, message);
    }

    public static BaseResponse fail(String message, String details) {
        return fail(ErrorCodeEnum.INTERNAL_SERVER_ERROR, message, details);
    }

    /**
     * Uses INTERNAL_SERVER_ERROR as the code with the given text, then defers to
     * fail(ErrorMessage, Throwable).
     */
    public static BaseResponse fail(String message, Throwable throwable) {
        return fail(ErrorMessageBuilder.fail(ErrorCodeEnum.INTERNAL_SERVER_ERROR).message(message).build(), throwable);
    }

    public static BaseResponse fail(ErrorCodeEnum errorCode, Throwable throwable) {
        // The text is looked up by errorCode through the finders; create0 may then replace the
        // whole ErrorMessage if throwable is a GenericException, and attaches its stack trace only
        // when traces are on.
        return create0(new BaseResponse(), ErrorMessageBuilder.fail(errorCode).build(), throwable);
    }

    /**
     * An explicit message bypasses the finders, but build() still splits off a trailing |number
     * and fills placeholders in it.
     */
    public static BaseResponse fail(ErrorCodeEnum errorCode, String message) {
        return create0(new BaseResponse(), ErrorMessageBuilder.fail(errorCode).message(message).build());
    }

    /**
     * Details are attached regardless of the trace property, unlike the Throwable overloads.
     */
    public static BaseResponse fail(ErrorCodeEnum errorCode, String message, String details) {
        return create0(new BaseResponse(), ErrorMessageBuilder.fail(errorCode).message(message).build(), details);
    }

    public static BaseResponse fail(ErrorMessage message, Throwable throwable) {
        return create0(new BaseResponse(), message, throwable);
    }

    public static BaseResponse fail(ErrorMessage message, String details) {
        return create0(new BaseResponse(), message, details);
    }

    /**
     * Data is set before create0, which fills only code, message and source, so the content
     * survives.
     */
    public static <T> ObjectResponse<T> successForObject(T content) {
        final ObjectResponse<T> response = new ObjectResponse<>();
        response.setData(content);
        return create0(response, ErrorMessageBuilder.success().build());
    }

    /**
     * Each failForObject variant mirrors the plain fail overload of the same shape; only the
     * response instance differs, and its data is never set.
     */
    public static <T> ObjectResponse<T> failForObject(Throwable throwable) {
        return failForObject(ErrorCodeEnum.INTERNAL_SERVER_ERROR, throwable);
    }

    public static <T> ObjectResponse<T> failForObject(String message) {
        return failForObject(ErrorCodeEnum.INTERNAL_SERVER_ERROR, message);
    }

    public static <T> ObjectResponse<T> failForObject(String message, String details) {
        return failForObject(ErrorCodeEnum.INTERNAL_SERVER_ERROR, message, details);
    }

    public static <T> ObjectResponse<T> failForObject(String message, Throwable throwable) {
        return failForObject(ErrorMessageBuilder.fail(ErrorCodeEnum.INTERNAL_SERVER_ERROR).message(message).build(), throwable);
    }

    public static <T> ObjectResponse<T> failForObject(ErrorCodeEnum errorCode, Throwable throwable) {
        return create0(new ObjectResponse<>(), ErrorMessageBuilder.fail(errorCode).build(), throwable);
    }

    public static <T> ObjectResponse<T> failForObject(ErrorCodeEnum errorCode, String message, String details) {
        return create0(new ObjectResponse<>(), ErrorMessageBuilder.fail(errorCode).message(message).build(), details);
    }

    public static <T> ObjectResponse<T> failForObject(ErrorCodeEnum errorCode, String message) {
        return create0(new ObjectResponse<>(), ErrorMessageBuilder.fail(errorCode).message(message).build());
    }

    public static <T> ObjectResponse<T> failForObject(ErrorMessage message, Throwable throwable) {
        return create0(new ObjectResponse<>(), message, throwable);
    }

    public static <T> ObjectResponse<T> failForObject(ErrorMessage message, String details) {
        return create0(new ObjectResponse<>(), message, details);
    }

    public static <T> ListResponse<T> successForList(List<T> items) {
        final ListResponse<T> response = new ListResponse<>();
        response.setData(items);
        return create0(response, ErrorMessageBuilder.success().build());
    }

    /**
     * Failure list responses never get data here; only code, message, source and possibly details
     * are filled.
     */
    public static <T> ListResponse<T> failForList(Throwable throwable) {
        return failForList(ErrorCodeEnum.INTERNAL_SERVER_ERROR, throwable);
    }

    public static <T> ListResponse<T> failForList(String message) {
        return failForList(ErrorCodeEnum.INTERNAL_SERVER_ERROR, message);
    }

    public static <T> ListResponse<T> failForList(String message, String details) {
        return failForList(ErrorCodeEnum.INTERNAL_SERVER_ERROR, message, details);
    }

    public static <T> ListResponse<T> failForList(String message, Throwable throwable) {
        return failForList(ErrorMessageBuilder.fail(ErrorCodeEnum.INTERNAL_SERVER_ERROR).message(message).build(), throwable);
    }

    public static <T> ListResponse<T> failForList(ErrorCodeEnum errorCode, Throwable throwable) {
        return create0(new ListResponse<>(), ErrorMessageBuilder.fail(errorCode).build(), throwable);
    }

    public static <T> ListResponse<T> failForList(ErrorCodeEnum errorCode, String message) {
        return create0(new ListResponse<>(), ErrorMessageBuilder.fail(errorCode).message(message).build());
    }

    public static <T> ListResponse<T> failForList(ErrorCodeEnum errorCode, String message, String details) {
        return create0(new ListResponse<>(), ErrorMessageBuilder.fail(errorCode).message(message).build(), details);
    }

    public static <T> ListResponse<T> failForList(ErrorMessage message, Throwable throwable) {
        return create0(new ListResponse<>(), message, throwable);
    }

    public static <T> ListResponse<T> failForList(ErrorMessage message, String details) {
        return create0(new ListResponse<>(), message, details);
    }

    /**
     * total and pages are stored as decimal strings, so 42 becomes "42"; from(PageResult) parses
     * them back with Long.parseLong.
     */
    public static <T> PageResponse<T> successForPage(long total, long pages, List<T> items) {
        final PageResponse<T> response = new PageResponse<>();
        response.setData(items);
        response.setTotal(String.valueOf(total));
        response.setPages(String.valueOf(pages));
        return create0(response, ErrorMessageBuilder.success().build());
    }

    /**
     * Page failures, like list failures, set neither data nor total and pages.
     */
    public static <T> PageResponse<T> failForPage(Throwable throwable) {
        return failForPage(ErrorCodeEnum.INTERNAL_SERVER_ERROR, throwable);
    }

    public static <T> PageResponse<T> failForPage(String message) {
        return failForPage(ErrorCodeEnum.INTERNAL_SERVER_ERROR, message);
    }

    public static <T> PageResponse<T> failForPage(String message, String details) {
        return failForPage(ErrorCodeEnum.INTERNAL_SERVER_ERROR, message, details);
    }

    public static <T> PageResponse<T> failForPage(String message, Throwable throwable) {
        return failForPage(ErrorMessageBuilder.fail(ErrorCodeEnum.INTERNAL_SERVER_ERROR).message(message).build(), throwable);
    }

    public static <T> PageResponse<T> failForPage(ErrorCodeEnum errorCode, Throwable throwable) {
        return create0(new PageResponse<>(), ErrorMessageBuilder.fail(errorCode).build(), throwable);
    }

    public static <T> PageResponse<T> failForPage(ErrorCodeEnum errorCode, String message) {
        return create0(new PageResponse<>(), ErrorMessageBuilder.fail(errorCode).message(message).build());
    }

    public static <T> PageResponse<T> failForPage(ErrorCodeEnum errorCode, String message, String details) {
        return create0(new PageResponse<>(), ErrorMessageBuilder.fail(errorCode).message(message).build(), details);
    }

    public static <T> PageResponse<T> failForPage(ErrorMessage message, Throwable throwable) {
        return create0(new PageResponse<>(), message, throwable);
    }

    public static <T> PageResponse<T> failForPage(ErrorMessage message, String details) {
        return create0(new PageResponse<>(), message, details);
    }

    /**
     * On failure only the result's message is carried over, under the INTERNAL_SERVER_ERROR code.
     */
    public static <T> ObjectResponse<T> from(ObjectResult<T> result) {
        if (result.isSuccessful()) {
            return successForObject(result.getData());
        } else {
            return failForObject(result.getMessage());
        }
    }

    public static BaseResponse from(BaseResult result) {
        if (result.isSuccessful()) {
            return success();
        } else {
            return fail(result.getMessage());
        }
    }

    public static <T> ListResponse<T> from(ArrayResult<T> result) {
        if (result.isSuccessful()) {
            return successForList(result.getData());
        } else {
            return failForList(result.getMessage());
        }
    }

    /**
     * total and pages must be decimal long strings, otherwise Long.parseLong throws
     * NumberFormatException before any response is built.
     */
    public static <T> PageResponse<T> from(PageResult<T> result) {
        if (result.isSuccessful()) {
            return successForPage(Long.parseLong(result.getTotal()),
                    Long.parseLong(result.getPages()), result.getData());
        } else {
            return failForPage(result.getMessage());
        }
    }

    /**
     * Chooses the message and details for throwable-based failures: a GenericException always
     * contributes its own ErrorMessage in place of the one passed in, and the stack trace string
     * becomes details only when the trace property is "1". The property is read on every call, so
     * it can be toggled at runtime.
     */
    private static <T extends BaseResponse> T create0(T instance, ErrorMessage errorMessage, Throwable throwable) {
        final String enableTrace = System.getProperty(PROP_KEY_ENABLE_TRACE, PROP_DEFAULT_VALUE_ENABLE_TRACE);
        if ("1".equals(enableTrace)) {
            if (throwable instanceof GenericException) {
                return create0(instance, ((GenericException) throwable).getErrorMessage(), Throwables.getStackTraceAsString(throwable));
            } else {
                return create0(instance, errorMessage, Throwables.getStackTraceAsString(throwable));
            }
        } else {
            // With traces off, a GenericException still supplies its ErrorMessage, but no details
            // are attached.
            if (throwable instanceof GenericException) {
                return create0(instance, ((GenericException) throwable).getErrorMessage());
            } else {
                return create0(instance, errorMessage);
            }
        }
    }

    /**
     * Copies only code, message and source; the ErrorMessage's statusCode is not placed on the
     * response.
     */
    private static <T extends BaseResponse> T create0(T instance, ErrorMessage errorMessage) {
        instance.setCode(errorMessage.getCode());
        instance.setMessage(errorMessage.getMessage());
        instance.setSource(errorMessage.getSource());
        return instance;
    }

    private static <T extends BaseResponse> T create0(T instance, ErrorMessage errorMessage, String details) {
        instance.setCode(errorMessage.getCode());
        instance.setMessage(errorMessage.getMessage());
        instance.setSource(errorMessage.getSource());
        // A null details value leaves the response's details field as it was instead of writing
        // null.
        if (details != null) {
            instance.setDetails(details);
        }
        return instance;
    }

}
