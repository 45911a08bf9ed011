package ${packageName};

/**
 * domain 与 entity 之间的类型转换
 */
public abstract class ${className} {

    protected static final java.time.format.DateTimeFormatter FORMATTER = java.time.format.DateTimeFormatter.ofPattern("${dateFormatter}");

    public static String longToString(Long value) {
        return value == null ? null : String.valueOf(value);
    }

    public static Long stringToLong(String value) {
        return value == null || value.isBlank() ? null : Long.valueOf(value);
    }

    public static String dateToString(java.util.Date value) {
        return value == null ? null : FORMATTER.format(value.toInstant().atZone(java.time.ZoneId.systemDefault()));
    }

    public static java.util.Date stringToDate(String value) {
        return value == null || value.isBlank() ? null
                : java.util.Date.from(java.time.LocalDateTime.parse(value, FORMATTER).atZone(java.time.ZoneId.systemDefault()).toInstant());
    }

    public static String bytesToString(byte[] value) {
        return value == null ? null : new String(value, java.nio.charset.StandardCharsets.UTF_8);
    }

    public static byte[] stringToBytes(String value) {
        return value == null ? null : value.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
