/*
 * Holds one process-wide DatasourceComponent. get() creates it lazily and set() replaces it. Both
 * use globalLock, so creating and replacing never overlap. A replaced component is closed before
 * the new one is stored.
 */
package io.gitee.gzcltech.mvp.datasource;

import io.gitee.gzcltech.mvp.datasource.core.DatasourceComponent;

import java.util.logging.Logger;

public class DatasourceInstance {

    private static final Logger log = Logger.getLogger(DatasourceInstance.class.getName());
    /**
     * Volatile, so the unlocked first check in get() sees a fully built component that another
     * thread stored.
     */
    private static volatile DatasourceComponent globalHolder = null;

    private final static Object globalLock = new Object();

    public static DatasourceComponent get() {
        if (null == globalHolder) {
            synchronized (globalLock) {
                // The second check under the lock stops two racing threads from each creating a
                // component.
                if (null == globalHolder) {
                    globalHolder = DatasourceComponent.create();
                }
            }
        }
        return globalHolder;
    }

    public static DatasourceComponent set(DatasourceComponent custom) {
        synchronized (globalLock) {
            DatasourceComponent provider = globalHolder;
            if (null != provider) {
                // An equal component is returned as it is, so setting the current holder again
                // never closes it.
                if (provider.equals(custom)) {
                    return provider;
                }
                log.info(String.format("close %s now %s", provider.getName(), custom.getName()));
                provider.close();
            }
            globalHolder = custom;
        }
        return get();
    }

}
