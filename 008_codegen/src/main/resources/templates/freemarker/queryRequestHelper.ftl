package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

/**
 * 由查询请求（字段、条件、排序）构建 QueryWrapper，外部字段经 converter 映射到库字段，映射不到的忽略
 */
public class ${className} {

    private static final Map<String, String> OPERATORS = Map.of("eq", "=", "ne", "<>", "gt", ">", "ge", ">=",
            "lt", "<", "le", "<=", "like", "LIKE");

    public static QueryWrapper build(String fields, String splitter, Map<String, String> conditions, String orderBy,
                                     Function<String, String> converter) {
        QueryWrapper wrapper = QueryWrapper.create();
        if (fields != null && !fields.isBlank() && !"*".equals(fields.trim())) {
            List<String> columns = Arrays.stream(fields.split(",")).map(String::trim).map(converter)
                    .filter(s -> s != null).collect(Collectors.toList());
            if (!columns.isEmpty()) {
                wrapper.select(columns.toArray(new String[0]));
            }
        }
        if (conditions != null) {
            for (Map.Entry<String, String> entry : conditions.entrySet()) {
                String key = entry.getKey().trim();
                String op = "eq";
                int index = splitter == null ? -1 : key.lastIndexOf(splitter);
                if (index > 0 && OPERATORS.containsKey(key.substring(index + splitter.length()))) {
                    op = key.substring(index + splitter.length());
                    key = key.substring(0, index);
                }
                String column = converter.apply(key);
                if (column != null) {
                    wrapper.and(column + " " + OPERATORS.get(op) + " ?", entry.getValue());
                }
            }
        }
        if (orderBy != null) {
            List<String> items = new ArrayList<>(Arrays.asList(orderBy.split(",")));
            for (String item : items) {
                String field = item.trim();
                boolean asc = !field.startsWith("-");
                String column = converter.apply(field.startsWith("-") || field.startsWith("+") ? field.substring(1) : field);
                if (column != null) {
                    wrapper.orderBy(column, asc);
                }
            }
        }
        return wrapper;
    }
}
