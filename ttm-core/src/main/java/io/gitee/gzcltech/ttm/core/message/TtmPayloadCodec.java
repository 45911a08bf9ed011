/*
 * Turns payloads into text and back, keyed by a TtmPayloadType. infer picks the type from the
 * object's class, encode writes JSON for every type except STRING, and decode reads the text back
 * as the matching class. Sender and receiver must use the same type for one payload.
 */
package io.gitee.gzcltech.ttm.core.message;

import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;

import java.util.Map;

/**
 * 按 {@link TtmPayloadType} 编解码负载：JSON 类型经 {@link TtmGson}，STRING 原样传递。
 */
public final class TtmPayloadCodec {

    private TtmPayloadCodec() {
    }

    /** 按顺序推断负载类型：TransGlobal → CoordinatorResult → BranchResult → Map → STRING。 */
    public static TtmPayloadType infer(Object data) {
        if (data instanceof TransGlobal) {
            return TtmPayloadType.TRANS_GLOBAL;
        }
        if (data instanceof CoordinatorResult) {
            return TtmPayloadType.COORDINATOR_RESULT;
        }
        if (data instanceof BranchResult) {
            return TtmPayloadType.BRANCH_RESULT;
        }
        if (data instanceof Map) {
            return TtmPayloadType.CLIENT_MAP;
        }
        return TtmPayloadType.STRING;
    }

    public static String encode(TtmPayloadType type, Object data) {
        if (type == TtmPayloadType.STRING) {
            // For STRING, null stays null and anything else becomes its String.valueOf text.
            return data == null ? null : String.valueOf(data);
        }
        return TtmGson.get().toJson(data);
    }

    public static Object decode(TtmPayloadType type, String text) {
        // Null text decodes to null whatever the type.
        if (type == TtmPayloadType.STRING || text == null) {
            return text;
        }
        return switch (type) {
            case TRANS_GLOBAL -> TtmGson.get().fromJson(text, TransGlobal.class);
            case COORDINATOR_RESULT -> TtmGson.get().fromJson(text, CoordinatorResult.class);
            case BRANCH_RESULT -> TtmGson.get().fromJson(text, BranchResult.class);
            // CLIENT_MAP gives a generic Map whose numbers follow TtmGson's LONG_OR_DOUBLE rule;
            // TtmClientPayload's getters then convert its nested values.
            case CLIENT_MAP -> TtmGson.get().fromJson(text, Map.class);
            case STRING -> text;
        };
    }
}
