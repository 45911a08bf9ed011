/*
 * Picks connection names in turn from a list using one shared counter, returning null for a null
 * or empty list.
 */
package io.gitee.gzcltech.mvp.redisclient.rule;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class RoundRobinRule implements Rule {

    /**
     * Starts at 1 and is incremented before use, so with three sources the picks go index 2, 0, 1.
     */
    private final AtomicInteger position = new AtomicInteger(1);

    @Override
    public String choose(List<String> sources) {
        if (sources == null || sources.isEmpty()) {
            return null;
        }

        if (sources.size() == 1) {
            return sources.get(0);
        }

        // 清除符号位，计数溢出后仍为非负下标
        int pos = this.position.incrementAndGet() & Integer.MAX_VALUE;
        // One counter serves every list passed in, so lists of different sizes change each other's
        // order.
        return sources.get(pos % sources.size());
    }
}
