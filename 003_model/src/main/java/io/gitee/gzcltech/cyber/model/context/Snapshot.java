/*
 * Copy of a context map, copied again on every read, so no caller can change the stored entries.
 */
package io.gitee.gzcltech.cyber.model.context;

import java.util.HashMap;
import java.util.Map;

class Snapshot {

    private final Map<Object, Object> context;

    Snapshot(Map<Object, Object> context) {
        this.context = new HashMap<>(context);
    }

    Map<Object, Object> getContext() {
        return new HashMap<>(this.context);
    }
}
