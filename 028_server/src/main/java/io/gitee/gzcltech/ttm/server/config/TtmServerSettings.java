/*
 * Immutable record of server tuning values: receive and recovery-lease durations in milliseconds,
 * branch and saga pool sizes, strict-options flag, and branch transport.
 */
package io.gitee.gzcltech.ttm.server.config;

import io.gitee.gzcltech.ttm.core.model.BranchTransport;

public record TtmServerSettings(
        long receiveTimeoutMs,
        long recoveryLeaseMs,
        int branchCoreSize,
        int branchMaxSize,
        int sagaCoreSize,
        int sagaMaxSize,
        boolean strictOptions,
        BranchTransport transport) {

    /**
     * Defaults: 30-second receive timeout and lease, pools of 4 to 16, strictOptions off, DIRECT
     * transport.
     */
    public static final TtmServerSettings DEFAULT =
            new TtmServerSettings(30_000L, 30_000L, 4, 16, 4, 16, false, BranchTransport.DIRECT);
}
