package ${packageName};

<#list classImports as i>
import ${i};
</#list>
<#if withActiveRecord && className != entityClassName>
import ${entityPackageName}.${entityClassName};
</#if>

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

<#if jdkVersion gte 14>
    @Serial
</#if>
    private static final long serialVersionUID = 1L;

<#list cols as c>
    /**
     * ${c.comment}
     */
<#if c.annotations?has_content>
    ${c.annotations}
</#if>
    private ${c.propertySimpleType} ${c.property}<#if c.propertyDefaultValue?has_content> = ${c.propertyDefaultValue}</#if>;

</#list>
<#if !lombok>
<#list cols as c>
    public ${c.propertySimpleType} ${c.getterMethod}() {
        return ${c.property};
    }

    public void ${c.setterMethod}(${c.propertySimpleType} ${c.property}) {
        this.${c.property} = ${c.property};
    }

</#list>
</#if>
}
