package io.gitee.gzcltech.cyber.model.spi;

/**
 * An extension that {@link ExtensionLoader} sets up after creating it.
 */
public interface Initializable {

    /**
     * @param param the set-up object handed to the loader (for example a JsonInitParam), or null
     *              for the defaults
     */
    void init(Object param);
}
