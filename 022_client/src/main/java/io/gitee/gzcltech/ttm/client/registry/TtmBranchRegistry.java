/*
 * Holds branch handlers in two concurrent maps, one keyed by branch key and one by the handler's
 * concrete class. register fills both maps, and each getRequired overload reads one of them and
 * throws IllegalStateException when nothing matches.
 */
package io.gitee.gzcltech.ttm.client.registry;

import io.gitee.gzcltech.ttm.client.handler.BranchHandler;
import io.gitee.gzcltech.ttm.core.util.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 分支回调注册表，键为 branchKey（与 apt 生成注册表一致）。
 */
public class TtmBranchRegistry {

    private static final Logger log = LoggerFactory.getLogger(TtmBranchRegistry.class);

    private final Map<String, BranchHandler> handlers = new ConcurrentHashMap<>();
    private final Map<Class<? extends BranchHandler>, BranchHandler> handlersByClass = new ConcurrentHashMap<>();

    public void register(BranchHandler handler) {
        String key = handler.branchKey();
        // Blank keys are rejected before either map changes, so a rejected handler appears in
        // neither map.
        if (StringUtils.isBlank(key)) {
            throw new IllegalArgumentException("branchKey must not be blank on " + handler.getClass().getName());
        }
        // Registering a key or class again silently replaces the earlier handler. The class lookup
        // matches only the exact runtime class, not supertypes.
        handlers.put(key, handler);
        handlersByClass.put(handler.getClass(), handler);
    }

    public BranchHandler getRequired(String branchKey) {
        BranchHandler handler = handlers.get(branchKey);
        if (handler == null) {
            log.error("ttm branch handler not found branchKey={}", branchKey);
            throw new IllegalStateException("no branch handler for key: " + branchKey);
        }
        return handler;
    }

    public BranchHandler getRequired(Class<? extends BranchHandler> handlerClass) {
        BranchHandler handler = handlersByClass.get(handlerClass);
        if (handler == null) {
            log.error("ttm branch handler not found handlerClass={}", handlerClass.getName());
            throw new IllegalStateException("no branch handler for class: " + handlerClass.getName());
        }
        return handler;
    }
}
