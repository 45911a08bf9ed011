<#function toEntity c e>
<#if c.converter><#return e></#if>
<#switch c.propertyType>
<#case "java.lang.Long"><#return e + " == null ? null : Long.valueOf(" + e + ")">
<#case "java.util.Date"><#return e + " == null ? null : java.util.Date.from(java.time.LocalDateTime.parse(" + e + ", FORMATTER).atZone(java.time.ZoneId.systemDefault()).toInstant())">
<#case "java.time.LocalDateTime"><#return e + " == null ? null : java.time.LocalDateTime.parse(" + e + ", FORMATTER)">
<#case "java.time.LocalDate"><#return e + " == null ? null : java.time.LocalDate.parse(" + e + ")">
<#default><#return e + " == null ? null : " + e + ".getBytes(java.nio.charset.StandardCharsets.UTF_8)">
</#switch>
</#function>
<#function toDomain c e>
<#if c.converter><#return e></#if>
<#switch c.propertyType>
<#case "java.lang.Long"><#return e + " == null ? null : String.valueOf(" + e + ")">
<#case "java.util.Date"><#return e + " == null ? null : FORMATTER.format(ModelUtils.millisToLocalDatetime(" + e + ".getTime()))">
<#case "java.time.LocalDateTime"><#return e + " == null ? null : FORMATTER.format(" + e + ")">
<#case "java.time.LocalDate"><#return e + " == null ? null : " + e + ".toString()">
<#default><#return e + " == null ? null : new String(" + e + ", java.nio.charset.StandardCharsets.UTF_8)">
</#switch>
</#function>
<#assign pk = primaryCols[0]>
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

    private static final java.time.format.DateTimeFormatter FORMATTER = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * 属性名到字段名
     */
    private static final java.util.Map<String, String> COLUMNS = java.util.Map.ofEntries(
<#list cols as c>
            java.util.Map.entry("${c.property}", "${c.name}")<#sep>,</#sep>
</#list>
    );

    private final ${mapperClassName} mapper;

<#if springEnabled>
    @Autowired
</#if>
    public ${className}(${mapperClassName} mapper) {
        this.mapper = mapper;
    }

    @Override
    public ${domainClassName} get(${primaryDomainPropertySimpleType} ${primaryProperty}) {
        return toDomain(mapper.selectOneById(${toEntity(pk, primaryProperty)}));
    }

    @Override
    public List<${domainClassName}> list(QueryRequest request) {
        return mapper.selectListByQuery(wrapper(request)).stream().map(this::toDomain).collect(Collectors.toList());
    }

    @Override
    public PageResult<${domainClassName}> page(PageRequest request) {
        Page<${entityClassName}> page = mapper.paginate(request.getPageNumber(), request.getPageSize(), wrapper(request));
        return Results.successForPage(page.getTotalRow(), page.getTotalPage(),
                page.getRecords().stream().map(this::toDomain).collect(Collectors.toList()));
    }

    @Override
    public ${domainClassName} add(${domainClassName} domain) {
        ${entityClassName} entity = toEntity(domain);
        mapper.insertSelective(entity);
        return toDomain(entity);
    }

    @Override
    public int update(${domainClassName} domain) {
        return mapper.update(toEntity(domain));
    }

    @Override
    public int delete(${primaryDomainPropertySimpleType} ${primaryProperty}) {
        return mapper.deleteById(${toEntity(pk, primaryProperty)});
    }

    @Override
    public int batchAdd(BatchRequest<${domainClassName}> request) {
        return mapper.insertBatch(request.getData().stream().map(this::toEntity).collect(Collectors.toList()));
    }

    private QueryWrapper wrapper(QueryRequest request) {
        QueryWrapper wrapper = QueryWrapper.create();
        QueryRequestHelper.parseFields(wrapper, request.getFields(), COLUMNS::get);
        QueryRequestHelper.parseCondition(wrapper, request.getSplitter(), request.getConditions(), COLUMNS::get);
        QueryRequestHelper.parseOrderBy(wrapper, request.getOrderBy(), COLUMNS::get);
        return wrapper;
    }

    private ${domainClassName} toDomain(${entityClassName} entity) {
        if (entity == null) {
            return null;
        }
        ${domainClassName} domain = new ${domainClassName}();
<#list cols as c>
        domain.${c.setterMethod}(${toDomain(c, "entity." + c.getterMethod + "()")});
</#list>
        return domain;
    }

    private ${entityClassName} toEntity(${domainClassName} domain) {
        ${entityClassName} entity = new ${entityClassName}();
<#list cols as c>
        entity.${c.setterMethod}(${toEntity(c, "domain." + c.getterMethod + "()")});
</#list>
        return entity;
    }
}
