/*
 * Integration tests that recreate the mvp_flex_item table on the "flex" data source, build a Dao
 * with ItemMapper and seed three rows once in setUp. They then check counting and lookup by name,
 * the translation of a QueryRequest into a QueryWrapper through QueryRequestHelper, and a
 * selective update. All tests share the static mapper and the seeded rows, so the update test's
 * change to apple's qty is visible to any test that runs after it.
 */
package io.gitee.gzcltech.mvp.mybatisflex;

import com.mybatisflex.core.query.QueryWrapper;
import io.gitee.gzcltech.mvp.datasource.DatasourceInstance;
import io.gitee.gzcltech.mvp.models.rest.QueryRequest;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class DaoTest {

    /**
     * Maps each allowed request name to its column; Map.get returns null for any other name, such
     * as "unknown" or "nosuch", and the test expects those names to be left out of the query.
     */
    private static final Function<String, String> COLUMNS = Map.of("id", "id", "name", "name", "qty", "qty")::get;

    private static ItemMapper mapper;

    @BeforeAll
    static void setUp() throws Exception {
        try (Connection connection = DatasourceInstance.get().getDataSource("flex").getConnection();
             Statement statement = connection.createStatement()) {
            // Dropping the table first means each run starts empty, so the count of three holds on
            // a reused database.
            statement.execute("DROP TABLE IF EXISTS mvp_flex_item");
            statement.execute("CREATE TABLE mvp_flex_item (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50), qty INT)");
        }
        // Only the mapper is kept; the Dao itself stays local to setUp.
        Dao dao = DaoBuilder.builder("dao-test", "flex").addMapper(ItemMapper.class).build();
        mapper = dao.getMapper(ItemMapper.class);
        mapper.insert(new Item("apple", 1));
        mapper.insert(new Item("banana", 5));
        mapper.insert(new Item("blueberry", 9));
    }

    @Test
    void daoRunsMapperOnNamedDatasource() {
        // An empty wrapper has no where clause, so this counts all three seeded rows.
        assertEquals(3, mapper.selectCountByQuery(QueryWrapper.create()));
        assertEquals("banana", mapper.selectOneByQuery(QueryWrapper.create().where("name = ?", "banana")).getName());
    }

    @Test
    void queryRequestBecomesQueryWrapper() {
        QueryRequest request = new QueryRequest();
        // Only id and name are real columns here; "unknown" has no mapping.
        request.setFields("id,name,unknown");
        // Example: qty_gt 1 keeps banana (5) and blueberry (9), and the expected list shows that
        // both pass name_like b; apple fails the name test whatever its qty.
        request.setConditions(Map.of("qty_gt", "1", "name_like", "b", "nosuch_eq", "x"));
        // A leading minus sorts qty descending, which puts blueberry (9) before banana (5); +name
        // would only order rows with equal qty.
        request.setOrderBy("-qty,+name");

        // The table is named explicitly because parseFields selects columns on this wrapper.
        QueryWrapper wrapper = QueryWrapper.create().from("mvp_flex_item");
        QueryRequestHelper.parseFields(wrapper, request.getFields(), COLUMNS);
        QueryRequestHelper.parseCondition(wrapper, request.getSplitter(), request.getConditions(), COLUMNS);
        QueryRequestHelper.parseOrderBy(wrapper, request.getOrderBy(), COLUMNS);

        List<Item> items = mapper.selectListByQuery(wrapper);
        assertEquals(List.of("blueberry", "banana"), items.stream().map(Item::getName).toList());
        // only the requested fields are selected
        assertNull(items.get(0).getQty());
    }

    @Test
    void updateEntitySelectiveSkipsNullFields() {
        Item apple = mapper.selectOneByQuery(QueryWrapper.create().where("name = ?", "apple"));
        // name is null and qty is 7; the later check that the name is still "apple" shows the
        // selective update did not write the null.
        Item change = new Item(null, 7);
        change.setId(apple.getId());
        // Exactly one row changes, matched by the id copied from the fetched apple row.
        assertEquals(1, mapper.updateEntitySelective(change));

        Item updated = mapper.selectOneById(apple.getId());
        assertEquals("apple", updated.getName());
        assertEquals(7, updated.getQty());
    }
}
