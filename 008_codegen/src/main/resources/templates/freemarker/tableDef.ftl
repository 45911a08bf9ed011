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
public class ${className}${classExtends} {

<#if jdkVersion gte 14>
    @Serial
</#if>
    private static final long serialVersionUID = 1L;

    public static final ${className} ${instanceName} = new ${className}();

<#list cols as c>
    /**
     * ${c.comment}
     */
    public final QueryColumn ${c.fieldName} = new QueryColumn(this, "${c.name}");

</#list>
    /**
     * 所有字段
     */
    public final QueryColumn ${allColumnsName} = new QueryColumn(this, "*");

    /**
     * 默认字段
     */
    public final QueryColumn[] ${defaultColumnsName} = new QueryColumn[]{<#list defaultCols as c>${c.fieldName}<#sep>, </#sep></#list>};

    public ${className}() {
        super("${schema}", "${tableName}");
    }

    private ${className}(String schema, String name, String alias) {
        super(schema, name, alias);
    }

    @Override
    public ${className} as(String alias) {
        String key = getNameWithSchema() + "." + alias;
        return getCache(key, k -> new ${className}("${schema}", "${tableName}", alias));
    }
}
