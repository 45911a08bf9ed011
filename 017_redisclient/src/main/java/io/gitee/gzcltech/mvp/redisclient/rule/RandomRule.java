/*
 * Picks a random connection name from a list, returning null for a null or empty list.
 */
package io.gitee.gzcltech.mvp.redisclient.rule;

import io.gitee.gzcltech.mvp.commons.Randoms;

import java.util.List;

public class RandomRule implements Rule {

    @Override
    public String choose(List<String> sources) {
        if (sources == null || sources.isEmpty()) {
            return null;
        }

        // A single entry is returned directly without drawing a random index.
        if (sources.size() == 1) {
            return sources.get(0);
        }

        return sources.get(Randoms.randomInt(0, sources.size()));
    }
}
