package io.gitee.gzcltech.cyber.serializer;

import io.gitee.gzcltech.cyber.model.spi.Extension;

/**
 * Object to bytes and back, implemented by the registered formats and loaded through
 * {@link io.gitee.gzcltech.cyber.model.spi.ExtensionLoader}.
 */
@Extension
public interface ISerializer {

    <T> byte[] serialize(T t);

    <T> T deserialize(byte[] bytes);
}
