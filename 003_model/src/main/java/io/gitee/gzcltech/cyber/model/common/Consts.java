/*
 * Shared constants: filter order bounds, context keys, the trace id HTTP header name and component
 * model names.
 */
package io.gitee.gzcltech.cyber.model.common;

public final class Consts {
    private Consts() {
    }

    /**
     * Integer.MIN_VALUE plus 100; the lowest order below is Integer.MAX_VALUE minus 100.
     */
    public static final int FILTER_HIGHEST_ORDER = -2147483548;

    public static final int FILTER_LOWEST_ORDER = 2147483547;

    public static final String CONTEXT_KEY_USER = "USER";

    public static final String CONTEXT_KEY_TRACE_ID = "TRACE-ID";

    public static final String HTTP_HEAD_TRACE_ID = "CY-TRACE-ID";

    public static final String COMPONENT_MODEL_DEFAULT = "default";

    public static final String COMPONENT_MODEL_SPRING = "spring";
}
