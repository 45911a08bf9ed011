/*
 * Turns loose request strings into MyBatis-Flex query parts: a comma-separated column list, a
 * comma-separated sort list with +/- prefixes, and a map of field-plus-operator keys to values.
 * Each parser has a pure form that returns a list or condition and a wrapper form that applies the
 * result to a QueryWrapper. Every external name goes through the caller's converter, and a null
 * result drops that name, so the converter decides which names reach SQL. The class has no state;
 * all methods are static.
 */
package io.gitee.gzcltech.mvp.mybatisflex;

import com.mybatisflex.core.query.QueryColumn;
import com.mybatisflex.core.query.QueryCondition;
import com.mybatisflex.core.query.QueryMethods;
import com.mybatisflex.core.query.QueryOrderBy;
import com.mybatisflex.core.query.QueryWrapper;
import com.mybatisflex.core.util.SqlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * {@link com.mybatisflex.core.query.QueryWrapper}查询生成器的辅助工具
 *
 *
 */
public class QueryRequestHelper {
    /** 不为null */
    private static final String OP_NOT_NULL = "nonull";
    /** 等于 */
    private static final String OP_EQ = "eq";
    /** 不等于 */
    private static final String OP_NO_EQUAL = "ne";
    /** 模糊查询 */
    private static final String OP_LIKE = "like";
    /** 右模糊查询 */
    private static final String OP_RIGHT_LIKE = "rlike";
    /** 左模糊查询 */
    private static final String OP_LEFT_LIKE = "llike";
    /** 包含查询 */
    private static final String OP_IN = "in";
    /** 大于 */
    private static final String OP_GT = "gt";
    /** 小于 */
    private static final String OP_LT = "lt";
    /** 大于等于 */
    private static final String OP_GE = "ge";
    /** 小于等于 */
    private static final String OP_LE = "le";

    /**
     * 根据指定的字段列表字符串，设置查询字段
     *
     * @param wrapper   查询条件
     * @param fields    字段列表字符串，多个字段采用英文逗号隔开，且支持外部字段到数据库字段的映射，比如"A,B,C"
     * @param converter 外部字段到数据库字段的转换函数
     */
    public static void parseFields(QueryWrapper wrapper, String fields, Function<String, String> converter) {
        // When nothing survives parsing, select is not called, so the wrapper keeps whatever
        // columns it already had.
        List<String> columns = parseFields(fields, converter);
        if (!columns.isEmpty()) {
            wrapper.select(columns.toArray(String[]::new));
        }
    }

    /**
     * 根据指定的字段列表字符串，获取可选查询字段列表
     *
     * @param fields    字段列表字符串，多个字段采用英文逗号隔开，且支持外部字段到数据库字段的映射，比如"A,B,C"
     * @param converter 外部字段到数据库字段的转换函数
     */
    public static List<String> parseFields(String fields, Function<String, String> converter) {
        // Blank input and the literal "*" both mean no explicit column list. For example, "a, ,b"
        // becomes ["a","b"] after trimming and filtering.
        if (hasText(fields) && !"*".equals(fields)) {
            List<String> fieldList = Arrays.stream(fields.split(",")).map(String::trim).filter(s -> !s.isBlank()).toList();
            List<String> columns = new ArrayList<>();
            for (String field : fieldList) {
                // Each name is checked by SqlUtil.keepOrderBySqlSafely before the converter sees
                // it.
                SqlUtil.keepOrderBySqlSafely(field);
                // A null from the converter drops the field, so the converter can act as a filter
                // of the names callers may request.
                Optional.ofNullable(converter.apply(field)).ifPresent(columns::add);
            }
            return columns;
        }
        return Collections.emptyList();
    }

    /**
     * 根据指定的排序条件字符串，设置排序构建器
     *
     * @param wrapper   查询条件
     * @param orderBy   排序条件字符串，多个排序条件采用英文逗号隔开，每个条件可以"+"（表示正序）或"-"（表示逆序）开头，无前缀时为正序
     * @param converter 外部字段到数据库字段的转换函数
     */
    public static void parseOrderBy(QueryWrapper wrapper, String orderBy, Function<String, String> converter) {
        // As with fields, an empty result leaves any existing ordering on the wrapper untouched.
        List<QueryOrderBy> orderByList = parseOrderBy(orderBy, converter);
        if (!orderByList.isEmpty()) {
            wrapper.orderBy(orderByList.toArray(QueryOrderBy[]::new));
        }
    }

