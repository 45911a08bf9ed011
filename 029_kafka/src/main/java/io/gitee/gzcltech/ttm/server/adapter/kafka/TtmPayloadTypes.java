/*
 * Picks the TtmPayloadType the serializer writes when the caller supplied no type header.
 */
package io.gitee.gzcltech.ttm.server.adapter.kafka;

import io.gitee.gzcltech.ttm.core.message.TtmPayloadType;
import io.gitee.gzcltech.ttm.core.model.BranchResult;
import io.gitee.gzcltech.ttm.core.model.CoordinatorResult;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;

import java.util.Map;

/**
 * Infers the payload type of an outgoing object.
 */
final class TtmPayloadTypes {

    private TtmPayloadTypes() {
    }

    /**
     * Checks run in order and the first match wins, so an object that is both a TransGlobal and a
     * Map is tagged TRANS_GLOBAL. Anything unmatched, such as a String or a number, becomes
     * STRING.
     */
    static TtmPayloadType infer(Object data) {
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
}
