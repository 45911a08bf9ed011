/*
 * Holds whether each barrier row of an origin/current pair was newly inserted.
 */
package io.gitee.gzcltech.ttm.storage;

public record BarrierInsertPair(boolean originInserted, boolean currentInserted) {
    /**
     * Origin is reported as not inserted.
     */
    public static BarrierInsertPair onlyCurrent(boolean currentInserted) {
        return new BarrierInsertPair(false, currentInserted);
    }
}
