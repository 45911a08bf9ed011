/*
 * Adapts Fastjson2 to IJson: init turns a JsonInitParam into writer features kept in one field,
 * which toJson applies on each call, while the three parse methods ignore that state. Before init,
 * or when init gets another parameter type, output uses Fastjson2 defaults.
 */
package io.gitee.gzcltech.cyber.json.fastjson;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.JSONReader;
import com.alibaba.fastjson2.JSONWriter;
import com.alibaba.fastjson2.TypeReference;

import io.gitee.gzcltech.cyber.json.IJson;
import io.gitee.gzcltech.cyber.json.JsonInitParam;
import io.gitee.gzcltech.cyber.model.spi.Initializable;
import io.gitee.gzcltech.cyber.model.spi.LoadLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Fastjson2 实现，order=70。
 */
@LoadLevel(name = "fastjson", order = 70)
public class FastjsonJson implements IJson, Initializable {

    /**
     * Empty by default, which sends toJson to the plain overload.
     */
    private JSONWriter.Feature[] writerFeatures = new JSONWriter.Feature[0];

    @Override
    public void init(Object param) {
        // Any other parameter type leaves the current features untouched.
        if (param instanceof JsonInitParam initParam) {
            List<JSONWriter.Feature> features = new ArrayList<>();
            if (initParam.isPrettyPrint()) {
                features.add(JSONWriter.Feature.PrettyFormat);
            }
            if (initParam.isSerializeNulls()) {
                features.add(JSONWriter.Feature.WriteNulls);
            }
            // Replaces rather than merges, so a later init with both flags false clears earlier
            // features.
            this.writerFeatures = features.toArray(new JSONWriter.Feature[0]);
        }
    }

    @Override
    public String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        if (writerFeatures.length > 0) {
            return JSON.toJSONString(obj, writerFeatures);
        }
        return JSON.toJSONString(obj);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T fromJson(String json, Class<T> clazz) {
        // Empty text returns null instead of reaching the parser.
        if (json == null || json.isEmpty()) {
            return null;
        }
        return (T) JSON.parseObject(json, clazz);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Object> fromJsonToMap(String json) {
        if (json == null || json.isEmpty()) {
            // Immutable, so callers must not add to the result on empty input.
            return Collections.emptyMap();
        }
        JSONObject jsonObject = JSON.parseObject(json);
        // The anonymous TypeReference carries the generic Map type, so the result is a plain map
        // built without reader features.
        return (Map<String, Object>) jsonObject.toJavaObject(new TypeReference<Map<String, Object>>() {
        }.getType(), new JSONReader.Feature[0]);
    }

    @Override
    public <T> List<T> fromJsonToArray(String json, Class<T> clazz) {
        if (json == null || json.isEmpty()) {
            return Collections.emptyList();
        }
        JSONArray jsonArray = JSON.parseArray(json);
        // Each array element is converted to clazz.
        return jsonArray.toJavaList(clazz, new JSONReader.Feature[0]);
    }
}
