/*
 * Reads and writes a pause marker inside a transaction's customData JSON. The marker is an "ops"
 * object that holds the status the transaction had before it was paused. All three public methods
 * go through parseRoot, which treats blank input as an empty object, so other top-level keys
 * survive each rewrite.
 */
package io.gitee.gzcltech.ttm.server.ops;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.gitee.gzcltech.ttm.core.util.StringUtils;

import java.util.Optional;

/**
 * 事务运维标记写入 {@link io.gitee.gzcltech.ttm.storage.model.TransGlobalStore#customData()}。
 */
public final class OpsCustomData {

    static final String OPS_KEY = "ops";
    static final String PAUSED_FROM = "pausedFrom";

    private OpsCustomData() {
    }

    /**
     * Replaces any existing "ops" object wholesale rather than merging into it.
     */
    public static String markPaused(String existingCustomData, String pausedFrom) {
        JsonObject root = parseRoot(existingCustomData);
        JsonObject ops = new JsonObject();
        ops.addProperty(PAUSED_FROM, pausedFrom);
        root.add(OPS_KEY, ops);
        return root.toString();
    }

    public static Optional<String> pausedFrom(String customData) {
        if (StringUtils.isBlank(customData)) {
            return Optional.empty();
        }
        JsonObject root = parseRoot(customData);
        if (!root.has(OPS_KEY) || !root.get(OPS_KEY).isJsonObject()) {
            return Optional.empty();
        }
        JsonObject ops = root.getAsJsonObject(OPS_KEY);
        if (!ops.has(PAUSED_FROM)) {
            return Optional.empty();
        }
        // A blank stored status counts as absent, so callers fall back to their own default.
        return Optional.ofNullable(ops.get(PAUSED_FROM).getAsString())
                .filter(io.gitee.gzcltech.ttm.core.util.StringUtils::isNotBlank);
    }

    public static String clearOps(String existingCustomData) {
        JsonObject root = parseRoot(existingCustomData);
        root.remove(OPS_KEY);
        // Returns empty text instead of "{}" when "ops" was the only key; for example,
        // {"ops":{...}} becomes "".
        return root.isEmpty() ? "" : root.toString();
    }

    private static JsonObject parseRoot(String existingCustomData) {
        if (StringUtils.isBlank(existingCustomData)) {
            return new JsonObject();
        }
        return JsonParser.parseString(existingCustomData).getAsJsonObject();
    }
}
