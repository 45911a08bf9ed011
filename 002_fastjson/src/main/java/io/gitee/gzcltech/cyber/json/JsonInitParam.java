package io.gitee.gzcltech.cyber.json;

/**
 * Set-up of an {@link IJson} implementation, handed to its {@code init}.
 */
public class JsonInitParam {

    /** Indented output. */
    private final boolean prettyPrint;

    /** Write properties whose value is null. */
    private final boolean serializeNulls;

    public JsonInitParam(boolean prettyPrint, boolean serializeNulls) {
        this.prettyPrint = prettyPrint;
        this.serializeNulls = serializeNulls;
    }

    public boolean isPrettyPrint() {
        return prettyPrint;
    }

    public boolean isSerializeNulls() {
        return serializeNulls;
    }
}
