/*
 * Wraps a Helidon configuration node so that every keyed lookup first uses the key as given and,
 * when that yields nothing, retries with the key lower-cased. The retry is handed as a supplier to
 * MoreOptional.or, after the exact lookup. Typed scalar reads reuse the parent ConfigImpl
 * conversions for both attempts. Node, list and mapper reads go straight to the Helidon node and
 * wrap each child in a new RelaxConfigImpl, so nested lookups keep the same case-relaxed
 * behaviour.
 */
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
    /**
     * Same Helidon node that is handed to the parent constructor; kept so the overrides can query
     * Helidon directly and wrap what comes back.
     */
    private final io.helidon.config.Config evnConfig;

    public RelaxConfigImpl(io.helidon.config.Config config) {
        super(config);
        this.evnConfig = config;
    }

    @Override
    public <T> Optional<T> as(Function<Config, T> mapper) {
        // Keyless mapping of this node, so no lower-case retry applies; the node given to the
        // mapper is rewrapped so the mapper itself gets relaxed lookups.
        return evnConfig.as(s -> mapper.apply(new RelaxConfigImpl(s))).asOptional();
    }

    @Override
    public <T> Optional<List<T>> asList(Function<Config, T> mapper) {
        return evnConfig.asList(s -> mapper.apply(new RelaxConfigImpl(s))).asOptional();
    }

    @Override
    public <T> Optional<T> get(String key, Function<Config, T> mapper) {
        // Example: get("Server", m) first maps node "Server" and, if that is empty, maps "server";
        // a key already in lower case is simply looked up twice when missing.
        return MoreOptional.from(get0(key, mapper))
                .or(() -> get0(lower(key), mapper))
                .asOptional();
    }

    private <T> Optional<T> get0(String key, Function<Config, T> mapper) {
        return evnConfig.get(key).as(s -> mapper.apply(new RelaxConfigImpl(s))).asOptional();
    }

    @Override
    public Optional<List<Config>> getNodeList(String key) {
        return MoreOptional.from(nodeList(key))
                .or(() -> nodeList(lower(key)))
                .asOptional();
    }

    /**
     * Does no retry itself; getNodeList wraps it with the lower-cased fallback. Each child node
     * becomes a RelaxConfigImpl.
     */
    public Optional<List<Config>> nodeList(String key) {
        return evnConfig.get(key).asNodeList().asOptional()
                .map(s -> s.stream()
                        .map(RelaxConfigImpl::new)
                        .collect(Collectors.toList()));
    }

    @Override
    public <T> Optional<List<T>> getAsList(String key, Function<Config, T> mapper) {
        return MoreOptional.from(asList(key, mapper))
                .or(() -> asList(lower(key), mapper))
                .asOptional();
    }

    private <T> Optional<List<T>> asList(String key, Function<Config, T> mapper) {
        return evnConfig.get(key).asList(s -> mapper.apply(new RelaxConfigImpl(s))).asOptional();
    }

    @Override
    public <T> Optional<List<T>> getAsList(String key, Class<T> clazz) {
        // The scalar getters below all share this shape: conversion stays in ConfigImpl, only the
        // key is retried lower-cased.
        return MoreOptional.from(super.getAsList(key, clazz))
                .or(() -> super.getAsList(lower(key), clazz))
                .asOptional();
    }

    @Override
    public Optional<String> getAsString(String key) {
        return MoreOptional.from(super.getAsString(key))
                .or(() -> super.getAsString(lower(key)))
                .asOptional();
    }

    @Override
    public Optional<Boolean> getAsBoolean(String key) {
        return MoreOptional.from(super.getAsBoolean(key))
                .or(() -> super.getAsBoolean(lower(key)))
                .asOptional();
    }

    @Override
    public Optional<Integer> getAsInt(String key) {
        return MoreOptional.from(super.getAsInt(key))
                .or(() -> super.getAsInt(lower(key)))
                .asOptional();
    }

    @Override
    public Optional<Long> getAsLong(String key) {
        return MoreOptional.from(super.getAsLong(key))
                .or(() -> super.getAsLong(lower(key)))
                .asOptional();
    }

    @Override
    public Optional<Double> getAsDouble(String key) {
        return MoreOptional.from(super.getAsDouble(key))
                .or(() -> super.getAsDouble(lower(key)))
                .asOptional();
    }

    @Override
    public Optional<Duration> getAsDuration(String key) {
        return MoreOptional.from(super.getAsDuration(key))
                .or(() -> super.getAsDuration(lower(key)))
                .asOptional();
    }

    @Override
    public Optional<Config> getAsNode(String key) {
        return MoreOptional.from(asNode(key))
                .or(() -> asNode(lower(key)))
                .asOptional();
    }

    private Optional<Config> asNode(String key) {
        // Wraps the found node so callers of getAsNode continue with relaxed lookups.
        return evnConfig.get(key).asNode().map(RelaxConfigImpl::new);
    }

    @Override
    public Optional<List<Config>> getAsNodeList(String key) {
        return MoreOptional.from(asNodeList(key))
                .or(() -> asNodeList(lower(key)))
                .asOptional();
    }

    private Optional<List<Config>> asNodeList(String key) {
        // Builds children through Config.createRelax, not through the constructor that nodeList
        // uses.
        return evnConfig.get(key).asNodeList().asOptional()
                .map(s -> s.stream()
                        .map(Config::createRelax)
                        .collect(Collectors.toList()));
    }

    @Override
    public Optional<Map<String, String>> getAsMap(String key) {
        return MoreOptional.from(super.getAsMap(key))
                .or(() -> super.getAsMap(lower(key)))
                .asOptional();
    }

    @Override
    public Optional<URL> getAsUrl(String key) {
        return MoreOptional.from(super.getAsUrl(key))
                .or(() -> super.getAsUrl(lower(key)))
                .asOptional();
    }

    @Override
    public <T> Optional<T> getAsEnum(String key, Function<String, T> valueOf) {
        return MoreOptional.from(super.getAsEnum(key, valueOf))
                .or(() -> super.getAsEnum(lower(key), valueOf))
                .asOptional();
    }

    /**
     * Null stays null and is passed on as the key; otherwise toLowerCase uses the JVM default
     * locale, e.g. "Http.Port" becomes "http.port".
     */
    private static String lower(String key) {
        return key == null ? null : key.toLowerCase();
    }
}
