/*
 * Helidon config source that reads one Nacos entry, chosen by namespace, group and dataId, and
 * serves it as parsable content. load and isModified both call fetch, which gets the text through
 * a ConfigService that each instance creates lazily from a static factory. A successful result is
 * copied to a file under the configured directory; on any Nacos or runtime failure fetch falls
 * back to that file, or throws ConfigException when there is none. The polling stamp is the full
 * content text, so any difference in that text counts as a change.
 */
package io.gitee.gzcltech.mvp.config.nacos;

import com.alibaba.nacos.api.NacosFactory;
import com.alibaba.nacos.api.PropertyKeyConst;
import com.alibaba.nacos.api.config.ConfigService;
import com.alibaba.nacos.api.exception.NacosException;
import io.helidon.common.media.type.MediaTypes;
import io.helidon.config.AbstractConfigSource;
import io.helidon.config.Config;
import io.helidon.config.ConfigException;
import io.helidon.config.spi.ConfigParser;
import io.helidon.config.spi.ConfigSource;
import io.helidon.config.spi.ParsableSource;
import io.helidon.config.spi.PollableSource;
import io.helidon.config.spi.PollingStrategy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 从Nacos读取配置(dataId/group/namespaceId), 可缓存到本地目录, Nacos不可用时读本地缓存.
 * <p>
 * meta-config示例:
 * <pre>
 * sources:
 *   - type: nacos
 *     properties:
 *       uri: http://127.0.0.1:8848
 *       dataId: application.yaml
 *       group: DEFAULT_GROUP
 * </pre>
 */
public class NacosConfigSource extends AbstractConfigSource implements ParsableSource, PollableSource<String> {

    private static final Logger log = Logger.getLogger(NacosConfigSource.class.getName());
    /**
     * Timeout in milliseconds passed to every getConfig call.
     */
    private static final long TIMEOUT_MS = 3000L;

    /**
     * 由连接属性(serverAddr, namespace, username, password)创建ConfigService, 默认使用nacos-client
     */
    private static volatile Function<Properties, ConfigService> configServiceFactory = NacosConfigSource::createNacosConfigService;

    private final NacosConfigSourceBuilder.Endpoint endpoint;
    /**
     * Created on the first fetch by configService(), then reused.
     */
    private volatile ConfigService configService;

    NacosConfigSource(NacosConfigSourceBuilder builder, NacosConfigSourceBuilder.Endpoint endpoint) {
        super(builder);
        this.endpoint = endpoint;
    }

    public static ConfigSource create(Config metaConfig) {
        return builder().config(metaConfig).build();
    }

    public static NacosConfigSourceBuilder builder() {
        return new NacosConfigSourceBuilder();
    }

    /**
     * 替换创建ConfigService的方式
     */
    public static void configServiceFactory(Function<Properties, ConfigService> factory) {
        configServiceFactory = Objects.requireNonNull(factory);
    }

    @Override
    protected String uid() {
        // For example dev/APP/app.yaml; used in log and error messages.
        return endpoint.namespaceId() + "/" + endpoint.group() + "/" + endpoint.dataId();
    }

    @Override
    public Optional<ConfigParser> parser() {
        return super.parser();
    }

    @Override
    public Optional<String> mediaType() {
        return super.mediaType();
    }

    @Override
    public Optional<PollingStrategy> pollingStrategy() {
        return super.pollingStrategy();
    }

    @Override
    public boolean isModified(String stamp) {
        // A null fetch result compares as null; a failing fetch with no cache throws instead of
        // reporting a change.
        return !Objects.equals(stamp, fetch().orElse(null));
    }

    @Override
    public Optional<ConfigParser.Content> load() throws ConfigException {
        // The media type comes from configuration, or else is detected from the dataId, such as a
        // yaml suffix; an empty fetch yields no content.
        return fetch().map(content -> ConfigParser.Content.builder()
                .data(new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)))
                .charset(StandardCharsets.UTF_8)
                .mediaType(mediaType().or(() -> MediaTypes.detectType(endpoint.dataId())))
                .stamp(content)
                .build());
    }

    private Optional<String> fetch() {
        try {
            String content = configService().getConfig(endpoint.dataId(), endpoint.group(), TIMEOUT_MS);
            // A null answer writes nothing, leaving any existing cache file as it was.
            if (content != null) {
                writeCache(content);
            }
            return Optional.ofNullable(content);
        } catch (NacosException | RuntimeException e) {
            Optional<String> cached = readCache();
            if (cached.isPresent()) {
                log.log(Level.WARNING, "nacos config " + uid() + " not reachable, use local cache", e);
                return cached;
            }
            // With no cached copy, the original failure is wrapped and rethrown.
            throw new ConfigException("Cannot load nacos config " + uid(), e);
        }
    }

    private ConfigService configService() {
        // Double-checked locking on the volatile field creates the client at most once per source.
        if (configService == null) {
            synchronized (this) {
                if (configService == null) {
                    Properties properties = new Properties();
                    if (endpoint.uri() != null) {
                        // Only the host and port of the URI are passed on; the scheme and path are
                        // dropped.
                        properties.setProperty(PropertyKeyConst.SERVER_ADDR, endpoint.uri().getAuthority());
                    }
                    properties.setProperty(PropertyKeyConst.NAMESPACE, endpoint.namespaceId());
                    // Credentials are set only when present.
                    Optional.ofNullable(endpoint.username()).ifPresent(s -> properties.setProperty(PropertyKeyConst.USERNAME, s));
                    Optional.ofNullable(endpoint.password()).ifPresent(s -> properties.setProperty(PropertyKeyConst.PASSWORD, s));
                    configService = configServiceFactory.apply(properties);
                }
            }
        }
        return configService;
    }

    private Path cacheFile() {
        // Nested as directory/namespaceId/group/dataId; callers check that a directory is set
        // before calling this.
        return endpoint.directory().resolve(endpoint.namespaceId()).resolve(endpoint.group()).resolve(endpoint.dataId());
    }

    private void writeCache(String content) {
        if (endpoint.directory() == null) {
            return;
        }
        try {
            Path file = cacheFile();
            // Parent directories are created on the first write.
            Files.createDirectories(file.getParent());
            Files.writeString(file, content, StandardCharsets.UTF_8);
        } catch (IOException e) {
            log.log(Level.WARNING, "cannot write nacos config cache " + uid(), e);
        }
    }

    private Optional<String> readCache() {
        if (endpoint.directory() == null || !Files.isRegularFile(cacheFile())) {
            return Optional.empty();
        }
        try {
            return Optional.of(Files.readString(cacheFile(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // An unreadable file counts as no cache, so fetch throws ConfigException.
            return Optional.empty();
        }
    }

    private static ConfigService createNacosConfigService(Properties properties) {
        try {
            return NacosFactory.createConfigService(properties);
        } catch (NacosException e) {
            // Wrapped in the unchecked ConfigException, which fetch catches as a RuntimeException.
            throw new ConfigException("Cannot create nacos config service", e);
        }
    }
}
