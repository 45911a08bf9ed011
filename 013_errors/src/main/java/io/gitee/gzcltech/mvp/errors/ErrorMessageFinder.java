package io.gitee.gzcltech.mvp.errors;

import io.gitee.gzcltech.mvp.shaded.org.springframework.util.ClassUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 异常信息加载类
 *
 */
public class ErrorMessageFinder {

    private static final Logger LOGGER = Logger.getLogger(ErrorMessageFinder.class.getName());
    private final Properties properties;
    private final String lang;

    private ErrorMessageFinder(String name, String lang) {
        this.lang = lang;
        // lang must already be assigned here, because the loaders build the file name from it.
        this.properties = crateProperties(name);
    }

    public String getLang() {
        return lang;
    }

    private Properties crateProperties(String name) {
        try {
            // The classpath is consulted only when the disk file is absent or could not be opened.
            InputStream resource = loadFileResource(name);
            if (resource == null) {
                resource = loadResource(name);
            }
            Properties properties = new Properties();
            if (resource == null) {
                return properties;
            }
            // Reading through a UTF-8 reader lets message files hold non-ASCII text directly;
            // Properties.load(InputStream) would assume ISO-8859-1. Closing the reader also closes
            // the resource stream.
            try (InputStreamReader reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
                properties.load(reader);
            }
            return properties;
        } catch (IOException ex) {
            // Only a failure while reading reaches this point. It becomes an unchecked exception,
            // so construction, and therefore create, fails.
            LOGGER.log(Level.WARNING, String.format("crateProperties fail[%s]!", name), ex);
            throw fileNotFound(name);
        }
    }

    private IllegalArgumentException fileNotFound(String name) {
        return new IllegalArgumentException("[" + name + "] is not found!");
    }

    private InputStream loadFileResource(String name) {
        String fullName;
        if (lang == null) {
            fullName = name + ".properties";
        } else {
            // For example, name "message" with lang "zh_CN" gives "message_zh_CN.properties".
            fullName = String.join("_", name, lang) + ".properties";
        }

        // With no errors.message.path set and a home of /home/u, the file checked is
        // /home/u/errors/message_zh_CN.properties.
        Path path = Paths.get(System.getProperty(Consts.PROP_KEY_MESSAGE_PATH, System.getProperty("user.home"))).resolve("errors");
        Path pathNew = path.resolve(fullName);
        if (!Files.exists(pathNew)) {
            return null;
        }
        LOGGER.log(Level.FINE, String.format("file path %s", pathNew));
        try {
            InputStream in = Files.newInputStream(pathNew);
            // Avoids wrapping a stream that is already buffered in a second buffer.
            if (in instanceof BufferedInputStream) {
                return in;
            }
            return new BufferedInputStream(in);
        } catch (IOException e) {
            // Returning null instead of throwing lets crateProperties fall back to the classpath
            // copy.
            LOGGER.log(Level.WARNING, "loadFileResource fail!", e);
            return null;
        }
    }


    private InputStream loadResource(String name) {
        if (lang == null) {
            return getResourceAsStream("errors/" + name + ".properties", null);
        } else {
            return getResourceAsStream("errors/" + name + "_" + lang + ".properties", null);
        }
    }

    private InputStream getResourceAsStream(String resource, Class<?> baseClass) {
        URL url = getResource(resource, baseClass);
        try {
            return url != null ? new BufferedInputStream(url.openStream()) : null;
        } catch (IOException e) {
            LOGGER.log(Level.WARNING, "getResourceAsStream fail!", e);
            return null;
        }
    }

    private URL getResource(String resource, Class<?> baseClass) {
        String resourceNew = this.normalizePath(resource);
        // The only caller passes a null baseClass, so lookup goes through the default class
        // loader. ClassLoader resource names take no leading slash, which is why normalizePath
        // strips one.
        return null != baseClass ? baseClass.getResource(resourceNew) : ClassUtils.getDefaultClassLoader().getResource(resourceNew);
    }

    private String normalizePath(String path) {
        if (path.startsWith("/")) {
            return path.substring(1);
        }
        return path;
    }

    public Properties getProperties() {
        return properties;
    }

    /**
     * Builds language_country from the default Locale: en-US gives "en_US", a language-only locale
     * gives "en", and an empty locale gives "", which results in a file name such as
     * "message_.properties".
     */
    private static String initLocale() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        String country = locale.getCountry();
        StringJoiner builder = new StringJoiner("_");
        if (language != null && !language.isEmpty()) {
            builder.add(language);
        }
        if (country != null && !country.isEmpty()) {
            builder.add(country);
        }
        return builder.toString();
    }


    /**
     * The errors.lang property, when set, wins over the JVM default Locale.
     */
    public static ErrorMessageFinder create(String name) {
        String lang = System.getProperty(Consts.PROP_KEY_LANG);
        if (lang != null) {
            return create(name, lang);
        }
        return new ErrorMessageFinder(name, initLocale());
    }

    /**
     * Passing null selects the suffix-less base file, which the callers use as their fallback set.
     */
    public static ErrorMessageFinder create(String name, String lang) {
        return new ErrorMessageFinder(name, lang);
    }
}
