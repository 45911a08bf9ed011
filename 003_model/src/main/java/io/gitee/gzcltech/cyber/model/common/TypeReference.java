/*
 * Captures a generic type argument at runtime: a subclass, typically anonymous, fixes T, and the
 * constructor reads it from the generic superclass for getType.
 */
package io.gitee.gzcltech.cyber.model.common;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TypeReference<T> {

    private static final ConcurrentMap<Type, Type> classTypeCache = new ConcurrentHashMap<>(16, 0.75F, 1);
    protected final Type _type;

    protected TypeReference() {
        Type superClass = this.getClass().getGenericSuperclass();
        // A subclass with no type argument has a plain Class superclass, leaving nothing to
        // capture.
        if (superClass instanceof Class) {
            throw new IllegalArgumentException("Internal error: TypeReference constructed without actual type information");
        } else {
            Type type0 = ((ParameterizedType) superClass).getActualTypeArguments()[0];
            // putIfAbsent followed by get makes concurrent constructors for equal types share the
            // one Type instance stored first.
            Type cachedType = classTypeCache.get(type0);
            if (cachedType == null) {
                classTypeCache.putIfAbsent(type0, type0);
                cachedType = classTypeCache.get(type0);
            }

            this._type = cachedType;
        }
    }

    public Type getType() {
        return this._type;
    }
}
