/*
 * Runs Lua scripts by SHA, loading each script once per name and loading it again when the server
 * reports that it no longer holds it.
 */
package io.gitee.gzcltech.ttm.storage.redis;

import io.lettuce.core.ScriptOutputType;
import io.lettuce.core.api.sync.RedisCommands;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class RedisScriptExecutor {

    private final Map<String, String> shaCache = new ConcurrentHashMap<>();

    <T> T eval(RedisCommands<String, String> redis, String name, String script, ScriptOutputType type,
               String[] keys, String... args) {
        // The cache is keyed by the caller's name, not the script text, so one name must always
        // map to the same script.
        String sha = shaCache.computeIfAbsent(name, k -> redis.scriptLoad(script));
        try {
            return redis.evalsha(sha, type, keys, args);
        } catch (Exception ex) {
            // Only a NOSCRIPT error triggers one reload and retry; any other error is rethrown.
            if (isNoScript(ex)) {
                sha = redis.scriptLoad(script);
                shaCache.put(name, sha);
                return redis.evalsha(sha, type, keys, args);
            }
            throw ex;
        }
    }

    private static boolean isNoScript(Exception ex) {
        String message = ex.getMessage();
        return message != null && message.toUpperCase().contains("NOSCRIPT");
    }
}
