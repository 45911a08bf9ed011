/*
 * Defines the read API over a hierarchical configuration tree, with factory methods that wrap a
 * Helidon config node in ConfigImpl or RelaxConfigImpl. Each value type comes in three forms: a
 * one-shot Optional getter, a Supplier of an Optional, and a Supplier of the plain value. Each
 * form has a no-key overload that passes a null key, so the call reads the node itself. Multi-key
 * overloads try keys in order and return the first present result, so callers can name fallback
 * keys. Only single-key methods are abstract, and every default here ends in one of them.
 */
package io.gitee.gzcltech.mvp.config;

import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public interface Config {

    public static final String FILE_DIR_NAME = "conf";

    /**
     * Wraps Helidon's empty config, so lookups find no nodes and the Optional getters come back
     * empty.
     */
    public static Config empty() {
        return Config.create(io.helidon.config.Config.empty());
    }

    public static Config create(io.helidon.config.Config config) {
        return new ConfigImpl(config);
    }

    /**
     * Takes the same input as create but wraps it in RelaxConfigImpl, whose lookup behaviour is
     * defined in that class.
     */
    public static Config createRelax(io.helidon.config.Config config) {
        return new RelaxConfigImpl(config);
    }

    public String name();

    public boolean hasChildren();

    public boolean hasValue();

    public boolean exists();

    public boolean exists(String key);

    public <T> Optional<T> as(Function<Config, T> mapper);

    public <T> Optional<List<T>> asList(Function<Config, T> mapper);

    public <T> Optional<T> get(String key, Function<Config, T> mapper);

    /**
     * Mapper is a Function of Config, so this only narrows the accepted type and delegates to as;
     * putIfPresent is never called on this path.
     */
    public default <T> Optional<T> deepAs(Mapper<T> mapper) {
        return as(mapper);
    }

    public default <T> Optional<T> deepGet(String key, Mapper<T> mapper) {
        return get(key, mapper);
    }

    public Optional<List<Config>> getNodeList(String key);

    public <T> Optional<List<T>> getAsList(String key, Function<Config, T> mapper);

    public <T> Optional<List<T>> getAsList(String key, Class<T> clazz);

    public Optional<Map<String, String>> getAsMap();

    public Optional<Map<String, String>> getAsMap(String key);

    public Optional<String> getAsString(String key);

    /**
     * The cast picks the single-key overload: a bare null would match both getAsString(String) and
     * getAsString(List) and would not compile. ConfigImpl treats a null key as the value of this
     * node rather than of a child.
     */
    default Optional<String> getAsString() {
        return getAsString((String) null);
    }

    /**
     * Supplier forms return an accessor to call later instead of a value read now; the Opt
     * variants report absence as an Optional, while the plain ones return the bare type.
     */
    Supplier<String> supplierAsString(String key);

    Supplier<Optional<String>> supplierAsOptString(String key);

    /**
     * No cast is needed here because only one single-argument overload exists.
     */
    default Supplier<Optional<String>> supplierAsOptString() {
        return supplierAsOptString(null);
    }

    default Supplier<String> supplierAsString() {
        return supplierAsString(null);
    }

    public Optional<Boolean> getAsBoolean(String key);

    default Optional<Boolean> getAsBoolean() {
        return getAsBoolean((String) null);
    }

    default Supplier<Optional<Boolean>> supplierAsOptBoolean() {
        return supplierAsOptBoolean(null);
    }

    default Supplier<Boolean> supplierAsBoolean() {
        return supplierAsBoolean(null);
    }

    Supplier<Optional<Boolean>> supplierAsOptBoolean(String key);

    Supplier<Boolean> supplierAsBoolean(String key);

    public default Optional<Integer> getAsInt() {
        return getAsInt((String) null);
    }

    public Optional<Integer> getAsInt(String key);

    public default Supplier<Optional<Integer>> supplierAsOptInt() {
        return supplierAsOptInt(null);
    }

    public default Supplier<Integer> supplierAsInt() {
        return supplierAsInt(null);
    }

    Supplier<Integer> supplierAsInt(String key);

    Supplier<Optional<Integer>> supplierAsOptInt(String key);

    default Supplier<Optional<Short>> supplierAsOptShort() {
        return supplierAsOptShort(null);
    }

    default Supplier<Short> supplierAsShort() {
        return supplierAsShort(null);
    }

    Supplier<Short> supplierAsShort(String key);

    Supplier<Optional<Short>> supplierAsOptShort(String key);

    public default Optional<Long> getAsLong() {
        return getAsLong((String) null);
    }

    public Optional<Long> getAsLong(String key);

    public default Supplier<Optional<Long>> supplierAsOptLong() {
        return supplierAsOptLong(null);
    }

    public default Supplier<Long> supplierAsLong() {
        return supplierAsLong(null);
    }

    Supplier<Long> supplierAsLong(String key);

    Supplier<Optional<Long>> supplierAsOptLong(String key);

    public default Optional<Double> getAsDouble() {
        return getAsDouble((String) null);
    }

    public Optional<Double> getAsDouble(String key);

    public default Supplier<Optional<Double>> supplierAsOptDouble() {
        return supplierAsOptDouble(null);
    }

    public default Supplier<Double> supplierAsDouble() {
        return supplierAsDouble(null);
    }

    Supplier<Optional<Double>> supplierAsOptDouble(String key);

    Supplier<Double> supplierAsDouble(String key);

    public default Optional<Duration> getAsDuration() {
        return getAsDuration((String) null);
    }

    public Optional<Duration> getAsDuration(String key);

    public default Supplier<Optional<Duration>> supplierAsOptDuration() {
        return supplierAsOptDuration(null);
    }

    public default Supplier<Duration> supplierAsDuration() {
        return supplierAsDuration(null);
    }

    Supplier<Duration> supplierAsDuration(String key);

    Supplier<Optional<Duration>> supplierAsOptDuration(String key);

    /**
     * Two- and three-key overloads pack their keys into a list; Arrays.asList accepts null
     * entries, and the list version then skips them.
     */
    public default <T> Optional<T> get(String key, String k2, Function<Config, T> mapper) {
        return get(Arrays.asList(key, k2), mapper);
    }

    public default <T> Optional<T> get(String key, String k2, String k3, Function<Config, T> mapper) {
        return get(Arrays.asList(key, k2, k3), mapper);
    }

    /**
     * Tries each non-null key in turn and returns the first present result. The stream is lazy, so
     * keys after the first hit are never looked up, and an exception from one lookup ends the
     * search. Example: get("pool", "db.pool", m) with only db.pool set skips the empty first
     * lookup and returns m applied to db.pool. With neither key set, or with an all-null list, the
     * result is Optional.empty().
     */
    public default <T> Optional<T> get(List<String> keys, Function<Config, T> mapper) {
        return (Optional<T>) keys.stream().filter(Objects::nonNull).map(s -> get(s, mapper)).filter(Optional::isPresent).findFirst()
                .orElse(Optional.empty());
    }

    public default <T> Optional<List<T>> getAsList(String key, String k2, Function<Config, T> mapper) {
        return getAsList(Arrays.asList(key, k2), mapper);
    }

    public default <T> Optional<List<T>> getAsList(String key, String k2, String k3, Function<Config, T> mapper) {
        return getAsList(Arrays.asList(key, k2, k3), mapper);
    }

    /**
     * Applies the same first-present rule to lists: a present but empty list still wins, because
     * only an absent result moves the search to the next key.
     */
    public default <T> Optional<List<T>> getAsList(List<String> keys, Function<Config, T> mapper) {
        return (Optional<List<T>>) keys.stream().filter(Objects::nonNull).map(s -> getAsList(s, mapper)).filter(Optional::isPresent)
                .findFirst().orElse(Optional.empty());
    }

    public default Optional<Map<String, String>> getAsMap(String key, String k2) {
        return getAsMap(Arrays.asList(key, k2));
    }

    public default Optional<Map<String, String>> getAsMap(String key, String k2, String k3) {
        return getAsMap(Arrays.asList(key, k2, k3));
    }

    /**
     * The first key whose node gives a present map wins; maps found under different keys are not
     * merged.
     */
    public default Optional<Map<String, String>> getAsMap(List<String> keys) {
        return (Optional<Map<String, String>>) keys.stream().filter(Objects::nonNull).map(s -> getAsMap(s)).filter(Optional::isPresent)
                .findFirst().orElse(Optional.empty());
    }

    public default Optional<String> getAsString(String key, String k2) {
        return getAsString(Arrays.asList(key, k2));
    }

    public default Optional<String> getAsString(String key, String k2, String k3) {
        return getAsString(Arrays.asList(key, k2, k3));
    }

    /**
     * Example: getAsString("host", "server.host") returns the value of host whenever host is set,
     * even if server.host is also set.
     */
    public default Optional<String> getAsString(List<String> keys) {
        return (Optional<String>) keys.stream().filter(Objects::nonNull).map(s -> getAsString(s)).filter(Optional::isPresent).findFirst()
                .orElse(Optional.empty());
    }

    public default Optional<Boolean> getAsBoolean(String key, String k2) {
        return getAsBoolean(Arrays.asList(key, k2));
    }

    public default Optional<Boolean> getAsBoolean(String key, String k2, String k3) {
        return getAsBoolean(Arrays.asList(key, k2, k3));
    }

    /**
     * Presence, not truth, stops the search: a first key holding "false" wins over a later key
     * holding "true".
     */
    public default Optional<Boolean> getAsBoolean(List<String> keys) {
        return (Optional<Boolean>) keys.stream().filter(Objects::nonNull).map(s -> getAsBoolean(s)).filter(Optional::isPresent).findFirst()
                .orElse(Optional.empty());
    }

    public default Optional<Integer> getAsInt(String key, String k2) {
        return getAsInt(Arrays.asList(key, k2));
    }

    public default Optional<Integer> getAsInt(String key, String k2, String k3) {
        return getAsInt(Arrays.asList(key, k2, k3));
    }

    /**
     * When the single-key getter throws on text that does not parse, as ConfigImpl does with
     * Integer.valueOf, the search stops there instead of trying the next key.
     */
    public default Optional<Integer> getAsInt(List<String> keys) {
        return (Optional<Integer>) keys.stream().filter(Objects::nonNull).map(s -> getAsInt(s)).filter(Optional::isPresent).findFirst()
                .orElse(Optional.empty());
    }

    public default Optional<Long> getAsLong(String key, String k2) {
        return getAsLong(Arrays.asList(key, k2));
    }

    public default Optional<Long> getAsLong(String key, String k2, String k3) {
        return getAsLong(Arrays.asList(key, k2, k3));
    }

    public default Optional<Long> getAsLong(List<String> keys) {
        return (Optional<Long>) keys.stream().filter(Objects::nonNull).map(s -> getAsLong(s)).filter(Optional::isPresent).findFirst()
                .orElse(Optional.empty());
    }

    public default Optional<Double> getAsDouble(String key, String k2) {
        return getAsDouble(Arrays.asList(key, k2));
    }

    public default Optional<Double> getAsDouble(String key, String k2, String k3) {
        return getAsDouble(Arrays.asList(key, k2, k3));
    }

    public default Optional<Double> getAsDouble(List<String> keys) {
        return (Optional<Double>) keys.stream().filter(Objects::nonNull).map(s -> getAsDouble(s)).filter(Optional::isPresent).findFirst()
                .orElse(Optional.empty());
    }

    public default Optional<Duration> getAsDuration(String key, String k2) {
        return getAsDuration(Arrays.asList(key, k2));
    }

    public default Optional<Duration> getAsDuration(String key, String k2, String k3) {
        return getAsDuration(Arrays.asList(key, k2, k3));
    }

    public default Optional<Duration> getAsDuration(List<String> keys) {
        return (Optional<Duration>) keys.stream().filter(Objects::nonNull).map(s -> getAsDuration(s)).filter(Optional::isPresent).findFirst()
                .orElse(Optional.empty());
    }

    public Optional<URL> getAsUrl(String key);

    public default Optional<URL> getAsUrl() {
        return getAsUrl((String) null);
    }

    Supplier<Optional<URL>> supplierAsOptUrl(String key);

    public default Supplier<Optional<URL>> supplierAsOptUrl() {
        return supplierAsOptUrl(null);
    }

    Supplier<URL> supplierAsUrl(String key);

    public default Supplier<URL> supplierAsUrl() {
        return supplierAsUrl(null);
    }

    public default Optional<URL> getAsUrl(String key, String k2) {
        return getAsUrl(Arrays.asList(key, k2));
    }

    public default Optional<URL> getAsUrl(String key, String k2, String k3) {
        return getAsUrl(Arrays.asList(key, k2, k3));
    }

    public default Optional<URL> getAsUrl(List<String> keys) {
        return (Optional<URL>) keys.stream().filter(Objects::nonNull).map(s -> getAsUrl(s)).filter(Optional::isPresent).findFirst()
                .orElse(Optional.empty());
    }

    /**
     * Enum lookups take the enum's valueOf, so the implementation can normalise the raw text
     * before converting it; the cast again avoids the String/List overload clash.
     */
    public default <T> Optional<T> getAsEnum(Function<String, T> valueOf) {
        return getAsEnum((String) null, valueOf);
    }

    public <T> Optional<T> getAsEnum(String key, Function<String, T> valueOf);

    public default <T> Supplier<Optional<T>> supplierAsOptEnum(Function<String, T> valueOf) {
        return supplierAsOptEnum(null, valueOf);
    }

    public default <T> Supplier<T> supplierAsEnum(Function<String, T> valueOf) {
        return supplierAsEnum(null, valueOf);
    }

    public <T> Supplier<Optional<T>> supplierAsOptEnum(String key, Function<String, T> valueOf);

    public <T> Supplier<T> supplierAsEnum(String key, Function<String, T> valueOf);

    public default <T> Optional<T> getAsEnum(String key, String k2, Function<String, T> valueOf) {
        return getAsEnum(Arrays.asList(key, k2), valueOf);
    }

    public default <T> Optional<T> getAsEnum(String key, String k2, String k3, Function<String, T> valueOf) {
        return getAsEnum(Arrays.asList(key, k2, k3), valueOf);
    }

    /**
     * The function here is called parser but plays the same valueOf role. If it throws for an
     * unknown name, as enum valueOf methods do, the search ends instead of falling through to the
     * next key.
     */
    public default <T> Optional<T> getAsEnum(List<String> keys, Function<String, T> parser) {
        return (Optional<T>) keys.stream().filter(Objects::nonNull).map(s -> getAsEnum(s, parser)).filter(Optional::isPresent).findFirst()
                .orElse(Optional.empty());
    }

    /**
     * Node lookups return a wrapped subtree, so further relative keys can be read from it.
     */
    public Optional<Config> getAsNode(String key);

    public Optional<List<Config>> getAsNodeList(String key);

    public default Optional<Config> getAsNode(String key, String key2) {
        return getAsNode(Arrays.asList(key, key2));
    }

    public default Optional<Config> getAsNode(String key, String k2, String k3) {
        return getAsNode(Arrays.asList(key, k2, k3));
    }

    /**
     * Works like the other fallbacks: the first key whose node is present becomes the result, and
     * later keys are ignored even if they hold more settings.
     */
    public default Optional<Config> getAsNode(List<String> keys) {
        return (Optional<Config>) keys.stream().filter(Objects::nonNull).map(s -> getAsNode(s)).filter(Optional::isPresent).findFirst()
                .orElse(Optional.empty());
    }
}
