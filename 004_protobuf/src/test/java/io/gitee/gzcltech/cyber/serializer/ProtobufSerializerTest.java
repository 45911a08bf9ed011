/*
 * Tests the protobuf serializers in three checks. The extension loader must return exactly the
 * binary serializer and then the JSON one. The binary serializer must round-trip a Timestamp both
 * inside a four-byte "PBUF" envelope and as raw bytes. The JSON serializer must round-trip a
 * Struct only when the target class is named. Each test builds its own serializer, so the constant
 * timestamp is the only shared state.
 */
package io.gitee.gzcltech.cyber.serializer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.protobuf.Struct;
import com.google.protobuf.Timestamp;
import com.google.protobuf.Value;

import io.gitee.gzcltech.cyber.model.spi.ExtensionLoader;
import io.gitee.gzcltech.cyber.serializer.protobuf.ProtobufJsonSerializer;
import io.gitee.gzcltech.cyber.serializer.protobuf.ProtobufSerializer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class ProtobufSerializerTest {

    /**
     * A non-zero nanos value alongside the seconds makes each equality check compare both fields
     * of the message.
     */
    private static final Timestamp TS = Timestamp.newBuilder().setSeconds(1_700_000_000L).setNanos(5).build();

    @Test
    void loaderOrdersBinaryBeforeJson() {
        List<ISerializer> serializers = ExtensionLoader.getExtensionLoader(ISerializer.class).getActivateExtensions();
        // Two extensions exactly, binary first: this pins both the set of active ISerializer
        // implementations on this class path and their order.
        assertEquals(2, serializers.size());
        assertInstanceOf(ProtobufSerializer.class, serializers.get(0));
        assertInstanceOf(ProtobufJsonSerializer.class, serializers.get(1));
    }

    @Test
    void binaryRoundTripsWithAndWithoutEnvelope() {
        ProtobufSerializer serializer = new ProtobufSerializer();
        byte[] wrapped = serializer.serialize(TS);
        assertEquals("PBUF", new String(wrapped, 0, 4, StandardCharsets.US_ASCII));
        Timestamp back = serializer.deserialize(wrapped);
        assertEquals(TS, back);

        byte[] raw = serializer.serializeRaw(TS);
        assertEquals(TS, serializer.deserializeRaw(raw, Timestamp.class));
        assertEquals(TS, ProtobufSerializer.fromBytes(ProtobufSerializer.toBytes(TS), Timestamp.class));
        // Raw bytes carry no "PBUF" prefix, so the envelope-reading deserialize must refuse them
        // with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> serializer.deserialize(raw));
        // A String is not a protobuf message, so the binary serializer refuses it instead of
        // producing bytes.
        assertThrows(IllegalArgumentException.class, () -> serializer.serialize("not a message"));
    }

    @Test
    void jsonRoundTripsWithAType() {
        ProtobufJsonSerializer serializer = new ProtobufJsonSerializer();
        Struct struct = Struct.newBuilder()
                .putFields("name", Value.newBuilder().setStringValue("n").build())
                .putFields("size", Value.newBuilder().setNumberValue(3).build())
                .build();
        byte[] json = serializer.serialize(struct);
        assertEquals(struct, serializer.deserialize(json, Struct.class));
        // JSON callers must use the overload that names the class, because the one-argument form
        // is expected to throw.
        assertThrows(UnsupportedOperationException.class, () -> serializer.deserialize(json));
    }
}
