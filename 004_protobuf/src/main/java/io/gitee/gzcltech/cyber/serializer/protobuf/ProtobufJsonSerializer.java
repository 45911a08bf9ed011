/*
 * Turns full protobuf Message objects into UTF-8 JSON bytes and back, and is tagged with LoadLevel
 * as PROTOBUF_JSON. serialize runs the message through a shared printer that also emits fields
 * without presence at their default values. The JSON holds no type name, so the untyped
 * deserialize always refuses input. deserialize(byte[], Class) gets a fresh builder from the
 * class's static newBuilder, merges the parsed JSON into it and builds the result. Every failure
 * is reported as IllegalArgumentException, except the refusal in the untyped method.
 */
package io.gitee.gzcltech.cyber.serializer.protobuf;

import com.google.protobuf.Message;
import com.google.protobuf.util.JsonFormat;

import io.gitee.gzcltech.cyber.model.spi.LoadLevel;
import io.gitee.gzcltech.cyber.serializer.ISerializer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

/**
 * Protobuf JSON 序列化器
 * 
 * 使用 Protobuf 官方 JSON 格式进行序列化/反序列化
 * 
 * 适用场景：
 * - 需要人类可读的消息格式
 * - 开发调试阶段查看消息内容
 * - API 对外暴露的消息格式
 * - 日志记录
 * 
 * 特点：
 * - 使用 Protobuf 官方 JSON 映射规则
 * - 字段名使用 lowerCamelCase（firstName 而不是 first_name）
 * - 默认值字段不会省略
 * - 支持嵌套消息、枚举、oneof 等特性
 * 
 * 注意：
 * - 反序列化需要知道具体的消息类型，因此必须使用泛型版本的 deserialize 方法
 * 
 * @see JsonFormat.Printer#alwaysPrintFieldsWithNoPresence() 默认值字段处理
 * @see JsonFormat.Parser#ignoringUnknownFields() 未知字段忽略配置
 */
@LoadLevel(name = "PROTOBUF_JSON", order = 105)
public class ProtobufJsonSerializer implements ISerializer {

    /**
     * Protobuf JSON 打印机（用于序列化）
     * 
     * 配置说明：
     * - alwaysPrintFieldsWithNoPresence()：所有字段都输出（包括默认值）
     */
    private final JsonFormat.Printer printer = JsonFormat.printer().alwaysPrintFieldsWithNoPresence();
    
    /**
     * Protobuf JSON 解析器（用于反序列化）
     * 
     * 配置说明：
     * - ignoringUnknownFields()：忽略未知字段，提高兼容性
     */
    private final JsonFormat.Parser parser = JsonFormat.parser().ignoringUnknownFields();

    /**
     * 将 Protobuf 消息对象序列化为 JSON 字节数组
     * 
     * @param <T> 消息类型
     * @param t 要序列化的 Protobuf 消息
     * @return JSON 字节数组
     * @throws IllegalArgumentException 如果对象为空或不是 Protobuf 消息
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> byte[] serialize(T t) {
        // Null is rejected first, so the error message further down never calls getClass on a null
        // value.
        if (t == null) {
            throw new IllegalArgumentException("object is null");
        }

        // JSON 格式需要完整的 Message，不支持 MessageLite
        if (t instanceof Message message) {
            try {
                // print can throw InvalidProtocolBufferException, which is an IOException, for
                // example on an Any field whose type the printer cannot resolve, because no type
                // registry is set on it.
                String json = printer.print(message);
                // The JSON text is encoded as UTF-8, and deserialize(byte[], Class) decodes with
                // the same charset, so the two methods round-trip.
                return json.getBytes(StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalArgumentException("Failed to serialize Protobuf message to JSON", e);
            }
        } else {
            // Any object that is not a full Message lands here, for example a String, and the
            // message then names java.lang.String.
            throw new IllegalArgumentException(
                    "Object must be a full Protobuf Message instance (MessageLite not supported for JSON), but got: " 
                    + t.getClass().getName()
            );
        }
    }

    /**
     * 反序列化 JSON 字节数组为对象（不支持）
     * 
     * 原因：Protobuf JSON 格式需要知道具体的消息类型才能解析，
     *       使用泛型版本的 deserialize(byte[], Class<T>) 方法代替
     * 
     * @param <T> 泛型类型参数
     * @param bytes JSON 字节数组
     * @return 永远不会返回，总是抛出异常
     * @throws IllegalArgumentException 如果字节数组为空
     * @throws UnsupportedOperationException 字节数组非空时抛出，提示使用泛型版本的方法
     */
    @Override
    public <T> T deserialize(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("bytes is null");
        }

