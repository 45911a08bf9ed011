/*
 * Reports how many terminal transactions a purge deleted and their gids.
 */
package io.gitee.gzcltech.ttm.storage;

import java.util.List;

public record TerminalPurgeResult(int deletedCount, List<String> deletedGids) {
    public static TerminalPurgeResult empty() {
        return new TerminalPurgeResult(0, List.of());
    }
}
