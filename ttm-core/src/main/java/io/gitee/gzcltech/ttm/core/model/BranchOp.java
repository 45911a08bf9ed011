/*
 * Lists the branch operations, gives each its lowercase stored form, and parses text back into an
 * operation.
 */
package io.gitee.gzcltech.ttm.core.model;

import java.util.Locale;
import java.util.Optional;

/**
 * 分支操作；{@link #value()} 为存储与 ttm-op 头中的小写取值。
 */
public enum BranchOp {
    TRY, CONFIRM, CANCEL, ACTION, COMPENSATE, ROLLBACK, MSG;

    public String value() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static Optional<BranchOp> parse(String raw) {
        if (raw == null) {
            return Optional.empty();
        }
        for (BranchOp op : values()) {
            // Matching ignores case and surrounding spaces, so " Confirm " gives CONFIRM. null or
            // unknown text gives empty, which parseRequired turns into an exception.
            if (op.value().equalsIgnoreCase(raw.trim())) {
                return Optional.of(op);
            }
        }
        return Optional.empty();
    }

    public static BranchOp parseRequired(String raw) {
        return parse(raw).orElseThrow(() -> new IllegalArgumentException("unknown branch op: " + raw));
    }
}
