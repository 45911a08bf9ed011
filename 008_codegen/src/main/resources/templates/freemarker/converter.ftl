<#function toDomain c e>
<#switch c.realPropertyType>
<#case "java.lang.Long"><#return "longToString(" + e + ")">
<#case "java.util.Date"><#return "dateToString(" + e + ")">
<#case "byte[]"><#return "bytesToString(" + e + ")">
<#default><#return e>
</#switch>
</#function>
<#function toEntity c e>
<#switch c.realPropertyType>
<#case "java.lang.Long"><#return "stringToLong(" + e + ")">
<#case "java.util.Date"><#return "stringToDate(" + e + ")">
<#case "byte[]"><#return "stringToBytes(" + e + ")">
<#default><#return e>
</#switch>
</#function>
<#assign pk = extTable.primaryColumns[0]>
package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

/**
 * ${entityClassName} 与 ${domainClassName} 的转换
 */
public class ${className} extends ConverterBase {

    /**
     * 属性名到字段名
     */
    public static final Map<String, String> COLUMNS;

    static {
        Map<String, String> columns = new HashMap<>();
<#list extTable.columns as c>
        columns.put("${c.property}", ${extTable.tableDef}.${extTable.tableDefInstanceName}.${c.tableDefFieldName}.getName());
</#list>
        COLUMNS = Collections.unmodifiableMap(columns);
    }

    public static java.io.Serializable toId(${pkClassType} id) {
        return ${toEntity(pk, "id")};
    }

    public static ${domainClassName} toDomain(${entityClassName} entity) {
        if (entity == null) {
            return null;
        }
        ${domainClassName} domain = new ${domainClassName}();
<#list extTable.columns as c>
        domain.${c.setterMethod}(${toDomain(c, "entity." + c.getterMethod + "()")});
</#list>
        return domain;
    }

    public static ${entityClassName} toEntity(${domainClassName} domain) {
        ${entityClassName} entity = new ${entityClassName}();
<#list extTable.columns as c>
        entity.${c.setterMethod}(${toEntity(c, "domain." + c.getterMethod + "()")});
</#list>
        return entity;
    }
}
