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

<#list cols as c>
    /**
     * ${c.comment}
     */
<#list c.domainAnnotations as a>
    ${a}
</#list>
    private ${c.domainPropertySimpleType} ${c.property}<#if c.domainPropertyDefaultValue?has_content> = ${c.domainPropertyDefaultValue}</#if>;

</#list>
<#if !lombok>
<#list cols as c>
    public ${c.domainPropertySimpleType} ${c.getterMethod}() {
        return ${c.property};
    }

    public void ${c.setterMethod}(${c.domainPropertySimpleType} ${c.property}) {
        this.${c.property} = ${c.property};
    }

</#list>
</#if>
}
