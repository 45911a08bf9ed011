package ${packageName};

<#list classImports as i>
import ${i};
</#list>
import ${baseClassPackage}.${baseClassName};

/**
 * ${comment}
 *
 * @author ${author!}
 * @since ${since!}
 */
<#list classAnnotations as a>
${a}
</#list>
@Table(value = "${tableName}"<#if schema?has_content>, schema = "${schema}"</#if>)
public class ${className} extends ${baseClassName} {
}
