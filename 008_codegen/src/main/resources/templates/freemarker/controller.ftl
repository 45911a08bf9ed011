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

    @Autowired
    private ${serviceClassName} service;

    @GetMapping("/{${primaryProperty}}")
<#if swagger2>
    @ApiOperation("get")
</#if>
<#if swagger3>
    @Operation(summary = "get")
</#if>
    public ObjectResponse<${domainClassName}> get(@PathVariable("${primaryProperty}") ${primaryDomainPropertySimpleType} ${primaryProperty}) {
        return ResponseHelper.successForObject(service.get(${primaryProperty}));
    }

    @PostMapping("/list")
<#if swagger2>
    @ApiOperation("list")
</#if>
<#if swagger3>
    @Operation(summary = "list")
</#if>
    public ListResponse<${domainClassName}> list(@RequestBody QueryRequest request) {
        List<${domainClassName}> list = service.list(request);
        return ResponseHelper.successForList(list);
    }

    @PostMapping("/page")
<#if swagger2>
    @ApiOperation("page")
</#if>
<#if swagger3>
    @Operation(summary = "page")
</#if>
    public PageResponse<${domainClassName}> page(@RequestBody PageRequest request) {
        PageResult<${domainClassName}> result = service.page(request);
        return ResponseHelper.from(result);
    }

    @PostMapping("/add")
<#if swagger2>
    @ApiOperation("add")
</#if>
<#if swagger3>
    @Operation(summary = "add")
</#if>
    public ObjectResponse<${domainClassName}> add(@RequestBody ${domainClassName} domain) {
        ${validatorClassName}.validate(domain);
        return ResponseHelper.successForObject(service.add(domain));
    }

    @PostMapping("/update")
<#if swagger2>
    @ApiOperation("update")
</#if>
<#if swagger3>
    @Operation(summary = "update")
</#if>
    public BaseResponse update(@RequestBody ${domainClassName} domain) {
        Validators.notNull("${primaryProperty}", domain.${pk.getterMethod}());
        ${validatorClassName}.validate(domain);
        service.update(domain);
        return ResponseHelper.success();
    }

    @PostMapping("/delete/{${primaryProperty}}")
<#if swagger2>
    @ApiOperation("delete")
</#if>
<#if swagger3>
    @Operation(summary = "delete")
</#if>
    public BaseResponse delete(@PathVariable("${primaryProperty}") ${primaryDomainPropertySimpleType} ${primaryProperty}) {
        service.delete(${primaryProperty});
        return ResponseHelper.success();
    }

    @PostMapping("/batch-add")
<#if swagger2>
    @ApiOperation("batch add")
</#if>
<#if swagger3>
    @Operation(summary = "batch add")
</#if>
    public BaseResponse batchAdd(@RequestBody BatchRequest<${domainClassName}> request) {
        Validators.notEmpty("data", request.getData());
        request.getData().forEach(${validatorClassName}::validate);
        service.batchAdd(request);
        return ResponseHelper.success();
    }
}
