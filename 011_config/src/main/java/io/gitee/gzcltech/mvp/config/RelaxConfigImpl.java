package io.gitee.gzcltech.mvp.config;

import io.gitee.gzcltech.mvp.commons.MoreOptional;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class RelaxConfigImpl extends ConfigImpl {
    private final io.helidon.config.Config evnConfig;

    public RelaxConfigImpl(io.helidon.config.Config config) {
        super(config);
        this.evnConfig = config;
    }

    @Override
    public <T> Optional<T> as(Function<Config, T> mapper) {
        return evnConfig.as(s -> mapper.apply(new RelaxConfigImpl(s))).asOptional();
    }

    @Override
    public <T> Optional<List<T>> asList(Function<Config, T> mapper) {
        return evnConfig.asList(s -> mapper.apply(new RelaxConfigImpl(s))).asOptional();
    }

    @Override
    public <T> Optional<T> get(String key, Function<Config, T> mapper) {
        return MoreOptional.from(get0(key, mapper))
                .or(() -> get0(key.toLowerCase(), mapper))
                .asOptional();
    }

    private <T> Optional<T> get0(String key, Function<Config, T> mapper) {
        return evnConfig.get(key).as(s -> mapper.apply(new RelaxConfigImpl(s))).asOptional();
    }

    @Override
    public Optional<List<Config>> getNodeList(String key) {
        return MoreOptional.from(nodeList(key))
                .or(() -> nodeList(key.toLowerCase()))
                .asOptional();
    }

    public Optional<List<Config>> nodeList(String key) {
        return evnConfig.get(key).asNodeList().asOptional()
                .map(s -> s.stream()
                        .map(RelaxConfigImpl::new)
                        .collect(Collectors.toList()));
    }

    @Override
    public <T> Optional<List<T>> getAsList(String key, Function<Config, T> mapper) {
        return MoreOptional.from(asList(key, mapper))
                .or(() -> asList(key.toLowerCase(), mapper))
                .asOptional();
    }

    private <T> Optional<List<T>> asList(String key, Function<Config, T> mapper) {
        return evnConfig.get(key).asList(s -> mapper.apply(new RelaxConfigImpl(s))).asOptional();
    }

    @Override
    public <T> Optional<List<T>> getAsList(String key, Class<T> clazz) {
        return MoreOptional.from(super.getAsList(key, clazz))
                .or(() -> super.getAsList(key.toLowerCase(), clazz))
                .asOptional();
    }

    @Override
    public Optional<String> getAsString(String key) {
        return MoreOptional.from(super.getAsString(key))
                .or(() -> super.getAsString(key.toLowerCase()))
                .asOptional();
    }

    @Override
    public Optional<Boolean> getAsBoolean(String key) {
        return MoreOptional.from(super.getAsBoolean(key))
                .or(() -> super.getAsBoolean(key.toLowerCase()))
                .asOptional();
    }

    @Override
    public Optional<Integer> getAsInt(String key) {
        return MoreOptional.from(super.getAsInt(key))
                .or(() -> super.getAsInt(key.toLowerCase()))
                .asOptional();
    }

    @Override
    public Optional<Long> getAsLong(String key) {
        return MoreOptional.from(super.getAsLong(key))
                .or(() -> super.getAsLong(key.toLowerCase()))
                .asOptional();
    }

    @Override
    public Optional<Double> getAsDouble(String key) {
        return MoreOptional.from(super.getAsDouble(key))
                .or(() -> super.getAsDouble(key.toLowerCase()))
                .asOptional();
    }

    @Override
    public Optional<Duration> getAsDuration(String key) {
        return MoreOptional.from(super.getAsDuration(key))
                .or(() -> super.getAsDuration(key.toLowerCase()))
                .asOptional();
    }

    @Override
    public Optional<Config> getAsNode(String key) {
        return MoreOptional.from(asNode(key))
                .or(() -> asNode(key.toLowerCase()))
                .asOptional();
    }

    private Optional<Config> asNode(String key) {
        return evnConfig.get(key).asNode().map(RelaxConfigImpl::new);
    }

    @Override
    public Optional<List<Config>> getAsNodeList(String key) {
        return MoreOptional.from(asNodeList(key))
                .or(() -> asNodeList(key.toLowerCase()))
                .asOptional();
    }

    private Optional<List<Config>> asNodeList(String key) {
        return evnConfig.get(key).asNodeList().asOptional()
                .map(s -> s.stream()
                        .map(Config::createRelax)
                        .collect(Collectors.toList()));
    }

    @Override
    public Optional<Map<String, String>> getAsMap(String key) {
        return MoreOptional.from(super.getAsMap(key))
                .or(() -> super.getAsMap(key.toLowerCase()))
                .asOptional();
    }

    @Override
    public Optional<URL> getAsUrl(String key) {
        return MoreOptional.from(super.getAsUrl(key))
                .or(() -> super.getAsUrl(key.toLowerCase()))
                .asOptional();
    }

    @Override
    public <T> Optional<T> getAsEnum(String key, Function<String, T> valueOf) {
        return MoreOptional.from(super.getAsEnum(key, valueOf))
                .or(() -> super.getAsEnum(key.toLowerCase(), valueOf))
                .asOptional();
    }
}
