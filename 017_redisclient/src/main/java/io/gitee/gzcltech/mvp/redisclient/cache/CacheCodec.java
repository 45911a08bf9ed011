/*
 * A Redisson codec that stores map values as raw byte arrays but encodes and decodes map keys as
 * strings, matching the String-keyed byte maps the cache builds.
 */
package io.gitee.gzcltech.mvp.redisclient.cache;

import org.redisson.client.codec.ByteArrayCodec;
import org.redisson.client.codec.StringCodec;
import org.redisson.client.protocol.Decoder;
import org.redisson.client.protocol.Encoder;

public class CacheCodec extends ByteArrayCodec {

    public static final CacheCodec INSTANCE = new CacheCodec();

    @Override
    public Decoder<Object> getMapKeyDecoder() {
        return StringCodec.INSTANCE.getValueDecoder();
    }

    @Override
    public Encoder getMapKeyEncoder() {
        return StringCodec.INSTANCE.getValueEncoder();
    }

}
