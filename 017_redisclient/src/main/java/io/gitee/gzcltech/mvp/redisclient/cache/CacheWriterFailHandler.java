/*
 * Receives an entry whose writer lock timed out, instead of the backing write.
 */
package io.gitee.gzcltech.mvp.redisclient.cache;

import java.util.Map;

public interface CacheWriterFailHandler<T> {

    void handle(Map<String, T> map);

}
