package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

/**
 * ${extTable.comment} 业务服务
 */
public interface ${className}<#if superClass??> extends ${superClass}</#if> {

    /**
     * 导入 excel（首行为表头），返回写入行数
     */
    int importExcel(InputStream in) throws IOException;

    /**
     * 按查询条件导出 excel
     */
    void exportExcel(QueryRequest request, OutputStream out) throws IOException;
}
