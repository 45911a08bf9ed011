/*
 * Turns protobuf MessageLite objects into bytes and back, in two forms. serialize writes a
 * self-describing envelope: magic, class name, payload length, then the raw protobuf bytes.
 * Because of that envelope, deserialize needs no type from the caller: it checks the magic with
 * isWrappedFormat, and deserializeWrapped then loads the named class and rebuilds the message
 * through its newBuilder. serializeRaw, deserializeRaw and the static toBytes and fromBytes skip
 * the envelope and rely on the caller to supply the type. The two forms do not mix: deserialize
 * refuses raw bytes, and the raw readers do not expect the header.
 */
package io.gitee.gzcltech.cyber.serializer.protobuf;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import io.gitee.gzcltech.cyber.model.spi.LoadLevel;
import io.gitee.gzcltech.cyber.serializer.ISerializer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * Protobuf 二进制序列化器
 * 
 * 使用 Protocol Buffers 二进制格式进行序列化/反序列化
 * 
 * 适用场景：
 * - 追求高性能和小空间大小
 * - 跨语言通信（其他语言也支持 Protobuf）
 * - 需要严格的 schema 定义
 * - 存储空间敏感的场景（二进制格式最紧凑）
 * 
 * 特点：
 * - 二进制格式，体积小，序列化/反序列化速度快
 * - 强类型定义，schema 驱动
 * - 向前和向后兼容性好（可以安全地添加新字段）
 * - 自动代码生成（protoc 编译器）
 * - 跨语言支持（Java、Python、C++、Go 等）
 * 
 * 双层封装格式：
 * ┌─────────┬──────────────┬──────────┬────────────────┐
 * │ PBUF    │ ClassName    │ Length   │ ProtoBytes     │
 * │ Magic   │ UTF-8 String │ 4 bytes  │ Raw protobuf   │
 * └─────────┴──────────────┴──────────┴────────────────┘
 * - Magic: 4 字节，"PBUF" (0x50425546)
 * - ClassName: UTF-8 字符串，包含完整类名
 * - Length: 4 字节，protobuf 数据长度
 * - ProtoBytes: 原始 protobuf 数据
 * 
 * 使用前提：
 * - 消息必须是由 protoc 编译器生成的 Java 类
 * - 消息类必须实现 MessageLite 或 Message 接口
 * - 必须有对应的 .proto 定义文件
 * 
 * @see com.google.protobuf.MessageLite 所有 Protobuf 消息的父类
 */
@LoadLevel(name = "PROTOBUF", order = 100)
public class ProtobufSerializer implements ISerializer {

    /** 魔数 "PBUF", 用于标识序列化格式 */
    private static final byte[] MAGIC = {'P', 'B', 'U', 'F'};

    /**
     * 将 Protobuf 消息对象序列化为字节数组（双层封装格式）
     * 
     * 序列化流程：
     * 1. 写入魔数 "PBUF" (4字节)
     * 2. 写入类名 (UTF串: short长度 + UTF-8字节)
     * 3. 写入 protobuf 数据长度 (4字节)
     * 4. 写入原始 protobuf 数据
     * 
     * @param <T> 消息类型，必须是 MessageLite 的子类
     * @param t 要序列化的 Protobuf 消息
     * @return 双层封装格式的字节数组
     * @throws IllegalArgumentException 如果对象为空或不是 Protobuf 消息
     * 
     * 注意：
     * - 使用双层封装格式，包含类名信息，支持通用反序列化
     * - 如需原始 protobuf 格式，请使用 serializeRaw() 方法
     */
    @Override
    public <T> byte[] serialize(T t) {
        if (t == null) {
            throw new IllegalArgumentException("object is null");
        }

        // Protobuf 序列化要求对象必须是 MessageLite 类型
        if (t instanceof MessageLite message) {
            // Every MessageLite goes into the envelope, including full Message types. Raw output
            // comes only from serializeRaw or toBytes.
            return serializeWrapped(message);
        } else {
            throw new IllegalArgumentException(
                    "Object must be a Protobuf MessageLite instance, but got: " + t.getClass().getName()
            );
        }
    }

