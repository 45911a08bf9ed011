/*
 * Packs ten string fields into one ampersand-separated value and unpacks it again. format joins
 * the fields in a fixed order (version, status, brand, terminalMillis, days, typ, usage,
 * intervalSeconds, scope, fences), and parse reads them back in that same order, so the two must
 * change together. ttl and expired share one deadline: terminalMillis as a date-time plus days.
 * Both treat a missing value, or days of "-1", as no deadline. Instances come only from create or
 * parse, since the constructor is private.
 */
package io.gitee.gzcltech.mvp.models.app.vqs.redis;

import io.gitee.gzcltech.mvp.models.ModelUtils;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

import java.time.LocalDateTime;
import java.util.Optional;
import java.util.function.Consumer;

@Getter
@Setter
@Accessors(chain = true)
@ToString
public class WatchCarValueMap {
    public static final String VERSION_V1 = "v1";

    public static final String STATUS_IN_STORE = "1";
    public static final String STATUS_SOLD = "2";

    public static final String USAGE_TEST_DRIVER = "1";
    public static final String USAGE_OTHER = "9";

    public static final String BRAND_UNKNOWN = "-1";
    public static final String BRAND_GEELY = "1";
    public static final String BRAND_GEOME = "2";
    public static final String BRAND_GALAXY = "3";
    public static final String BRAND_LYNK = "4";

    public static final String DEFAULT_INTERVAL_SECOND = "60";

    public static final String DAYS_NO_LIMIT = "-1";

    public static final String TYP_OIL = "1";
    public static final String TYP_ELEC = "2";
    public static final String TYP_MIXED = "3";
    public static final String TYP_UNKNOWN = "0";

    public static final String SCOPE_NONE = "0";
    public static final String SCOPE_SIMPLE = "1";
    public static final String SCOPE_ALL = "2";

    private String version;
    private String status;

    private String brand;

    private String terminalMillis;


    private String days;

    private String typ;

    private String usage;

    /**
     * These defaults hold on a new bean; parse replaces them with null when their segment is
     * present but blank.
     */
    private String intervalSeconds = DEFAULT_INTERVAL_SECOND;

    private String scope = SCOPE_SIMPLE;

    private String fences;

    private WatchCarValueMap() {
    }

    /**
     * Null fields become empty segments, except that version, intervalSeconds and scope fall back
     * to their defaults, so a bean with only version set yields "v1&&&&&&&60&1&".
     */
    public String format() {
        return String.join("&"
                , Optional.ofNullable(version).orElse(VERSION_V1)
                , Optional.ofNullable(status).orElse("")
                , Optional.ofNullable(brand).orElse("")
                , Optional.ofNullable(terminalMillis).orElse("")
                , Optional.ofNullable(days).orElse("")
                , Optional.ofNullable(typ).orElse("")
                , Optional.ofNullable(usage).orElse("")
                , Optional.ofNullable(intervalSeconds).orElse(DEFAULT_INTERVAL_SECOND)
                , Optional.ofNullable(scope).orElse(SCOPE_SIMPLE)
                , Optional.ofNullable(fences).orElse(""));
    }

    /**
     * Returns null when there is no limit; non-numeric terminalMillis or days throws
     * NumberFormatException from parseLong or parseInt.
     */
    public LocalDateTime ttl() {
        return terminalMillis == null || days == null || DAYS_NO_LIMIT.equals(days) ? null :
                ModelUtils.millisToLocalDatetime(Long.parseLong(terminalMillis)).plusDays(Integer.parseInt(days));
    }

    /**
     * Never expired without both terminalMillis and days, or with days "-1"; otherwise compares
     * the ttl deadline against the current clock.
     */
    public boolean expired() {
        if (days == null || DAYS_NO_LIMIT.equals(days) || terminalMillis == null) {
            return false;
        }
        return LocalDateTime.now().isAfter(
                ModelUtils.millisToLocalDatetime(Long.parseLong(terminalMillis)).plusDays(Integer.parseInt(days)));
    }


    /**
     * Null input gives null; a value with fewer than ten segments stops early and keeps later
     * defaults, so "v1&1" sets version and status but leaves intervalSeconds "60" and scope "1".
     */
    public static WatchCarValueMap parse(String value) {
        if (value == null) {
            return null;
        }
        var bean = new WatchCarValueMap();

        var start = 0;
        var end = 0;
        // Each call returns the index of the ampersand it stopped at, so the next segment starts
        // one past it; -1 means the final segment was consumed.
        end = parse0(start, value, bean::setVersion);
        if (end < 0) return bean;

        end = parse0(end + 1, value, bean::setStatus);
        if (end < 0) return bean;

        end = parse0(end + 1, value, bean::setBrand);
        if (end < 0) return bean;

        end = parse0(end + 1, value, bean::setTerminalMillis);
        if (end < 0) return bean;

        end = parse0(end + 1, value, bean::setDays);
        if (end < 0) return bean;

        end = parse0(end + 1, value, bean::setTyp);
        if (end < 0) return bean;

        end = parse0(end + 1, value, bean::setUsage);
        if (end < 0) return bean;

        end = parse0(end + 1, value, bean::setIntervalSeconds);
        if (end < 0) return bean;

        end = parse0(end + 1, value, bean::setScope);
        if (end < 0) return bean;

        // Everything after the ninth ampersand goes to fences, so fences may itself contain
        // ampersands.
        bean.setFences(trim(value.substring(end + 1)));
        return bean;
    }

    /**
     * Passes the trimmed text from start up to the next ampersand, or to the end, to consumer; a
     * trailing ampersand gives an empty segment, stored as null.
     */
    private static int parse0(int start, String value, Consumer<String> consumer) {
        var end = value.indexOf("&", start);
        if (end < 0) {
            consumer.accept(trim(value.substring(start)));
            return -1;
        }
        consumer.accept(trim(value.substring(start, end)));
        return end;
    }

    /**
     * Whitespace-only text becomes null, so empty segments read back as unset fields.
     */
    private static String trim(String value) {
        var trimValue = value.trim();
        if (trimValue.isEmpty()) {
            return null;
        }
        return trimValue;
    }

    public static WatchCarValueMap create() {
        return create(VERSION_V1);
    }

    /**
     * Only version is set; every other field keeps its null or default.
     */
    public static WatchCarValueMap create(String version) {
        return new WatchCarValueMap().setVersion(version);
    }
}
