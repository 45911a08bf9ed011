package io.gitee.gzcltech.cyber.json;

import io.gitee.gzcltech.cyber.model.spi.Extension;

import java.util.List;
import java.util.Map;

/**
 * JSON conversion, implemented by the registered JSON libraries and loaded through
 * {@link io.gitee.gzcltech.cyber.model.spi.ExtensionLoader}.
 */
@Extension
public interface IJson {

    String toJson(Object obj);

    <T> T fromJson(String json, Class<T> clazz);

    Map<String, Object> fromJsonToMap(String json);

    <T> List<T> fromJsonToArray(String json, Class<T> clazz);
}
