/*
 * Resolves an error code to message text by checking a locale-specific Properties map, then a
 * default map, then the caller's fallback, while subclasses only supply the two maps. The
 * constructors read the language, directory and base name from system properties once, so a finder
 * never sees later property changes.
 */
package io.gitee.gzcltech.mvp.errors;

import java.util.Locale;
import java.util.Properties;

public abstract class AbstractMessageFinder implements MessageFinder {

  private static final String PROP_KEY_LANG = "errors.lang";
  private static final String PROP_KEY_MESSAGE_PATH =
          "errors.message.path";
  private static final String PROP_KEY_MESSAGE_NAME =
          "errors.message.name";

  protected final String lang;
  protected final String path;
  protected final String name;

  public AbstractMessageFinder() {
    this(System.getProperty(PROP_KEY_MESSAGE_NAME, "message"));
  }

  public AbstractMessageFinder(String name) {
    this.lang = System.getProperty(PROP_KEY_LANG, defaultLanguage());
    this.path =
            System.getProperty(PROP_KEY_MESSAGE_PATH, "errors");
    this.name = name;
  }

  /**
   * Builds the language suffix from the FORMAT locale: no language gives ROOT, no country gives
   * the language alone, and the countries CN, US and FR also give the language alone, so zh_CN
   * yields zh while de_DE yields de_DE.
   */
  private String defaultLanguage() {
    Locale locale = Locale.getDefault(Locale.Category.FORMAT);
    String language = locale.getLanguage();
    if (language == null || language.isEmpty()) {
      return "ROOT";
    }
    String country = locale.getCountry();
    if (country == null || country.isEmpty()) {
      return language;
    }
    if (Locale.SIMPLIFIED_CHINESE.getCountry().equals(country) ||
            Locale.US.getCountry().equals(country) ||
            Locale.FRANCE.getCountry().equals(country)) {
      return language;
    }
    return language + "_" + country;
  }

  @Override
  public String find(String code, String defaultMessage) {
    // A key present in the locale map wins even when the default map also has it; the default map
    // is read only on a locale miss.
    Properties localeMap = getLocaleMap();
    if (localeMap.containsKey(code)) {
      return localeMap.getProperty(code);
    }
    Properties defaultMap = getDefaultMap();
    if (defaultMap.containsKey(code)) {
      return defaultMap.getProperty(code);
    }
    return defaultMessage;
  }

  protected abstract Properties getLocaleMap();

  protected abstract Properties getDefaultMap();

}
