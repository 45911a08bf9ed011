/*
 * Chooses the Redisson load balancer for a connection from a configured policy and optional
 * weights.
 */
package io.gitee.gzcltech.mvp.redisclient.core;

import io.gitee.gzcltech.mvp.redisclient.config.ConnectionOption;

import org.redisson.connection.balancer.LoadBalancer;
import org.redisson.connection.balancer.RandomLoadBalancer;
import org.redisson.connection.balancer.RoundRobinLoadBalancer;
import org.redisson.connection.balancer.WeightedRoundRobinBalancer;

public enum LoadBalancerPolicy {

    ROUND_ROBIN,
    WEIGHTED_ROUND_ROBIN,
    RANDOM;

    public static LoadBalancer toLoadBalancer(LoadBalancerPolicy policy, ConnectionOption.Weights weightsOption) {
        if (policy == ROUND_ROBIN) {
            return new RoundRobinLoadBalancer();
        }
        // Weighted round robin needs weights; when they are absent it falls through to random, as
        // does a null policy.
        if (policy == WEIGHTED_ROUND_ROBIN && weightsOption != null) {
            return new WeightedRoundRobinBalancer(weightsOption.getUris(), weightsOption.getDefaultWeight());
        }
        return new RandomLoadBalancer();
    }
}
