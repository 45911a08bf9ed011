/*
 * Collects the settings for a Nacos-backed Helidon config source, either from setter calls or from
 * a meta-config node, and produces a NacosConfigSource. build first checks that dataId is set,
 * then copies every field into an immutable Endpoint through target, so setter calls made after
 * build don't change that source. Parsing, media type and polling options are held by the Helidon
 * superclass, and this class delegates to it. The group and namespaceId fields start with
 * defaults, while the other fields stay null until they are set.
 */
package io.gitee.gzcltech.mvp.config.nacos;

import io.helidon.common.Builder;
import io.helidon.config.AbstractConfigSourceBuilder;
import io.helidon.config.Config;
import io.helidon.config.spi.ConfigParser;
import io.helidon.config.spi.ParsableSource;
import io.helidon.config.spi.PollableSource;
import io.helidon.config.spi.PollingStrategy;

import java.net.URI;
import java.nio.file.Path;

public final class NacosConfigSourceBuilder
    extends AbstractConfigSourceBuilder<NacosConfigSourceBuilder, NacosConfigSourceBuilder.Endpoint>
    implements Builder<NacosConfigSourceBuilder, NacosConfigSource>,
                   PollableSource.Builder<NacosConfigSourceBuilder>,
                   ParsableSource.Builder<NacosConfigSourceBuilder> {
    /**
     * Keys read from the meta-config node in config; a missing key leaves the current field value
     * as it is.
     */
    private static final String URI_KEY = "uri";
    private static final String DIRECTORY_KEY = "directory";
    private static final String USERNAME_KEY = "username";
    private static final String PASSWORD_KEY = "password";
    private static final String DATA_ID_KEY = "dataId";
    private static final String GROUP_KEY = "group";
    private static final String NAMESPACE_ID_KEY = "namespaceId";

    private String dataId;
    private URI uri;
    private Path directory;
    private String username;
    private String password;
    /**
     * Used unless it is replaced by the group setter or the "group" key.
     */
    private String group = "DEFAULT_GROUP";
    /**
     * Used unless it is replaced by the namespaceId setter or the "namespaceId" key.
     */
    private String namespaceId = "public";

    /**
     * Package-private, so code outside this package cannot create the builder directly.
     */
    NacosConfigSourceBuilder() {
    }

    /**
     * 指定配置源
     */
    public NacosConfigSourceBuilder dataId(String dataId) {
        this.dataId = dataId;
        return this;
    }

    @Override
    public NacosConfigSource build() {
        // Only null is rejected: an empty dataId passes, and uri, directory and the credentials
        // may still be null.
        if (null == dataId) {
            throw new IllegalArgumentException("nacos dataId must be defined");
        }

        return new NacosConfigSource(this, target());
    }

    @Override
    public NacosConfigSourceBuilder config(Config metaConfig) {
        // Each key is optional, so values read here override earlier setter calls only where the
        // key is present.
        metaConfig.get(DATA_ID_KEY).asString().ifPresent(this::dataId);

        metaConfig.get(URI_KEY).as(URI.class).ifPresent(this::uri);
        metaConfig.get(DIRECTORY_KEY).as(Path.class).ifPresent(this::directory);

        metaConfig.get(USERNAME_KEY).asString().ifPresent(this::username);
        metaConfig.get(PASSWORD_KEY).asString().ifPresent(this::password);

        metaConfig.get(GROUP_KEY).asString().ifPresent(this::group);
        metaConfig.get(NAMESPACE_ID_KEY).asString().ifPresent(this::namespaceId);

        // The superclass then applies its own common source options from the same node.
        return super.config(metaConfig);
    }

    /**
     * Made public to meet the PollableSource and ParsableSource builder interfaces; the behavior
     * stays in the superclass.
     */
    @Override
    public NacosConfigSourceBuilder parser(ConfigParser parser) {
        return super.parser(parser);
    }

    @Override
    public NacosConfigSourceBuilder mediaType(String mediaType) {
        return super.mediaType(mediaType);
    }

    @Override
    public NacosConfigSourceBuilder pollingStrategy(PollingStrategy pollingStrategy) {
        return super.pollingStrategy(pollingStrategy);
    }

    /**
     * Copies the current field values, so calling it again after more setter calls yields a
     * different Endpoint.
     */
    Endpoint target() {
        return new Endpoint(uri, directory, username, password, dataId, group, namespaceId);
    }

    /**
     * @param username 用户名
     */
    public NacosConfigSourceBuilder username(String username) {
        this.username = username;
        return this;
    }

    /**
     * @param password 密码
     */
    public NacosConfigSourceBuilder password(String password) {
        this.password = password;
        return this;
    }

    /**
     * @param namespaceId 命名空间ID
     */
    public NacosConfigSourceBuilder namespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
        return this;
    }

    /**
     * @param group 分组名
     */
    public NacosConfigSourceBuilder group(String group) {
        this.group = group;
        return this;
    }

    /**
     * @param directory 本地目录
     */
    public NacosConfigSourceBuilder directory(Path directory) {
        this.directory = directory;
        return this;
    }

    public NacosConfigSourceBuilder uri(URI uri) {
        this.uri = uri;
        return this;
    }

    /**
     * Immutable set of connection settings passed to NacosConfigSource; null values for uri,
     * directory, username and password are kept unchanged.
     */
    public static class Endpoint {
        private final URI uri;
        private final Path directory;
        private final String username;
        private final String password;
        private final String dataId;
        private final String group;
        private final String namespaceId;

        public Endpoint(
            URI uri, Path directory, String username, String password, String dataId, String group, String namespaceId) {
            this.uri = uri;
            this.directory = directory;
            this.username = username;
            this.password = password;
            this.dataId = dataId;
            this.group = group;
            this.namespaceId = namespaceId;
        }

        public URI uri() {
            return uri;
        }

        public Path directory() {
            return directory;
        }

        public String username() {
            return username;
        }

        public String password() {
            return password;
        }

        public String dataId() {
            return dataId;
        }

        public String group() {
            return group;
        }

        public String namespaceId() {
            return namespaceId;
        }
    }
}
