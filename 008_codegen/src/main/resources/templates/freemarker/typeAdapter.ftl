<#function read c>
<#switch c.domainPropertySimpleType>
<#case "String"><#return "in.nextString()">
<#case "Integer"><#return "in.nextInt()">
<#case "Long"><#return "in.nextLong()">
<#case "Short"><#return "(short) in.nextInt()">
<#case "Byte"><#return "(byte) in.nextInt()">
<#case "Boolean"><#return "in.nextBoolean()">
<#case "Float"><#return "(float) in.nextDouble()">
<#case "Double"><#return "in.nextDouble()">
<#case "BigDecimal"><#case "BigInteger"><#return "new " + c.domainPropertySimpleType + "(in.nextString())">
<#default><#return c.domainPropertySimpleType + ".valueOf(in.nextString())">
</#switch>
</#function>
<#function write c e>
<#switch c.domainPropertySimpleType>
<#case "String"><#case "Integer"><#case "Long"><#case "Short"><#case "Byte"><#case "Boolean"><#case "Float"><#case "Double"><#case "BigDecimal"><#case "BigInteger"><#return "out.value(" + e + ")">
<#default><#return "out.value(" + e + " == null ? null : String.valueOf(" + e + "))">
</#switch>
</#function>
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

    @Override
    public void write(JsonWriter out, ${domainClassName} domain) throws IOException {
        if (domain == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
<#list cols as c>
        out.name("${c.property}");
        ${write(c, "domain." + c.getterMethod + "()")};
</#list>
        out.endObject();
    }

    @Override
    public ${domainClassName} read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        ${domainClassName} domain = new ${domainClassName}();
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                continue;
            }
            switch (name) {
<#list cols as c>
                case "${c.property}" -> domain.${c.setterMethod}(${read(c)});
</#list>
                default -> in.skipValue();
            }
        }
        in.endObject();
        return domain;
    }
}
