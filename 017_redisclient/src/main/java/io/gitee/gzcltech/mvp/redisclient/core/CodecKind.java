/*
 * Maps a configured codec name to a Redisson codec: resolve matches the text to a constant
 * ignoring case, and toCodec builds the codec for that constant. For example, "kryo5" resolves to
 * KRYO5, whose toCodec gives a new Kryo5Codec. JACKSON and BYTES return a shared INSTANCE, while
 * every other constant builds a new codec on each call.
 */
package io.gitee.gzcltech.mvp.redisclient.core;

import java.util.Arrays;

import org.redisson.client.codec.ByteArrayCodec;
import org.redisson.client.codec.Codec;
import org.redisson.client.codec.StringCodec;
import org.redisson.codec.AvroJacksonCodec;
import org.redisson.codec.CborJacksonCodec;
import org.redisson.codec.IonJacksonCodec;
import org.redisson.codec.JsonJacksonCodec;
import org.redisson.codec.Kryo5Codec;
import org.redisson.codec.KryoCodec;
import org.redisson.codec.LZ4Codec;
import org.redisson.codec.MsgPackJacksonCodec;
import org.redisson.codec.SerializationCodec;
import org.redisson.codec.SmileJacksonCodec;
import org.redisson.codec.SnappyCodecV2;

/**
 * Redisson 编解码器类型；SNAPPY 与 SNAPPYV2 均使用 {@link SnappyCodecV2}。
 */
public enum CodecKind {

    JACKSON,
    AVRO,
    STRING,
    BYTES,
    KRYO5,
    KRYO,
    LZ4,
    SMILE,
    CBOR,
    MSGPACK,
    ION,
    JDK,
    SNAPPY,
    SNAPPYV2;

    public Codec toCodec() {
        return switch (this) {
            case JACKSON -> JsonJacksonCodec.INSTANCE;
            // Passes this enum's class loader so the Avro codec resolves classes from the same
            // loader as this library.
            case AVRO -> new AvroJacksonCodec(CodecKind.class.getClassLoader());
            case BYTES -> ByteArrayCodec.INSTANCE;
            case KRYO5 -> new Kryo5Codec();
            case KRYO -> new KryoCodec();
            case LZ4 -> new LZ4Codec();
            case SMILE -> new SmileJacksonCodec();
            case CBOR -> new CborJacksonCodec();
            case MSGPACK -> new MsgPackJacksonCodec();
            case ION -> new IonJacksonCodec();
            case JDK -> new SerializationCodec();
            case SNAPPY, SNAPPYV2 -> new SnappyCodecV2();
            case STRING -> new StringCodec();
            default -> null;
        };
    }


    /**
     * Returns null, not an exception, when kind is null or names no constant, so callers must
     * check the result.
     */
    public static CodecKind resolve(String kind) {
        return Arrays.stream(CodecKind.values())
                .filter(s -> s.name().equalsIgnoreCase(kind)).findFirst().orElse(null);
    }
}
