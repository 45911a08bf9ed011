<#function type c>
<#if c.propertySimpleType == "byte[]" || c.propertySimpleType == "LocalDate" || c.propertySimpleType == "LocalDateTime"><#return "String"></#if>
<#return c.propertySimpleType>
</#function>
<#function pack c e>
<#switch type(c)>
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
package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

/**
 * ${domainsClassName} 的 msgpack 序列化
 */
public class ${className} extends DomainSerialBase {

    public static byte[] serialize(${domainsClassName} domain) throws IOException {
        try (MessageBufferPacker packer = MessagePack.newDefaultBufferPacker()) {
            packer.packArrayHeader(${extTable.columns?size?c});
<#list extTable.columns as c>
            if (domain.${c.getterMethod}() == null) {
                packer.packNil();
            } else {
                ${pack(c, "domain." + c.getterMethod + "()")};
            }
</#list>
            return packer.toByteArray();
        }
    }

    public static ${domainsClassName} deserialize(byte[] bytes) throws IOException {
        try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes)) {
            unpacker.unpackArrayHeader();
            ${domainsClassName} domain = new ${domainsClassName}();
<#list extTable.columns as c>
            domain.${c.setterMethod}(as${type(c)}(unpacker.unpackValue()));
</#list>
            return domain;
        }
    }
}
