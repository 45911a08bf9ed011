/*
 * Holds one shared Gson that leaves HTML characters unescaped and reads untyped JSON numbers as
 * Long when they are integral, otherwise as Double.
 */
package io.gitee.gzcltech.ttm.core.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

/**
 * TTM 共用的 Gson 实例。
 */
public final class TtmGson {

    private static final Gson GSON = new GsonBuilder()
            .disableHtmlEscaping()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    private TtmGson() {
    }

    public static Gson get() {
        return GSON;
    }
}
