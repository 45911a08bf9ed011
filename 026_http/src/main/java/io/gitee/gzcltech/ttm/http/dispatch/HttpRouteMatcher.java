/*
 * Picks the route whose prefix is the longest one that the branch key starts with.
 */
package io.gitee.gzcltech.ttm.http.dispatch;

import io.gitee.gzcltech.ttm.core.util.StringUtils;

import java.util.List;

/**
 * 按 branchKey 最长前缀匹配静态路由。
 */
public final class HttpRouteMatcher {

    private HttpRouteMatcher() {
    }

    public static HttpDispatchRoute match(String branchKey, List<HttpDispatchRoute> routes) {
        // A missing or empty route list, or a blank key, gives null, so the caller uses its
        // default.
        if (routes == null || routes.isEmpty() || StringUtils.isBlank(branchKey)) {
            return null;
        }
        HttpDispatchRoute best = null;
        int bestLen = -1;
        for (HttpDispatchRoute route : routes) {
            String prefix = route.getBranchKeyPrefix();
            // Because of the strict >, the first of several equal-length matches wins; for
            // example, prefixes "", "order" and "order-pay" with key "order-pay-1" pick
            // "order-pay".
            if (branchKey.startsWith(prefix) && prefix.length() > bestLen) {
                best = route;
                bestLen = prefix.length();
            }
        }
        return best;
    }
}
