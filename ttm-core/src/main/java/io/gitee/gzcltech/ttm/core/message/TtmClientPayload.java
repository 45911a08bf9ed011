/*
 * Builds and reads the command maps a client sends to the coordinator. Each builder starts from a
 * HashMap tagged under KIND and adds named entries. kind, global, gid and the getters read those
 * entries back. The typed getters go through convert, which turns a value into a Gson tree and
 * reads it as the target type. That way one getter serves both an original object and a Map or
 * List decoded from JSON.
 */
package io.gitee.gzcltech.ttm.core.message;

import io.gitee.gzcltech.ttm.core.json.TtmGson;
import io.gitee.gzcltech.ttm.core.model.SagaStep;
import io.gitee.gzcltech.ttm.core.model.TccBranchRegistration;
import io.gitee.gzcltech.ttm.core.model.TransGlobal;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端发往协调器的复合命令：以 {@link #KIND} 区分种类的 Map（跨进程时按 CLIENT_MAP 传输）。
 * 协调器侧用 {@link #kind(Object)} 判别，再用各 getter 还原类型化的值；值可为原对象（同 JVM）
 * 或经 JSON 解码后的 Map/List。
 */
public final class TtmClientPayload {

    public static final String KIND = "ttm-kind";
    public static final String REGISTER_TCC_BRANCHES = "registerTccBranches";
    public static final String SUBMIT_TCC = "submitTcc";
    public static final String SUBMIT_SAGA = "submitSaga";
    public static final String PREPARE_MSG = "prepareMsg";

    /**
     * The TypeTokens keep the generic element types, so Gson builds lists of
     * TccBranchRegistration, SagaStep or String rather than lists of maps.
     */
    private static final Type BRANCHES = new TypeToken<List<TccBranchRegistration>>() { }.getType();
    private static final Type STEPS = new TypeToken<List<SagaStep>>() { }.getType();
    private static final Type STRINGS = new TypeToken<List<String>>() { }.getType();

    private TtmClientPayload() {
    }

    public static Map<String, Object> registerTccBranches(String gid, List<TccBranchRegistration> branches) {
        Map<String, Object> map = kindMap(REGISTER_TCC_BRANCHES);
        map.put("gid", gid);
        map.put("branches", branches);
        return map;
    }

    public static Map<String, Object> submitTcc(TransGlobal global, List<TccBranchRegistration> branches) {
        Map<String, Object> map = kindMap(SUBMIT_TCC);
        map.put("global", global);
        map.put("branches", branches);
        return map;
    }

    public static Map<String, Object> submitSaga(TransGlobal global, List<SagaStep> steps, List<String> payloads) {
        Map<String, Object> map = kindMap(SUBMIT_SAGA);
        map.put("global", global);
        map.put("steps", steps);
        map.put("payloads", payloads);
        return map;
    }

    public static Map<String, Object> prepareMsg(TransGlobal global, String branchId, String actionKey,
            String payloadJson) {
        Map<String, Object> map = kindMap(PREPARE_MSG);
        map.put("global", global);
        map.put("branchId", branchId);
        map.put("actionKey", actionKey);
        map.put("payloadJson", payloadJson);
        return map;
    }

    /** 负载为客户端复合命令时返回其种类，否则 null（如 TransGlobal 或 gid 字符串）。 */
    public static String kind(Object payload) {
        // Any non-map, or a map without a KIND entry, yields null. The kind is read through
        // String.valueOf.
        if (payload instanceof Map<?, ?> map && map.get(KIND) != null) {
            return String.valueOf(map.get(KIND));
        }
        return null;
    }

    /** TransGlobal 本身、或复合命令中的 global。 */
    public static TransGlobal global(Object payload) {
        if (payload instanceof TransGlobal g) {
            return g;
        }
        // Precondition: a payload that is not a TransGlobal must be a Map. A map without "global"
        // yields null.
        return convert(((Map<?, ?>) payload).get("global"), TransGlobal.class);
    }

    /** gid 字符串本身、或复合命令中的 gid（缺省取 global.gid）。 */
    public static String gid(Object payload) {
        if (payload instanceof Map<?, ?> map) {
            Object gid = map.get("gid");
            // registerTccBranches maps carry gid directly; the other kinds fall back to the gid of
            // their global. A map with neither entry makes global return null, and this call then
            // throws NullPointerException.
            return gid != null ? String.valueOf(gid) : global(map).gid();
        }
        // A plain gid string comes back unchanged; null becomes "null" through String.valueOf.
        return payload instanceof TransGlobal g ? g.gid() : String.valueOf(payload);
    }

    public static List<TccBranchRegistration> tccBranches(Map<?, ?> payload) {
        // A missing key yields null, not an empty list.
        return convert(payload.get("branches"), BRANCHES);
    }

    public static List<SagaStep> sagaSteps(Map<?, ?> payload) {
        return convert(payload.get("steps"), STEPS);
    }

    public static List<String> payloads(Map<?, ?> payload) {
        return convert(payload.get("payloads"), STRINGS);
    }

    public static String branchId(Map<?, ?> payload) {
        return text(payload.get("branchId"));
    }

    public static String actionKey(Map<?, ?> payload) {
        return text(payload.get("actionKey"));
    }

    public static String payloadJson(Map<?, ?> payload) {
        return text(payload.get("payloadJson"));
    }

    private static Map<String, Object> kindMap(String kind) {
        Map<String, Object> map = new HashMap<>();
        map.put(KIND, kind);
        return map;
    }

    private static String text(Object value) {
        // Unlike String.valueOf, this keeps null as null rather than turning it into "null".
        return value == null ? null : String.valueOf(value);
    }

    private static <T> T convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        // Example: a map decoded from CLIENT_MAP JSON becomes a TransGlobal, and a TransGlobal
        // from the same JVM comes back as a new, equal instance built by the same round trip.
        return TtmGson.get().fromJson(TtmGson.get().toJsonTree(value), type);
    }
}
