/*
 * Stand-in for a Nacos config server (none can be had on this machine): a nacos-client
 * ConfigService that keeps each config as a file <root>/<namespace>/<group>/<dataId>.
 * It answers the calls mvp-config's NacosConfigSource makes (getConfig) and publishConfig /
 * removeConfig to put data there; listeners and fuzzy watch are not supported.
 * Hand it to the source with NacosConfigSource.configServiceFactory(p -> new FileConfigService(dir, p)).
 */
package io.gitee.gzcltech.stubs.nacos;

import com.alibaba.nacos.api.PropertyKeyConst;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.config.filter.IConfigFilter;
import com.alibaba.nacos.api.config.listener.FuzzyWatchEventWatcher;
import com.alibaba.nacos.api.config.listener.Listener;
import com.alibaba.nacos.api.exception.NacosException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Future;

public class FileConfigService implements ConfigService {

    private static final String DEFAULT_GROUP = "DEFAULT_GROUP";

    private final Path namespaceDir;

    /**
     * @param root       directory holding the configs
     * @param properties nacos-client properties; only {@code namespace} is used (default "public")
     */
    public FileConfigService(Path root, Properties properties) {
        String namespace = properties.getProperty(PropertyKeyConst.NAMESPACE, "");
        this.namespaceDir = root.resolve(namespace.isBlank() ? "public" : namespace);
    }

    private Path file(String dataId, String group) throws NacosException {
        if (dataId == null || dataId.isBlank() || dataId.contains("..") || dataId.contains("/")) {
            throw new NacosException(NacosException.CLIENT_INVALID_PARAM, "dataId invalid: " + dataId);
        }
        return namespaceDir.resolve(group == null || group.isBlank() ? DEFAULT_GROUP : group).resolve(dataId);
    }

    @Override
    public String getConfig(String dataId, String group, long timeoutMs) throws NacosException {
        Path file = file(dataId, group);
        try {
            return Files.isRegularFile(file) ? Files.readString(file, StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            throw new NacosException(NacosException.SERVER_ERROR, e);
        }
    }

    @Override
    public boolean publishConfig(String dataId, String group, String content) throws NacosException {
        Path file = file(dataId, group);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, content, StandardCharsets.UTF_8);
            return true;
        } catch (IOException e) {
            throw new NacosException(NacosException.SERVER_ERROR, e);
        }
    }

    @Override
    public boolean publishConfig(String dataId, String group, String content, String type) throws NacosException {
        // The type argument is ignored here and only the content is written; the Nacos client
        // publishes the type along with the config.
        return publishConfig(dataId, group, content);
    }

    @Override
    public boolean removeConfig(String dataId, String group) throws NacosException {
        try {
            return Files.deleteIfExists(file(dataId, group));
        } catch (IOException e) {
            throw new NacosException(NacosException.SERVER_ERROR, e);
        }
    }

    @Override
    public String getServerStatus() {
        // This always returns "UP" without any check, whereas the Nacos client reports "DOWN" when
        // it cannot reach its server.
        return "UP";
    }

    /**
     * This body is empty, whereas the Nacos client's shutDown stops its worker threads and
     * connections.
     */
    @Override
    public void shutDown() {
    }

    @Override
    public String getConfigAndSignListener(String dataId, String group, long timeoutMs, Listener listener) {
        // Listener calls throw here, whereas the Nacos client registers listeners and notifies
        // them when a config changes.
        throw new UnsupportedOperationException("listeners are not supported by the stand-in");
    }

    @Override
    public void addListener(String dataId, String group, Listener listener) {
        throw new UnsupportedOperationException("listeners are not supported by the stand-in");
    }

    @Override
    public void removeListener(String dataId, String group, Listener listener) {
        throw new UnsupportedOperationException("listeners are not supported by the stand-in");
    }

    @Override
    public boolean publishConfigCas(String dataId, String group, String content, String casMd5) {
        throw new UnsupportedOperationException("cas publish is not supported by the stand-in");
    }

    @Override
    public boolean publishConfigCas(String dataId, String group, String content, String casMd5, String type) {
        throw new UnsupportedOperationException("cas publish is not supported by the stand-in");
    }

    @Override
    public void addConfigFilter(IConfigFilter configFilter) {
        throw new UnsupportedOperationException("config filters are not supported by the stand-in");
    }

    @Override
    public void fuzzyWatch(String groupNamePattern, FuzzyWatchEventWatcher watcher) {
        throw new UnsupportedOperationException("fuzzy watch is not supported by the stand-in");
    }

    @Override
    public void fuzzyWatch(String dataIdPattern, String groupNamePattern, FuzzyWatchEventWatcher watcher) {
        throw new UnsupportedOperationException("fuzzy watch is not supported by the stand-in");
    }

    @Override
    public Future<Set<String>> fuzzyWatchWithGroupKeys(String groupNamePattern, FuzzyWatchEventWatcher watcher) {
        throw new UnsupportedOperationException("fuzzy watch is not supported by the stand-in");
    }

    @Override
    public Future<Set<String>> fuzzyWatchWithGroupKeys(String dataIdPattern, String groupNamePattern, FuzzyWatchEventWatcher watcher) {
        throw new UnsupportedOperationException("fuzzy watch is not supported by the stand-in");
    }

    @Override
    public void cancelFuzzyWatch(String groupNamePattern, FuzzyWatchEventWatcher watcher) {
        throw new UnsupportedOperationException("fuzzy watch is not supported by the stand-in");
    }

    @Override
    public void cancelFuzzyWatch(String dataIdPattern, String groupNamePattern, FuzzyWatchEventWatcher watcher) {
        throw new UnsupportedOperationException("fuzzy watch is not supported by the stand-in");
    }
}
