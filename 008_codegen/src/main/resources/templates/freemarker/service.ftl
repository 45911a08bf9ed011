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
public interface ${className}${classExtends} {
}
