/*
 * Holds one process-wide Config, built from Helidon's default sources when the class initialises
 * and handed out by get(); module lookups return subtrees of it.
 */
package io.gitee.gzcltech.mvp.config;

public class ConfigInstance {
  private final Config config = configInternal();

  private ConfigInstance() {}

  public boolean exists(String moduleName) {
    return config.exists(moduleName);
  }

  /**
   * Returns null, not an empty Config, when the module key is missing.
   */
  public Config getConfigIfExists(String moduleName) {
    if (exists(moduleName)) {
      return getConfig(moduleName);
    }
    return null;
  }

  public Config getConfig(String moduleName) {
    return config.getAsNode(moduleName).orElseGet(() -> Config.empty());
  }

  private Config configInternal() {
    return Config.create(io.helidon.config.Config.create());
  }

  private static final ConfigInstance INSTANCE = new ConfigInstance();

  public static ConfigInstance get() {
    return INSTANCE;
  }
}
