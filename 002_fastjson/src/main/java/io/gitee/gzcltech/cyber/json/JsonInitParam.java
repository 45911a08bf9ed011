package io.gitee.gzcltech.cyber.json;

/**
 * Set-up of an {@link IJson} implementation, handed to its {@code init}.
 */
public class JsonInitParam {

    /** Indented output. */
    private boolean prettyPrint;

    /** Write properties whose value is null. */
    private boolean serializeNulls;

    public JsonInitParam() {
    }

    public JsonInitParam(boolean prettyPrint, boolean serializeNulls) {
        this.prettyPrint = prettyPrint;
        this.serializeNulls = serializeNulls;
    }

    public boolean isPrettyPrint() {
        return prettyPrint;
    }

    public void setPrettyPrint(boolean prettyPrint) {
        this.prettyPrint = prettyPrint;
    }

    public boolean isSerializeNulls() {
        return serializeNulls;
    }

    public void setSerializeNulls(boolean serializeNulls) {
        this.serializeNulls = serializeNulls;
    }
}
