/*
 * Checks how FilterField splits a query key of the form field__operator_type into field name,
 * operator and value type, and converts the string value to that type, to a list for notin and
 * between, or to null for isnull. It also checks that FilterField.ofMap drops blank keys and empty
 * values, and that SortField.ofList reads a leading sign as the sort order and skips blank and
 * null entries.
 */
package io.gitee.gzcltech.cyber.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import io.gitee.gzcltech.cyber.model.request.FilterField;
import io.gitee.gzcltech.cyber.model.request.Operator;
import io.gitee.gzcltech.cyber.model.request.SortField;
import io.gitee.gzcltech.cyber.model.request.SortOrder;
import io.gitee.gzcltech.cyber.model.request.ValueType;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class QueryParamTest {

    @Test
    void filterKeysSplitIntoFieldOperatorAndType() {
        // "age__gt_int": "age" comes before "__", "gt" runs to the next "_" and gives GT, and
        // "int" gives INT, so "18" becomes the Integer 18.
        FilterField gt = FilterField.of("age__gt_int", "18");
        assertEquals("age", gt.getFieldName());
        assertEquals(Operator.GT, gt.getOperator());
        assertEquals(ValueType.INT, gt.getValueType());
        assertEquals(18, gt.getFieldValue());

        // The spaces around the key are trimmed; notin with long splits "1,2" at the comma into
        // [1L, 2L].
        FilterField in = FilterField.of(" id__notin_long ", "1,2");
        assertEquals("id", in.getFieldName());
        assertEquals(Operator.NOT_IN, in.getOperator());
        assertEquals(List.of(1L, 2L), in.getFieldValue());

        // isnull takes no value, so the given "x" is discarded and the value is null.
        FilterField isNull = FilterField.of("deleted__isnull", "x");
        assertEquals("deleted", isNull.getFieldName());
        assertNull(isNull.getFieldValue());

        // Without "__" the operator falls back to EQ and the type to STR.
        FilterField plain = FilterField.of("name", "bob");
        assertEquals(Operator.EQ, plain.getOperator());
        assertEquals(ValueType.STR, plain.getValueType());
    }

    @Test
    void mapsAndListsDropEmptyEntries() {
        // LinkedHashMap keeps the put order, so the filters can be checked by position.
        Map<String, String> query = new LinkedHashMap<>();
        query.put("name__like", "bo");
        query.put("age__between_int", "1,9");
        query.put(" ", "x");
        query.put("city", "");
        // The blank key " " and the empty value for "city" are dropped, leaving two filters.
        List<FilterField> filters = FilterField.ofMap(query);
        assertEquals(2, filters.size());
        assertEquals(Operator.LIKE, filters.get(0).getOperator());
        assertEquals(List.of(1, 9), filters.get(1).getFieldValue());

        // Arrays.asList accepts the null element; "-" gives DESC and "+" gives ASC with the sign
        // removed, and the blank and null entries are skipped, leaving three.
        List<SortField> sorts = SortField.ofList(Arrays.asList("-created", "+name", "age", " ", null));
        assertEquals(3, sorts.size());
        assertEquals(SortOrder.DESC, sorts.get(0).getSortOrder());
        assertEquals("created", sorts.get(0).getFieldName());
        assertEquals(SortOrder.ASC, sorts.get(1).getSortOrder());
        assertEquals("age", sorts.get(2).getFieldName());
    }
}
