package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

/**
 * 逐页导出 xlsx
 */
public class ${className} {

    public static <T> void export(OutputStream out, List<String> headers, ExcelDownloadBizCallback<T> callback,
                                  java.util.function.Function<T, List<Object>> row) throws IOException {
        SXSSFWorkbook workbook = new SXSSFWorkbook();
        try {
            org.apache.poi.ss.usermodel.Sheet sheet = workbook.createSheet();
            int rowNum = 0;
            writeRow(sheet.createRow(rowNum++), new ArrayList<>(headers));
            for (int page = 1; ; page++) {
                List<T> items = callback.page(page);
                if (items == null || items.isEmpty()) {
                    break;
                }
                for (T item : items) {
                    writeRow(sheet.createRow(rowNum++), row.apply(item));
                }
            }
            workbook.write(out);
        } finally {
            workbook.dispose();
            workbook.close();
        }
    }

    public static String fileName(String name) throws UnsupportedEncodingException {
        return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    private static void writeRow(org.apache.poi.ss.usermodel.Row row, List<?> values) {
        for (int i = 0; i < values.size(); i++) {
            Object value = values.get(i);
            row.createCell(i).setCellValue(value == null ? "" : String.valueOf(value));
        }
    }
}
