/*
 * Picks the TtmPayloadType the serializer writes when the caller supplied no type header.
 */
package io.gitee.gzcltech.ttm.server.adapter.kafka;

import io.gitee.gzcltech.ttm.core.message.TtmPayloadCodec;
import io.gitee.gzcltech.ttm.core.message.TtmPayloadType;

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
        return TtmPayloadCodec.infer(data);
    }
}
