/*
 * Config mapper whose default putIfPresent ignores current and returns target.
 */
package io.gitee.gzcltech.mvp.config;

import java.util.function.Function;

public interface Mapper<T> extends Function<Config,T> {
    public default T putIfPresent(T target,T current){
        return target;
    }
}