    /**
     * 双层封装格式序列化（内部方法）
     * 
     * @param message Protobuf 消息对象
     * @return 双层封装格式的字节数组
     */
    private byte[] serializeWrapped(MessageLite message) {
        // try-with-resources closes both streams. DataOutputStream writes its ints big-endian, so
        // the byte layout is the same on every platform.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
             DataOutputStream dos = new DataOutputStream(baos)) {
            
            // 1. 写入魔数
            dos.write(MAGIC);
            
            // 2. 写入类名
            String className = message.getClass().getName();
            // writeUTF writes a 2-byte length followed by modified UTF-8, so a name such as "a.B"
            // takes 2 + 3 = 5 bytes. A name longer than 65535 encoded bytes throws
            // UTFDataFormatException, which is rethrown below as IllegalArgumentException.
            dos.writeUTF(className);
            
            // 3. 写入 protobuf 数据
            byte[] protoBytes = message.toByteArray();
            // The length prefix tells the reader where the payload ends. For the 3-character name
            // and a 10-byte message, the output is 4 + 5 + 4 + 10 = 23 bytes.
            dos.writeInt(protoBytes.length);
            dos.write(protoBytes);
            
            // DataOutputStream keeps no buffer of its own, so every byte is already in baos when
            // it is copied out here, before the streams close.
            return baos.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to serialize Protobuf message", e);
        }
    }

    /**
     * 将 Protobuf 消息序列化为原始 protobuf 格式（无封装）
     * 
     * @param message Protobuf 消息对象
     * @return 原始 protobuf 格式的字节数组
     * 
     * 使用场景：
     * - 与外部系统交互，需要标准 protobuf 格式
     * - 需要使用 fromBytes(byte[], Builder) 方法反序列化
     * - 需要将二进制传递给项目外部的代码
     */
    public byte[] serializeRaw(MessageLite message) {
        // Null is refused with NullPointerException here, where serialize uses
        // IllegalArgumentException. The result carries no magic and no class name.
        Objects.requireNonNull(message, "message is null");
        return message.toByteArray();
    }

    /**
     * 反序列化双层封装格式的字节数组
     * 
     * 从封装中读取类名，据此创建对应的消息对象。
     * 原始 protobuf 格式（无魔数）不支持此方法，
     * 请改用 deserializeRaw(byte[], Class) 并指定消息类型。
     * 
     * @param bytes 序列化的字节数组
     * @return 反序列化后的消息对象
     * @throws IllegalArgumentException 如果字节数组为空、不是双层封装格式或解析失败
     */
    @Override
    public <T> T deserialize(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("bytes is null");
        }
        
        // The magic is checked before any header parsing, so raw input is reported as raw and not
        // as a broken header.
        if (!isWrappedFormat(bytes)) {
            throw new IllegalArgumentException(
                    "Raw Protobuf bytes detected. Use deserializeRaw(byte[], Class) with explicit message type instead."
            );
        }
        
        return deserializeWrapped(bytes);
    }

    /**
     * 双层封装格式反序列化（内部方法）
     * 
     * @param bytes 双层封装格式的字节数组
     * @return 反序列化后的消息对象
     */
    private <T> T deserializeWrapped(byte[] bytes) {
        try (ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
             DataInputStream dis = new DataInputStream(bais)) {
            
            // 1. 读取魔数
            byte[] magic = new byte[MAGIC.length];
            // These bytes are read only to skip past them. Their content was already checked by
            // isWrappedFormat in deserialize, which is this method's only caller.
            dis.readFully(magic);
            
            // 2. 读取类名
            String className = dis.readUTF();
            
            // 3. 读取 protobuf 数据
            int protoLen = dis.readInt();
            // For a ByteArrayInputStream, available() is exactly the number of bytes left. A
            // declared length of 1000 with 10 bytes left is refused before any array is allocated,
            // and so is a negative length.
            if (protoLen < 0 || protoLen > bais.available()) {
                throw new IOException("Invalid protobuf data length: " + protoLen);
            }
            byte[] protoBytes = new byte[protoLen];
            // Thanks to the check above, this read fills the whole array. Any bytes after the
            // payload are left unread.
            dis.readFully(protoBytes);
            
            // 4. 获取类并反序列化（先不初始化，校验通过后才会触发类初始化）
            Class<?> clazz = Class.forName(className, false, ProtobufSerializer.class.getClassLoader());
            // Class.forName above passes initialize=false, so the named class's static
            // initializers run only if this check passes. The name comes from the input, and a
            // name such as java.lang.String is refused here.
            if (!MessageLite.class.isAssignableFrom(clazz)) {
                throw new IllegalArgumentException(
                        "Class is not a Protobuf MessageLite: " + className
                );
            }
            
            // Calling newBuilder initializes the class. A MessageLite type with no public static
            // newBuilder fails with NoSuchMethodException, which is caught below.
            @SuppressWarnings("unchecked")
            MessageLite.Builder builder = (MessageLite.Builder) clazz.getMethod("newBuilder").invoke(null);
            builder.mergeFrom(protoBytes);
            
            @SuppressWarnings("unchecked")
            T result = (T) builder.build();
            return result;
            
        } catch (ClassNotFoundException e) {
            // Thrown when the class named in the header cannot be found by the class loader that
            // loaded ProtobufSerializer.
            throw new IllegalArgumentException("Protobuf message class not found", e);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException("Failed to create Protobuf message builder", e);
        } catch (InvalidProtocolBufferException e) {
            // This catch must come before the IOException catch, because
            // InvalidProtocolBufferException extends IOException, and Java rejects a subclass
            // catch placed after its superclass.
            throw new IllegalArgumentException("Failed to parse Protobuf message bytes", e);
        } catch (IOException e) {
            // The remaining cases are the bad length above, truncated input (EOFException from
            // readFully, readUTF or readInt) and malformed modified UTF-8 in the class name.
            throw new IllegalArgumentException("Failed to read wrapped Protobuf bytes", e);
        }
    }

    /**
     * 类型安全的反序列化（原始 protobuf 格式）
     * 
     * 将原始 protobuf 字节数组转换为指定的 Protobuf 消息对象
     * 
     * 实现步骤：
     * 1. 通过反射获取消息类的 newBuilder() 方法
     * 2. 调用 newBuilder() 创建 Builder 实例
     * 3. 使用 Builder 的 mergeFrom 方法解析字节数组
     * 4. 构建并返回消息对象
     * 
     * 注意：
     * - messageClass 不能为 null
     * - 消息类必须包含 newBuilder() 静态方法（protoc 生成的消息类都有）
     * - 如果字节数组不是有效的 Protobuf 格式，会抛出异常
     * - 此方法不会读取魔数和类名，只解析原始 protobuf 数据
     * 
     * 使用示例：
     * <pre>{@code
     * ProtobufSerializer serializer = new ProtobufSerializer();
     * // 原始 protobuf 数据，无封装
     * byte[] rawBytes = someBytes;
     * UserProfile user = serializer.deserializeRaw(rawBytes, UserProfile.class);
     * }</pre>
     * 
     * @param bytes 原始 protobuf 字节数组
     * @param messageClass 目标消息的 Class 对象
     * @return 反序列化后的消息对象
     * @throws IllegalArgumentException 如果参数无效或解析失败
     * 
     * @see #serializeRaw(MessageLite) 对应的序列化方法
     */
    public <T extends MessageLite> T deserializeRaw(byte[] bytes, Class<T> messageClass) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("bytes is null");
        }
        // A null class gives NullPointerException here, while empty bytes give
        // IllegalArgumentException.
        Objects.requireNonNull(messageClass, "messageClass is null");

        try {
            // 通过反射创建 Builder 实例
            Method newBuilderMethod = messageClass.getMethod("newBuilder");
            MessageLite.Builder builder = (MessageLite.Builder) newBuilderMethod.invoke(null);
            
            // 将字节数组解析到 Builder
            builder.mergeFrom(bytes);
            
            // 构建并返回消息对象
            return messageClass.cast(builder.build());
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalArgumentException(
                    "Failed to create Protobuf message builder for: " + messageClass.getName(), 
                    e
            );
        } catch (InvalidProtocolBufferException e) {
            // No magic check is made, so envelope output from serialize passed here goes straight
            // to mergeFrom as if the header were protobuf data.
            throw new IllegalArgumentException("Failed to parse raw Protobuf bytes", e);
        }
    }

    /**
     * 检查字节数组是否是双层封装格式
     * 
     * @param bytes 要检查的字节数组
     * @return true 如果是双层封装格式，false 如果是原始 protobuf
     */
    private boolean isWrappedFormat(byte[] bytes) {
        // Arrays shorter than four bytes, such as a 2-byte raw message, count as raw.
        if (bytes.length < MAGIC.length) {
            return false;
        }
        // Only the first four bytes are compared, so a raw payload that happens to start with
        // those bytes is treated as wrapped.
        for (int i = 0; i < MAGIC.length; i++) {
            if (bytes[i] != MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * 便捷方法：将 Protobuf 消息转换为原始字节数组（无封装）
     * 
     * @param <T> 消息类型，必须是 MessageLite 的子类
     * @param message Protobuf 消息对象
     * @return 字节数组
     */
    public static <T extends MessageLite> byte[] toBytes(T message) {
        // Gives the same bytes as serializeRaw, but is static and does no explicit null check, so
        // a null message fails on the method call.
        return message.toByteArray();
    }

    /**
     * 便捷方法：从原始字节数组创建 Protobuf 消息
     * 
     * @param <T> 消息类型
     * @param bytes 字节数组（原始 protobuf 格式）
     * @param messageClass 消息类
     * @return 消息对象
     */
    public static <T extends MessageLite> T fromBytes(byte[] bytes, Class<T> messageClass) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("bytes is null or empty");
        }
        
        // Uses the class's static parseFrom(byte[]) and not newBuilder. The (Object) cast below
        // passes the array as one argument, so it is not spread out as varargs.
        try {
            // 获取 parseFrom 静态方法
            Method parseFromMethod = messageClass.getMethod("parseFrom", byte[].class);
            // 调用静态方法解析
            return (T) parseFromMethod.invoke(null, (Object) bytes);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(
                    "Class " + messageClass.getName() + " does not have parseFrom method. " +
                            "Make sure it's a protoc-generated Protobuf MessageLite class.", 
                    e
            );
        } catch (ReflectiveOperationException e) {
            // Malformed bytes end here: parseFrom's InvalidProtocolBufferException arrives wrapped
            // in an InvocationTargetException, which becomes the cause of the new exception.
            throw new IllegalArgumentException(
                    "Failed to parse Protobuf bytes for " + messageClass.getName(), 
                    e
            );
        }
    }

    /**
     * 便捷方法：从原始字节数组创建 Protobuf 消息
     * 
     * @param <T> 消息类型，必须是 MessageLite 的子类
     * @param bytes 字节数组（原始 protobuf 格式）
     * @param builder 消息构建器
     * @return 消息对象
     */
    @SuppressWarnings("unchecked")
    public static <T extends MessageLite> T fromBytes(byte[] bytes, MessageLite.Builder builder) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("bytes is null or empty");
        }
        
        try {
            // The caller owns the builder, and the bytes are merged into whatever it already
            // holds. A reused builder therefore combines old and new scalar values and appends to
            // its repeated fields.
            builder.mergeFrom(bytes);
            // The cast is unchecked, so a T that does not match the builder's message type fails
            // with ClassCastException where the caller uses the result.
            return (T) builder.build();
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException("Failed to parse Protobuf bytes", e);
        }
    }
}
