package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

/**
 * ${extTable.comment} excel 导入的保存
 */
public class ${className} implements ExcelUploadCallbackBizService<${domainClassName}> {

    private final ${infraClassName} infra;

    public ${className}(${infraClassName} infra) {
        this.infra = infra;
    }

    @Override
    public int save(List<${domainClassName}> rows) {
        io.gitee.gzcltech.mvp.models.rest.BatchRequest<${domainClassName}> request = new io.gitee.gzcltech.mvp.models.rest.BatchRequest<>();
        request.setData(new ArrayList<>(rows));
        return rows.isEmpty() ? 0 : infra.batchAdd(request);
    }
}
