package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

/**
 * ${extTable.comment} 业务服务实现
 */
@Service
public class ${className} implements ${superClass} {

    private static final int EXPORT_PAGE_SIZE = 1000;

    @Autowired
    private ${infraClassName} infra;

    @Override
    public int importExcel(InputStream in) throws IOException {
        List<${domainClassName}> rows = SaxExcelReader.of(${domainClassName}.class).rowFilter(row -> row.getRowNum() > 0).read(in);
        return new ${excelUploadExcelListenerClassName}(infra).save(rows);
    }

    @Override
    public void exportExcel(QueryRequest request, OutputStream out) throws IOException {
        List<String> headers = Arrays.asList(<#list extTable.columns as c>"${c.comment}"<#sep>, </#sep></#list>);
        ExcelExportHelper.export(out, headers, pageNumber -> {
            PageRequest page = new PageRequest();
            page.setFields(request.getFields());
            page.setSplitter(request.getSplitter());
            page.setConditions(request.getConditions());
            page.setOrderBy(request.getOrderBy());
            page.setPageNumber(pageNumber);
            page.setPageSize(EXPORT_PAGE_SIZE);
            return infra.page(page).getData();
        }, domain -> Arrays.<Object>asList(<#list extTable.columns as c>domain.${c.getterMethod}()<#sep>, </#sep></#list>));
    }
}
