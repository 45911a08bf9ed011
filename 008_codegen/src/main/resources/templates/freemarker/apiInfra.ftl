<#assign pk = extTable.primaryColumns[0]>
package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

/**
 * ${extTable.comment} infra 服务
 */
public interface ${className}<#if superClass??> extends ${superClass}</#if> {

    ${domainClassName} get(${extTable.pkClassType} ${pk.property});

    List<${domainClassName}> list(QueryRequest request);

    PageInfraResult<${domainClassName}> page(PageRequest request);

    ${domainClassName} add(${domainClassName} domain);

    int update(${domainClassName} domain);

    int delete(${extTable.pkClassType} ${pk.property});

    int batchAdd(io.gitee.gzcltech.mvp.models.rest.BatchRequest<${domainClassName}> request);
}
