package io.gitee.gzcltech.cyber.model.context;

import io.gitee.gzcltech.cyber.model.rbac.UserMO;

import java.util.Date;
import java.util.concurrent.Callable;

public interface IContext {

    /**
     * 将指定的值放入上下文中。
     *
     * @param key   键。
     * @param value 值。
     * @param <T>   值的类型。
     * @return 之前与键关联的值，如果没有则为{@code null}。
     */
    <T> T put(Object key, T value);

    /**
     * 根据给定的键从上下文中检索值。
     *
     * @param key 键。
     * @param <T> 值的类型。
     * @return 与键关联的值，如果键不存在则为{@code null}。
     */
    <T> T get(Object key);

    /**
     * Reads the "USER" key; the cast is unchecked, so a value of another type fails only at the
     * caller's use site.
     */
    default UserMO getUser(){
        return this.get("USER");
    }
    default String getTraceId(){
        return this.getAsString("TRACE-ID");
    }

    /**
     * These typed getters only cast, they never convert; a stored Integer read through getAsLong
     * throws ClassCastException where it is assigned.
     */
    default String getAsString(Object key) {
        return this.get(key);
    }

    default Integer getAsInt(Object key) {
        return this.get(key);
    }

    default Long getAsLong(Object key) {
        return this.get(key);
    }

    default Double getAsDouble(Object key) {
        return this.get(key);
    }

    default Date getAsDate(Object key) {
        return this.get(key);
    }

    /**
     * 从上下文中删除给定键的值。
     *
     * @param key 要删除的键。
     * @param <T> 值的类型。
     * @return 之前与键关联的值，如果键不存在则为{@code null}。
     */
    <T> T remove(Object key);

    /**
     * 清除上下文中的所有元素。
     */
    void clear();

    /**
     * 将给定的{@link Runnable}包装在一个新的{@link Runnable}中，该{@link Runnable}捕获当前线程的上下文。
     *
     * @param runnable 要包装的{@link Runnable}。
     * @return 新的{@link Runnable}实例。
     */
    Runnable wrap(Runnable runnable);

    /**
     * 将给定的{@link Callable}包装在一个新的{@link Callable}中，该{@link Callable}捕获当前线程的上下文。
     *
     * @param callable 要包装的{@link Callable}。
     * @param <V>      可能计算结果的类型。
     * @return 新的{@link Callable}实例。
     */
    <V> Callable<V> wrap(Callable<V> callable);

    /**
     * 指示当前线程是否已初始化上下文。
     *
     * @return 如果当前线程已初始化上下文，则为{@code true}，否则为{@code false}。
     */
    default boolean isCurrentThreadInitialized() {
        // Implementations that do not override this always report false, so the factory will do
        // the dummy put and remove on every call.
        return false;
    }
}
