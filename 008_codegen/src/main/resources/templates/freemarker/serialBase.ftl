package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

/**
 * msgpack 值到 Java 值的转换，空值为 null
 */
public abstract class ${className} {

    protected static String asString(Value value) {
        return value.isNilValue() ? null : value.isStringValue() ? value.asStringValue().asString() : value.toString();
    }

    protected static Integer asInteger(Value value) {
        return value.isNilValue() ? null : value.asIntegerValue().toInt();
    }

    protected static Long asLong(Value value) {
        return value.isNilValue() ? null : value.asIntegerValue().toLong();
    }

    protected static Short asShort(Value value) {
        return value.isNilValue() ? null : value.asIntegerValue().toShort();
    }

    protected static Byte asByte(Value value) {
        return value.isNilValue() ? null : value.asIntegerValue().toByte();
    }

    protected static BigInteger asBigInteger(Value value) {
        return value.isNilValue() ? null : new BigInteger(asString(value));
    }

    protected static java.math.BigDecimal asBigDecimal(Value value) {
        return value.isNilValue() ? null : new java.math.BigDecimal(asString(value));
    }

    protected static Boolean asBoolean(Value value) {
        return value.isNilValue() ? null : value.asBooleanValue().getBoolean();
    }

    protected static Float asFloat(Value value) {
        return value.isNilValue() ? null : value.asFloatValue().toFloat();
    }

    protected static Double asDouble(Value value) {
        return value.isNilValue() ? null : value.asFloatValue().toDouble();
    }
}