    /**
     * 根据指定的排序条件字符串，生成排序构建器列表（支持多个排序条件）
     *
     * @param orderBy   排序条件字符串，多个排序条件采用英文逗号隔开，每个条件可以"+"（表示正序）或"-"（表示逆序）开头，无前缀时为正序
     * @param converter 外部字段到数据库字段的转换函数
     */
    public static List<QueryOrderBy> parseOrderBy(String orderBy, Function<String, String> converter) {
        List<QueryOrderBy> orderByList = new ArrayList<>();
        if (hasText(orderBy)) {
            // Empty segments, as in "a,,b", are removed after trimming, so charAt(0) below always
            // has a character to read.
            List<String> fields = Arrays.stream(orderBy.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toList();
            for (String field : fields) {
                // A leading sign is stripped before conversion. For example, "-age,+name,id" gives
                // age desc, name asc, id asc. A lone "+" hands an empty string to the converter.
                char firstChar = field.charAt(0);
                String column;
                boolean asc;
                if (firstChar == '+') {
                    column = converter.apply(field.substring(1));
                    asc = true;
                } else if (firstChar == '-') {
                    column = converter.apply(field.substring(1));
                    asc = false;
                } else {
                    column = converter.apply(field);
                    asc = true;
                }
                // Unknown or blank columns are skipped silently rather than failing the query.
                if (column == null || column.isBlank()) {
                    continue;
                }
                if (asc) {
                    orderByList.add(new QueryColumn(column).asc());
                } else {
                    orderByList.add(new QueryColumn(column).desc());

                }
            }
        }
        return orderByList;
    }

    /**
     * 根据指定的查询条件字符串，设置查询条件构建器
     *
     * @param wrapper    查询条件
     * @param splitter   查询条件字段和运算符之间的分隔符
     * @param conditions 查询条件列表
     * @param converter  外部字段到数据库字段的转换函数
     */
    public static void parseCondition(QueryWrapper wrapper, String splitter, Map<String, String> conditions, Function<String, String> converter) {
        // where is called even when the parsed condition is empty.
        wrapper.where(parseCondition(splitter, conditions, converter));
    }

    /**
     * 根据指定的查询条件字符串，返回查询条件构建器
     *
     * @param splitter   查询条件字段和运算符之间的分隔符
     * @param conditions 查询条件列表
     * @param converter  外部字段到数据库字段的转换函数
     */
    public static QueryCondition parseCondition(String splitter, Map<String, String> conditions, Function<String, String> converter) {
        // Null or empty input yields an empty condition instead of null, so callers can pass the
        // result on without a check.
        if (conditions == null || conditions.isEmpty()) {
            return QueryCondition.createEmpty();
        }
        List<QueryCondition> conditionList = new ArrayList<>();
        for (Map.Entry<String, String> entry : conditions.entrySet()) {
            String key0 = entry.getKey();
            String value0 = entry.getValue();
            // Entries with a blank key or blank value are ignored, so even nonull needs some
            // non-blank value to take effect.
            if (hasText(key0) && hasText(value0)) {
                String key = key0.trim();
                String value = value0.trim();
                // The whole key, operator suffix included, is checked by keepColumnSafely before
                // it is split.
                SqlUtil.keepColumnSafely(key);
                // lastIndexOf splits at the final splitter. With splitter "__", the key "age__gt"
                // yields field "age" and op "gt", while "a__b__eq" yields "a__b" and "eq".
                int index = key.lastIndexOf(splitter);
                // A key without the splitter means plain equality on the converted key.
                if (index < 0) {
                    Optional.ofNullable(converter.apply(key)).ifPresent(s -> conditionList.add(QueryMethods.column(s).eq(value)));
                } else {
                    String maybeField = converter.apply(key.substring(0, index));
                    // If the part before the splitter is not a known field, the whole key is tried
                    // as one field with equality. This covers field names that themselves contain
                    // the splitter.
                    if (maybeField == null) {
                        Optional.ofNullable(converter.apply(key)).ifPresent(s -> conditionList.add(QueryMethods.column(s).eq(value)));
                        continue;
                    }
                    // Operators are case-insensitive, so "GT" and "gt" select the same branch.
                    String op = key.substring(index + splitter.length()).toLowerCase();
                    switch (op) {
                        case OP_EQ -> conditionList.add(QueryMethods.column(maybeField).eq(value));
                        case OP_NO_EQUAL -> conditionList.add(QueryMethods.column(maybeField).ne(value));
                        case OP_LIKE -> conditionList.add(QueryMethods.column(maybeField).like(value));
                        case OP_LEFT_LIKE -> conditionList.add(QueryMethods.column(maybeField).likeLeft(value));
                        case OP_RIGHT_LIKE -> conditionList.add(QueryMethods.column(maybeField).likeRight(value));
                        case OP_NOT_NULL -> conditionList.add(QueryMethods.column(maybeField).isNotNull());
                        case OP_IN -> {
                            // The value is split on commas: "1, 2,,3" gives ["1","2","3"] as
                            // strings. If nothing remains, no condition is added.
                            List<String> inValues = Arrays.stream(value.split(",")).map(String::trim).filter(s -> !s.isBlank()).collect(Collectors.toList());
                            if (!inValues.isEmpty()) {
                                conditionList.add(QueryMethods.column(maybeField).in(inValues));
                            }
                        }
                        case OP_GT -> conditionList.add(QueryMethods.column(maybeField).gt(value));
                        case OP_LT -> conditionList.add(QueryMethods.column(maybeField).lt(value));
                        case OP_GE -> conditionList.add(QueryMethods.column(maybeField).ge(value));
                        case OP_LE -> conditionList.add(QueryMethods.column(maybeField).le(value));
                        // An unrecognised suffix falls back to equality on the whole key,
                        // converted as one name.
                        default -> Optional.ofNullable(converter.apply(key)).ifPresent(s -> conditionList.add(QueryMethods.column(s).eq(value)));
                    }
                }
            }
        }
        if (conditionList.isEmpty()) {
            return QueryCondition.createEmpty();
        }
        // Conditions are joined with AND in the map's iteration order, starting from an empty
        // condition so that the first and() has a base.
        QueryCondition queryCondition = QueryCondition.createEmpty();
        for (QueryCondition condition : conditionList) {
            queryCondition = queryCondition.and(condition);
        }
        return queryCondition;
    }

    /**
     * 判断字符串是否有有效内容
     *
     * @param str 字符串
     * @return true表示有效
     */
    private static boolean hasText(CharSequence str) {
        // Returns false for null, empty or whitespace-only text.
        return (str != null && !str.isEmpty()) && containsText(str);
    }

    /**
     * 判断字符串有内容
     *
     * @param str 字符串
     * @return true表示有内容
     */
    private static boolean containsText(CharSequence str) {
        int strLen = str.length();
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }
}
