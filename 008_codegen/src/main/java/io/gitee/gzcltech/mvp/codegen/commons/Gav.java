/*
 * Immutable set of Maven coordinates with scope, remark and relative path, built through the
 * Lombok builder.
 */
package io.gitee.gzcltech.mvp.codegen.commons;

import lombok.Builder;
import lombok.Getter;

/**
 * maven 坐标
 */
@Getter
@Builder
public class Gav {

    private final String groupId;

    private final String artifactId;

    private final String version;

    private final String scope;

    private final String remark;

    private final String relativePath;

    /**
     * 去重用的唯一标识
     */
    public String uid() {
        // Two entries with the same group and artifact but a different version or scope share one
        // key.
        return groupId + ":" + artifactId;
    }
}
