package io.gitee.gzcltech.ttm.core.message;

import java.util.Map;

/**
 * 协调器下发给分支的消息：ttm-* 头与负载。
 */
public record TransMessage(Map<String, Object> headers, Object payload) {
}
