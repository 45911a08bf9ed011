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

    ${domainClassName} get(${primaryDomainPropertySimpleType} ${primaryProperty});

    List<${domainClassName}> list(QueryRequest request);

    PageResult<${domainClassName}> page(PageRequest request);

    ${domainClassName} add(${domainClassName} domain);

    int update(${domainClassName} domain);

    int delete(${primaryDomainPropertySimpleType} ${primaryProperty});

    int batchAdd(BatchRequest<${domainClassName}> request);
}
