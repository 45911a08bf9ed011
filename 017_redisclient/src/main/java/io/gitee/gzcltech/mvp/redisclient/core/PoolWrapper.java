/*
 * Binds a pool's configuration to a selection rule that picks one connection name from the pool
 * each time choose is called. The rule is fixed at construction, so changing the pool's policy
 * later has no effect.
 */
package io.gitee.gzcltech.mvp.redisclient.core;

import io.gitee.gzcltech.mvp.redisclient.config.ConnectionOption;
import io.gitee.gzcltech.mvp.redisclient.rule.RandomRule;
import io.gitee.gzcltech.mvp.redisclient.rule.RoundRobinRule;
import io.gitee.gzcltech.mvp.redisclient.rule.Rule;

import lombok.Data;

@Data
public class PoolWrapper {

    private final ConnectionOption.Pool pool;
    private final Rule rule;

    public PoolWrapper(ConnectionOption.Pool pool) {
        this.pool = pool;
        this.rule = initRule(pool.getPolicy());
    }

    /**
     * ROUND_ROBIN gives round robin and any other value, null included, gives random; each wrapper
     * owns its rule, so round-robin position is kept per pool.
     */
    private Rule initRule(ConnectionOption.Policy policy) {
        if (policy == ConnectionOption.Policy.ROUND_ROBIN) {
            return new RoundRobinRule();
        }
        return new RandomRule();
    }

    public String choose() {
        return this.rule.choose(this.pool.getConnections());
    }

    public static PoolWrapper from(ConnectionOption.Pool pool) {
        return new PoolWrapper(pool);
    }

}
