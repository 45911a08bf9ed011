<#function pack c e>
<#switch c.domainPropertySimpleType>
<#case "String"><#return "packer.packString(" + e + ")">
<#case "Integer"><#return "packer.packInt(" + e + ")">
<#case "Long"><#return "packer.packLong(" + e + ")">
<#case "Short"><#return "packer.packShort(" + e + ")">
<#case "Byte"><#return "packer.packByte(" + e + ")">
<#case "Boolean"><#return "packer.packBoolean(" + e + ")">
<#case "Float"><#return "packer.packFloat(" + e + ")">
<#case "Double"><#return "packer.packDouble(" + e + ")">
<#default><#return "packer.packString(String.valueOf(" + e + "))">
</#switch>
</#function>
<#function unpack c v>
<#switch c.domainPropertySimpleType>
<#case "String"><#return v + ".asStringValue().asString()">
<#case "Integer"><#return v + ".asIntegerValue().toInt()">
<#case "Long"><#return v + ".asIntegerValue().toLong()">
<#case "Short"><#return v + ".asIntegerValue().toShort()">
<#case "Byte"><#return v + ".asIntegerValue().toByte()">
<#case "Boolean"><#return v + ".asBooleanValue().getBoolean()">
<#case "Float"><#return v + ".asFloatValue().toFloat()">
<#case "Double"><#return v + ".asFloatValue().toDouble()">
<#case "BigDecimal"><#case "BigInteger"><#return "new " + c.domainPropertyType + "(" + v + ".asStringValue().asString())">
<#default><#return c.domainPropertyType + ".valueOf(" + v + ".asStringValue().asString())">
</#switch>
</#function>
<#assign pk = primaryCols[0]>
package ${packageName};

<#list classImports as i>
import ${i};
</#list>

/**
 * ${comment}
 *
 * @author ${author!}
 * @since ${since!}
 */
<#list classAnnotations as a>
${a}
</#list>
public class ${className}${classExtends}${classImplements} {

    private final ${serviceClassName} service;

<#if springEnabled>
    @Autowired
</#if>
    public ${className}(${serviceClassName} service) {
        super("${tableName}", CacheStrategyEnum.${cacheStrategy});
        this.service = service;
<#if !springEnabled>
        init(new Loader(), new Writer());
</#if>
    }
<#if springEnabled>

    @Override
    public void afterPropertiesSet() {
        init(new Loader(), new Writer());
    }
</#if>

    @Override
    public byte[] serialize(${domainClassName} domain) {
        try (MessageBufferPacker packer = MessagePack.newDefaultBufferPacker()) {
            packer.packMapHeader(${cols?size?c});
<#list cols as c>
            packer.packString("${c.property}");
            if (domain.${c.getterMethod}() == null) {
                packer.packNil();
            } else {
                ${pack(c, "domain." + c.getterMethod + "()")};
            }
</#list>
            return packer.toByteArray();
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public ${domainClassName} deserialize(byte[] bytes) {
        try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes)) {
            ImmutableValue value = unpacker.unpackValue();
            Map<Value, Value> map = value.asMapValue().map();
            ${domainClassName} domain = new ${domainClassName}();
            Value v;
<#list cols as c>
            v = map.get(ValueFactory.newString("${c.property}"));
            if (v != null && !v.isNilValue()) {
                domain.${c.setterMethod}(${unpack(c, "v")});
            }
</#list>
            return domain;
        } catch (IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static ${primaryDomainPropertySimpleType} toId(String key) {
<#if primaryDomainPropertySimpleType == "String">
        return key;
<#else>
        return ${primaryDomainPropertySimpleType}.valueOf(key);
</#if>
    }

    private class Loader implements MapLoader<String, ${domainClassName}> {

        @Override
        public ${domainClassName} load(String key) {
            return service.get(toId(key));
        }

        @Override
        public Iterable<String> loadAllKeys() {
            List<String> keys = new ArrayList<>();
            for (${domainClassName} domain : service.list(new io.gitee.gzcltech.mvp.models.rest.QueryRequest())) {
                keys.add(String.valueOf(domain.${pk.getterMethod}()));
            }
            return keys;
        }
    }

    private class Writer implements MapWriter<String, ${domainClassName}> {

        @Override
        public void write(Map<String, ${domainClassName}> map) {
            for (Map.Entry<String, ${domainClassName}> entry : map.entrySet()) {
                if (service.get(toId(entry.getKey())) == null) {
                    service.add(entry.getValue());
                } else {
                    service.update(entry.getValue());
                }
            }
        }

        @Override
        public void delete(Collection<String> keys) {
            for (String key : keys) {
                service.delete(toId(key));
            }
        }
    }
}