        throw new UnsupportedOperationException(
                "Raw byte deserialization is not supported for Protobuf JSON. "
                        + "Use deserialize(byte[], Class<T>) method "
                        + "with the specific message type."
        );
    }

    /**
     * 类型安全的 JSON 反序列化方法（泛型版本）
     * 
     * 将 JSON 字节数组转换为指定的 Protobuf 消息对象
     * 
     * 实现步骤：
     * 1. 通过反射获取消息类的 newBuilder() 方法
     * 2. 调用 newBuilder() 创建 Builder 实例
     * 3. 将 JSON 字节数组转换为字符串
     * 4. 使用 JsonFormat.Parser 解析 JSON 数据
     * 5. 构建并返回消息对象
     * 
     * JSON 格式要求：
     * - 字段名使用 lowerCamelCase（如 firstName, year_of_birth 也可以）
     * - 嵌套消息使用 JSON 对象表示
     * - 枚举使用字符串表示
     * - 重复字段使用 JSON 数组
     * 
     * 示例 JSON：
     * <pre>
     * {
     *   "firstName": "John",
     *   "lastName": "Doe",
     *   "email": "john.doe@example.com",
     *   "phones": [
     *     {
     *       "number": "555-4321",
     *       "type": "HOME"
     *     }
     *   ]
     * }
     * </pre>
     * 
     * @param <T> 消息类型，必须是 Protobuf 消息
     * @param bytes JSON 字节数组
     * @param messageClass 目标消息的 Class 对象
     * @return 反序列化后的消息对象
     * @throws IllegalArgumentException 如果参数无效、类不是消息、或解析失败
     * 
     * 注意：
     * - messageClass 不能为 null
     * - 消息类必须包含 newBuilder() 方法（protoc 生成的消息类都有）
     * - 如果 JSON 格式不正确，会抛出异常
     * - 未知字段会被忽略（由 parser 的 ignoringUnknownFields() 控制）
     * 
     * 使用示例：
     * <pre>{@code
     * ProtobufJsonSerializer serializer = new ProtobufJsonSerializer();
     * UserProfile user = serializer.deserialize(jsonBytes, UserProfile.class);
     * }</pre>
     */
    @SuppressWarnings("unchecked")
    public <T extends Message> T deserialize(byte[] bytes, Class<T> messageClass) {
        // A zero-length array gets the same message as null. The shortest input that parses is
        // "{}", which gives a message with every field at its default.
        if (bytes == null || bytes.length == 0) {
            throw new IllegalArgumentException("bytes is null");
        }
        if (messageClass == null) {
            throw new IllegalArgumentException("messageClass is null");
        }

        try {
            // 通过反射创建 Builder 实例
            Method newBuilderMethod = messageClass.getMethod("newBuilder");
            // newBuilder is static, so it is invoked with a null receiver. For protoc-generated
            // classes it returns a new empty builder each time, so no field values carry over
            // between calls.
            Message.Builder builder = (Message.Builder) newBuilderMethod.invoke(null);
            
            // 将 JSON 字节数组转换为字符串
            String json = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
            
            // 使用 Parser 合并 JSON 数据到 Builder
            parser.merge(json, builder);
            
            // 构建并返回消息对象
            return (T) builder.build();
        } catch (ReflectiveOperationException e) {
            // Covers a missing or inaccessible newBuilder and one that throws, which arrives as
            // InvocationTargetException. The error names the class that was asked for.
            throw new IllegalArgumentException(
                    "Failed to create Protobuf message builder for class: " + messageClass.getName(), 
                    e
            );
        } catch (IOException e) {
            // merge raises this for malformed JSON, wrong value types or unknown enum names.
            // Unknown field names raise nothing, because the parser ignores them, so
            // {"noSuchField": 1} yields a default message.
            throw new IllegalArgumentException("Failed to parse JSON to Protobuf message", e);
        }
    }
}
