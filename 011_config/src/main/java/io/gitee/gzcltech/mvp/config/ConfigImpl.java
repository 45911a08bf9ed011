/*
 * Adapts a Helidon config node to the Config interface by holding the node and translating each
 * call into Helidon lookups. The typed one-shot getters all go through getAsString, which passes
 * the raw text through ValueResolver before it is parsed into booleans, numbers, durations, URLs
 * or enums. Supplier getters instead take Helidon's plain or Optional-valued string supplier from
 * the two private helpers and wrap it in the matching Dynamic class. Mapping and node methods wrap
 * each Helidon child in a new ConfigImpl, so mappers and callers receive this type.
 */
package io.gitee.gzcltech.mvp.config;

import io.gitee.gzcltech.mvp.config.dynamic.BooleanDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.DoubleDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.DurationDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.Dynamic;
import io.gitee.gzcltech.mvp.config.dynamic.EnumDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.IntDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.LongDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.OptBooleanDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.OptDoubleDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.OptDurationDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.OptDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.OptEnumDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.OptIntDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.OptLongDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.OptShortDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.OptUrlDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.ShortDynamic;
import io.gitee.gzcltech.mvp.config.dynamic.UrlDynamic;

import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class ConfigImpl implements Config {
  private final io.helidon.config.Config config;
  /**
   * Read from the node once in the constructor and returned unchanged by name().
   */
  private final String name;

  public ConfigImpl(io.helidon.config.Config conf) {
    config = conf;
    name = conf.name();
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public boolean hasChildren() {
    // A missing node has no map to count, so it returns false at once. Otherwise children are
    // counted through the flattened asMap view, and an absent map counts as zero.
    if (!exists()) {
      return false;
    }
    return config.asMap().map(t -> t.size()).orElse(0) > 0;
  }

  @Override
  public boolean hasValue() {
    return config.hasValue();
  }

  @Override
  public boolean exists() {
    return config.exists();
  }

  @Override
  public boolean exists(String key) {
    return config.get(key).exists();
  }

  @Override
  public <T> Optional<T> as(Function<Config, T> mapper) {
    // Helidon passes the mapper its own node type, so each node is wrapped again before the
    // caller's mapper sees it; asOptional turns a missing node into Optional.empty().
    return config.as((t) -> {
      return mapper.apply(new ConfigImpl(t));
    }).asOptional();
  }

  @Override
  public <T> Optional<List<T>> asList(Function<Config, T> mapper) {
    return config.asList((t) -> {
      return mapper.apply(new ConfigImpl(t));
    }).asOptional();
  }

  @Override
  public <T> Optional<T> get(String key, Function<Config, T> mapper) {
    return config.get(key).as((t) -> {
      return mapper.apply(new ConfigImpl(t));
    }).asOptional();
  }

  @Override
  public Optional<List<Config>> getNodeList(String key) {
    return config.get(key).asNodeList().asOptional().map(t -> t.stream().map(ConfigImpl::new).collect(Collectors.toList()));
  }

  @Override
  public <T> Optional<List<T>> getAsList(String key, Function<Config, T> mapper) {
    return config.get(key).asList(t -> mapper.apply(new ConfigImpl(t))).asOptional();
  }

  @Override
  public <T> Optional<List<T>> getAsList(String key, Class<T> clazz) {
    // Conversion to clazz is done by Helidon's own mappers, so these elements do not go through
    // ValueResolver.
    return config.get(key).asList(clazz).asOptional();
  }

  @Override
  public Optional<String> getAsString(String key) {
      // A null key reads this node's own value, which is how the no-key overloads in Config reach
      // the wrapped node; any other key reads the child at that key. Both paths pass the text
      // through ValueResolver.resolve.
      if(key == null){
        return config.asString().asOptional().map(ValueResolver::resolve);
      }
    return config.get(key).asString().asOptional()
        .map(ValueResolver::resolve);
  }

  @Override
  public Supplier<Optional<String>> supplierAsOptString(String key) {
    // Supplier getters take the Helidon supplier for the key and leave conversion to the Dynamic
    // wrapper; on this path the text is not passed through ValueResolver here.
    return OptDynamic.create(getOptionalSupplierString0(key));
  }

  @Override
  public Supplier<String> supplierAsString(String key) {
    return Dynamic.create(getSupplierString0(key));
  }

  @Override
  public Optional<Boolean> getAsBoolean(String key) {
    // Boolean.valueOf yields true only for "true" in any letter case, so "yes" or "1" give
    // Optional.of(false), not an empty result.
    return getAsString(key).map(Boolean::valueOf);
  }

  @Override
  public Supplier<Optional<Boolean>> supplierAsOptBoolean(String key) {
    return OptBooleanDynamic.create(getOptionalSupplierString0(key));
  }

  @Override
  public Supplier<Boolean> supplierAsBoolean(String key) {
    return BooleanDynamic.create(getSupplierString0(key));
  }

  @Override
  public Optional<Integer> getAsInt(String key) {
    // Integer.valueOf throws NumberFormatException for text such as "8k" or "8080 " with a
    // trailing space, and that exception reaches the caller.
    return getAsString(key).map(Integer::valueOf);
  }

  @Override
  public Supplier<Integer> supplierAsInt(String key) {
    return IntDynamic.create(getSupplierString0(key));
  }

  @Override
  public Supplier<Optional<Integer>> supplierAsOptInt(String key) {
    return OptIntDynamic.create(getOptionalSupplierString0(key));
  }

  @Override
  public Supplier<Short> supplierAsShort(String key) {
    return ShortDynamic.create(getSupplierString0(key));
  }

  @Override
  public Supplier<Optional<Short>> supplierAsOptShort(String key) {
    return OptShortDynamic.create(getOptionalSupplierString0(key));
  }

  @Override
  public Optional<Long> getAsLong(String key) {
    return getAsString(key).map(Long::valueOf);
  }

  @Override
  public Supplier<Long> supplierAsLong(String key) {
    return LongDynamic.create(getSupplierString0(key));
  }

  @Override
  public Supplier<Optional<Long>> supplierAsOptLong(String key) {
    return OptLongDynamic.create(getOptionalSupplierString0(key));
  }

  @Override
  public Optional<Double> getAsDouble(String key) {
    return getAsString(key).map(Double::valueOf);
  }

  @Override
  public Supplier<Optional<Double>> supplierAsOptDouble(String key) {
    return OptDoubleDynamic.create(getOptionalSupplierString0(key));
  }

  @Override
  public Supplier<Double> supplierAsDouble(String key) {
    return DoubleDynamic.create(getSupplierString0(key));
  }

  @Override
  public Optional<Duration> getAsDuration(String key) {
    // Duration.parse needs ISO-8601 text: "PT30S" gives 30 seconds, while "30s" throws
    // DateTimeParseException.
    return getAsString(key).map(Duration::parse);
  }

  @Override
  public Supplier<Optional<Duration>> supplierAsOptDuration(String key) {
    return OptDurationDynamic.create(getOptionalSupplierString0(key));
  }

  @Override
  public Supplier<Duration> supplierAsDuration(String key) {
    return DurationDynamic.create(getSupplierString0(key));
  }

  @Override
  public Optional<Config> getAsNode(String key) {
    // asNode is empty for a missing key, which lets ConfigInstance fall back to an empty Config.
    return config.get(key).asNode().map(ConfigImpl::new);
  }

  @Override
  public Optional<List<Config>> getAsNodeList(String key) {
    return config.get(key).asNodeList().asOptional()
        .map(t -> t.stream().map(Config::create).collect(Collectors.toList()));
  }

  @Override
  public Optional<Map<String, String>> getAsMap(String key) {
    // detach re-roots the subtree so that map keys are relative to this key. For example, with
    // db.url set, getAsMap("db") holds "url" rather than "db.url".
    return config.get(key).detach().asMap().asOptional().map(this::unescapeMap);
  }

  @Override
  public Optional<Map<String, String>> getAsMap() {
    return config.detach().asMap().asOptional().map(this::unescapeMap);
  }

  /**
   * Undoes Helidon's escaping in each flattened key name and resolves each value, building a new
   * map and leaving the one Helidon returned untouched.
   */
  private Map<String, String> unescapeMap(Map<String, String> map) {
    Map<String, String> mapNew = new HashMap<>();
    for (Map.Entry<String, String> entry : map.entrySet()) {
      mapNew.put(unescapeName(entry.getKey()), ValueResolver.resolve(entry.getValue()));
    }
    return mapNew;
  }

  private String unescapeName(String escapedName) {
    return io.helidon.config.Config.Key.unescapeName(escapedName);
  }

  @Override
  public Optional<URL> getAsUrl(String key) {
    // Only present text is converted. Failures from URI.create or toURL, such as text without a
    // scheme, are rethrown as IllegalArgumentException naming the key.
    return getAsString(key).map(t -> {
      try {
        return URI.create(t).toURL();
      } catch (Exception e) {
        throw new IllegalArgumentException("Invalid URL value for key " + key, e);
      }
    });
  }

  @Override
  public Supplier<Optional<URL>> supplierAsOptUrl(String key) {
    return OptUrlDynamic.create(getOptionalSupplierString0(key));
  }

  @Override
  public Supplier<URL> supplierAsUrl(String key) {
    return UrlDynamic.create(getSupplierString0(key));
  }

  @Override
  public <T> Optional<T> getAsEnum(String key, Function<String, T> valueOf) {
    // Normalises the text before lookup, so "read-only" becomes "READ_ONLY". toUpperCase uses the
    // default locale, and a name that valueOf rejects throws out of this call.
    return getAsString(key).map(t -> t.toUpperCase().replace("-", "_")).map(valueOf);
  }

  @Override
  public <T> Supplier<Optional<T>> supplierAsOptEnum(String key, Function<String, T> valueOf) {
    return OptEnumDynamic.create(getOptionalSupplierString0(key), valueOf);
  }

  @Override
  public <T> Supplier<T> supplierAsEnum(String key, Function<String, T> valueOf) {
    return EnumDynamic.create(getSupplierString0(key), valueOf);
  }

  /**
   * The first helper returns Helidon's plain string supplier and the second its Optional-valued
   * one; like getAsString, both treat a null key as this node.
   */
  private Supplier<String> getSupplierString0(String key) {
      if(key == null){
        return config.asString().supplier();
      }
    return config.get(key).asString().supplier();
  }

    private Supplier<Optional<String>> getOptionalSupplierString0(String key) {
        if(key == null){
            return config.asString().optionalSupplier();
        }
        return config.get(key).asString().optionalSupplier();
    }

}
