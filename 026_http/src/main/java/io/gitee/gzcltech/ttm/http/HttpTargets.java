package io.gitee.gzcltech.ttm.http;

import java.net.URI;

/**
 * HTTP 目标地址规范化。
 * <p>
 * 支持格式：{@code host:port} 或 {@code http://host:port}；
 * 不带 scheme 时自动补 {@code http://}。
 */
public final class HttpTargets {

    private HttpTargets() {
    }

    public static String toBaseUrl(String target) {
        if (target == null || target.isBlank()) {
            throw new IllegalArgumentException("ttm http target is blank");
        }
        // Trim first so leading spaces don't end up after the added scheme.
        String trimmed = target.trim();
        String normalized = format(trimmed);
        return URI.create(normalized).normalize().toString();
    }

    private static String format(String part) {
        if (part.startsWith("http://") || part.startsWith("https://")) {
            return part;
        }
        return "http://" + part;
    }
}
