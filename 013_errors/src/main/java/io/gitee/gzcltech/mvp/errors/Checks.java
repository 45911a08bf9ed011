/*
 * Static guards that validate an argument and return it unchanged, so a check can sit inline, e.g.
 * this.name = notNull("name", name). When a check fails, the guard builds an ErrorMessage from an
 * ErrorCodeEnum constant plus the argument name or class names, and throws it wrapped in a
 * GenericException through the shared create factory.
 */
package io.gitee.gzcltech.mvp.errors;

import io.gitee.gzcltech.mvp.errors.exceptions.GenericException;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import static io.gitee.gzcltech.mvp.errors.ErrorCodeEnum.BLANK_EXCEPTION;
import static io.gitee.gzcltech.mvp.errors.ErrorCodeEnum.EMPTY_COLLECTION_EXCEPTION;
import static io.gitee.gzcltech.mvp.errors.ErrorCodeEnum.EMPTY_MAP_EXCEPTION;
import static io.gitee.gzcltech.mvp.errors.ErrorCodeEnum.ILLEGAL_INSTANCE_OF;
import static io.gitee.gzcltech.mvp.errors.ErrorCodeEnum.NULL_EXCEPTION;
import static io.gitee.gzcltech.mvp.errors.InternalUtil.isBlank;
import static io.gitee.gzcltech.mvp.errors.InternalUtil.isEmpty;

public class Checks {
    /**
     * Cast the given {@code obj} to {@code clazz}
     *
     * @param clazz 目标类类型
     * @param obj   待转换的对象
     * @return T 范型 转换之后的对象
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Class<T> clazz, Object obj) {
        //fail if the object is not null and is not an instance of the specific class
        if (obj != null && !clazz.isInstance(obj)) {
            // The actual runtime class name goes in as arg0 and the expected class name as arg1,
            // so the message template must use its placeholders in that order.
            throw create(ErrorMessageBuilder.fail(ILLEGAL_INSTANCE_OF)
                    .arg0(obj.getClass().getName())
                    .arg1(clazz.getName())
                    .build());
        }
        // A null obj passes through as null, unlike isInstanceOf below, which rejects null.
        return (T) obj;
    }

    public static <T> T notNull(String name, T object) {
        if (object == null) {
            throw create(ErrorMessageBuilder.fail(NULL_EXCEPTION)
                    .arg0(name)
                    .build());
        }
        return object;
    }

    public static String notBlank(String name, String s) {
        if (isBlank(s)) {
            throw create(ErrorMessageBuilder.fail(BLANK_EXCEPTION)
                    .arg0(name)
                    .build());
        }
        return s;
    }

    /**
     * The generic T keeps the caller's concrete collection type, so no cast is needed on the
     * returned value.
     */
    public static <E, T extends Collection<E>> T notEmpty(String name, T collection) {
        if (isEmpty(collection)) {
            throw create(ErrorMessageBuilder.fail(EMPTY_COLLECTION_EXCEPTION)
                    .arg0(name)
                    .build());
        }
        return collection;
    }

    public static <K, V, T extends Map<K, V>> T notEmpty(String name, T map) {
        if (isEmpty(map)) {
            throw create(ErrorMessageBuilder.fail(EMPTY_MAP_EXCEPTION)
                    .arg0(name)
                    .build());
        }
        return map;
    }

    /**
     * Fails when type is null, and also when obj is null, because Class.isInstance(null) is false.
     */
    public static <T> T isInstanceOf(Class<?> type, T obj) {
        if (type != null && type.isInstance(obj)) {
            return obj;
        }
        // Optional keeps a null obj or type from throwing a NullPointerException while the message
        // is built; the missing side is passed as a null argument instead.
        throw create(ErrorMessageBuilder.fail(ILLEGAL_INSTANCE_OF)
                .arg0(Optional.ofNullable(obj)
                        .map(s -> s.getClass().getName())
                        .orElse(null))
                .arg1(Optional.ofNullable(type)
                        .map(s -> type.getName())
                        .orElse(null))
                .build());
    }

    /**
     * Takes the collection first and the name second, the reverse of every other guard here; a
     * null collection is accepted and returned as is.
     */
    public static <E, T extends Collection<E>> T noNullElements(T collection, String name) {
        if (collection != null) {
            for (Object element : collection) {
                if (element == null) {
                    throw create(ErrorMessageBuilder.fail(ErrorCodeEnum.NULL_ELEMENT_IN_COLLECTION)
                            .arg0(name)
                            .build());
                }
            }
        }
        return collection;
    }

    /**
     * Single place where every failed guard in this class turns its message into a
     * GenericException.
     */
    private static GenericException create(ErrorMessage errorMessage) {
        return new GenericException(errorMessage);
    }

}
