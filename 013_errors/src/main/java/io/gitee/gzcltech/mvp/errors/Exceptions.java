/*
 * Static assertions that return nothing and throw a GenericException, built from an ErrorCodeEnum
 * constant, when a condition fails; unlike Checks, they do not hand the value back. The state
 * overloads choose ILLEGAL_STATE through ILLEGAL_STATE3 according to how many message arguments
 * are supplied. The other methods mirror the argument guards and add an assignability check.
 * create is public so callers can throw the same exception type for messages of their own, and
 * getFullStackTrace renders any throwable's stack trace as a string.
 */
package io.gitee.gzcltech.mvp.errors;

import io.gitee.gzcltech.mvp.errors.exceptions.GenericException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import static io.gitee.gzcltech.mvp.errors.ErrorCodeEnum.BLANK_EXCEPTION;
import static io.gitee.gzcltech.mvp.errors.ErrorCodeEnum.EMPTY_COLLECTION_EXCEPTION;
import static io.gitee.gzcltech.mvp.errors.ErrorCodeEnum.EMPTY_MAP_EXCEPTION;
import static io.gitee.gzcltech.mvp.errors.ErrorCodeEnum.NULL_EXCEPTION;
import static io.gitee.gzcltech.mvp.errors.InternalUtil.isBlank;
import static io.gitee.gzcltech.mvp.errors.InternalUtil.isEmpty;

public class Exceptions {


    /**
     * No arguments are attached, so the ILLEGAL_STATE template is used without any filled
     * placeholders.
     */
    public static void state(boolean expression) {
        if (!expression) {
            throw create(ErrorMessageBuilder.fail(ErrorCodeEnum.ILLEGAL_STATE).build());
        }
    }

    public static void state(String name, boolean expression) {
        if (!expression) {
            throw create(ErrorMessageBuilder.fail(ErrorCodeEnum.ILLEGAL_STATE1)
                    .arg0(name)
                    .build());
        }
    }

    /**
     * name becomes arg0 and the extra value becomes arg1, so the ILLEGAL_STATE2 template must
     * expect two placeholders.
     */
    public static void state(String name, boolean expression, Object arg1) {
        if (!expression) {
            throw create(ErrorMessageBuilder.fail(ErrorCodeEnum.ILLEGAL_STATE2)
                    .arg0(name)
                    .arg1(arg1)
                    .build());
        }
    }

    /**
     * Same pattern with a third value as arg2; the template for ILLEGAL_STATE3 must match this
     * three-argument order.
     */
    public static void state(String name, boolean expression, Object arg1, Object arg2) {
        if (!expression) {
            throw create(ErrorMessageBuilder.fail(ErrorCodeEnum.ILLEGAL_STATE3)
                    .arg0(name)
                    .arg1(arg1)
                    .arg2(arg2)
                    .build());
        }
    }


    public static void notBlank(String name, String s) {
        if (isBlank(s)) {
            throw create(ErrorMessageBuilder.fail(BLANK_EXCEPTION)
                    .arg0(name)
                    .build());
        }
    }

    public static void notEmpty(String name, Collection<?> collection) {
        if (isEmpty(collection)) {
            throw create(ErrorMessageBuilder.fail(EMPTY_COLLECTION_EXCEPTION)
                    .arg0(name)
                    .build());
        }
    }

    public static void notEmpty(String name, Map<?, ?> map) {
        if (isEmpty(map)) {
            throw create(ErrorMessageBuilder.fail(EMPTY_MAP_EXCEPTION)
                    .arg0(name)
                    .build());
        }
    }


    public static void notNull(String name, Object object) {
        if (object == null) {
            throw create(ErrorMessageBuilder.fail(NULL_EXCEPTION)
                    .arg0(name)
                    .build());
        }
    }

    /**
     * Here the name comes first, the reverse of Checks.noNullElements. A null collection passes,
     * and the first null element found throws.
     */
    public static void noNullElements(String name, Collection<?> collection) {
        if (collection != null) {
            for (Object element : collection) {
                if (element == null) {
                    throw create(ErrorMessageBuilder.fail(ErrorCodeEnum.NULL_ELEMENT_IN_COLLECTION)
                            .arg0(name)
                            .build());
                }
            }
        }
    }

    /**
     * Fails for a null type and also for a null obj, since Class.isInstance(null) returns false.
     */
    public static void isInstanceOf(Class<?> type, Object obj) {
        if (type != null && type.isInstance(obj)) {
            return;
        }
        throw create(ErrorMessageBuilder.fail(ErrorCodeEnum.ILLEGAL_INSTANCE_OF)
                .arg0(Optional.ofNullable(obj)
                        .map(s -> s.getClass().getName())
                        .orElse(null))
                .arg1(Optional.ofNullable(type)
                        .map(s -> type.getName())
                        .orElse(null))
                .build());
    }


    /**
     * Passes when subType can be assigned to superType, e.g. (Number.class, Integer.class). The
     * swapped pair, or a null on either side, throws, with the subtype name as arg0 and the
     * supertype name as arg1.
     */
    public static void isAssignable(Class<?> superType, Class<?> subType) {
        if (superType != null && subType != null && superType.isAssignableFrom(subType)) {
            return;
        }
        throw create(ErrorMessageBuilder.fail(ErrorCodeEnum.ILLEGAL_ASSIGNABLE)
                .arg0(Optional.ofNullable(subType)
                        .map(Class::getName)
                        .orElse(null))
                .arg1(Optional.ofNullable(superType)
                        .map(Class::getName)
                        .orElse(null))
                .build());
    }

    /**
     * Shared factory for every assertion above, and exposed so other code can raise the same
     * exception type.
     */
    public static GenericException create(ErrorMessage errorMessage) {
        return new GenericException(errorMessage);
    }

    /**
     * The same charset encodes the trace and decodes the bytes, so non-ASCII messages survive the
     * round trip.
     */
    public static String getFullStackTrace(Throwable throwable) {
        Charset charset = StandardCharsets.UTF_8;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        PrintStream ps = null;
        try {
            // The charset name overload can throw UnsupportedEncodingException, an IOException.
            // UTF-8 is a required charset, so the empty-string branch is not expected in practice.
            ps = new PrintStream(baos, true, charset.name());
            throwable.printStackTrace(ps);
            return baos.toString(charset.name());
        } catch (IOException e) {
            return "";
        } finally {
            // Closing the PrintStream also closes baos, and ByteArrayOutputStream.close has no
            // effect, so the second close only satisfies the checked exception.
            if (ps != null) {
                ps.close();
            }
            try {
                baos.close();
            } catch (IOException ignored) {
            }
        }
    }

}
