<#assign pk = extTable.primaryColumns[0]>
package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

/**
 * ${extTable.comment} infra 服务实现
 */
@Service
public class ${className} implements ${superClass} {

    @Autowired
    private ${mapperClassName} mapper;

    @Override
    public ${domainClassName} get(${pkClassType} ${pk.property}) {
        return ${converterClassName}.toDomain(mapper.selectOneById(${converterClassName}.toId(${pk.property})));
    }

    @Override
    public List<${domainClassName}> list(QueryRequest request) {
        return mapper.selectListByQuery(wrapper(request)).stream().map(${converterClassName}::toDomain).collect(Collectors.toList());
    }

    @Override
    public PageInfraResult<${domainClassName}> page(PageRequest request) {
        Page<${entityClassName}> page = mapper.paginate(request.getPageNumber(), request.getPageSize(), wrapper(request));
        PageInfraResult<${domainClassName}> result = new PageInfraResult<>();
        result.setStatus(io.gitee.gzcltech.mvp.models.result.BaseResult.SUCCESS);
        result.setTotal(String.valueOf(page.getTotalRow()));
        result.setPages(String.valueOf(page.getTotalPage()));
        result.setData(page.getRecords().stream().map(${converterClassName}::toDomain).collect(Collectors.toList()));
        return result;
    }

    @Override
    public ${domainClassName} add(${domainClassName} domain) {
        ${entityClassName} entity = ${converterClassName}.toEntity(domain);
        mapper.insertSelective(entity);
        return ${converterClassName}.toDomain(entity);
    }

    @Override
    public int update(${domainClassName} domain) {
        return mapper.update(${converterClassName}.toEntity(domain));
    }

    @Override
    public int delete(${pkClassType} ${pk.property}) {
        return mapper.deleteById(${converterClassName}.toId(${pk.property}));
    }

    @Override
    public int batchAdd(io.gitee.gzcltech.mvp.models.rest.BatchRequest<${domainClassName}> request) {
        return mapper.insertBatch(request.getData().stream().map(${converterClassName}::toEntity).collect(Collectors.toList()));
    }

    private QueryWrapper wrapper(QueryRequest request) {
        return QueryRequestHelper.build(request.getFields(), request.getSplitter(), request.getConditions(), request.getOrderBy(),
                ${converterClassName}.COLUMNS::get);
    }
}
