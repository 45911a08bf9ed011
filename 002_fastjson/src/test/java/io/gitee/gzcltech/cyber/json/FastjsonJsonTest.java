/*
 * Checks that the IJson extension loader yields a FastjsonJson instance and hands back the same
 * instance on a second call. It then checks round trips through a bean, a map and a list of beans.
 * Finally, an instance obtained with a JsonInitParam shows that the parameters change its output.
 */
package io.gitee.gzcltech.cyber.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitee.gzcltech.cyber.json.fastjson.FastjsonJson;
import io.gitee.gzcltech.cyber.model.spi.ExtensionLoader;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class FastjsonJsonTest {

    /**
     * Public bean with getters and setters so fastjson can bind its properties; count is an
     * Integer, so an unset value stays null.
     */
    public static class Item {
        private String name;
        private Integer count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Integer getCount() {
            return count;
        }

        public void setCount(Integer count) {
            this.count = count;
        }
    }

    @Test
    void loaderGivesFastjsonSetUpByInitParam() {
        ExtensionLoader<IJson> loader = ExtensionLoader.getExtensionLoader(IJson.class);
        IJson json = loader.getActivateExtensions().getFirst();
        assertInstanceOf(FastjsonJson.class, json);
        assertSame(json, loader.getActivateExtensions().getFirst());

        Item item = new Item();
        item.setName("a");
        // With default settings the unset count is null and is left out, so only name is written.
        assertEquals("{\"name\":\"a\"}", json.toJson(item));
        Item back = json.fromJson("{\"name\":\"b\",\"count\":2}", Item.class);
        assertEquals("b", back.getName());
        assertEquals(2, back.getCount());
        // Nested JSON arrays and objects come back as lists and maps that compare equal to
        // List.of(1, 2) and Map.of("x", true).
        Map<String, Object> map = json.fromJsonToMap("{\"k\":[1,2],\"n\":{\"x\":true}}");
        assertEquals(List.of(1, 2), map.get("k"));
        assertEquals(Map.of("x", true), map.get("n"));
        List<Item> items = json.fromJsonToArray("[{\"name\":\"c\"},{\"name\":\"d\"}]", Item.class);
        assertEquals("d", items.get(1).getName());

        // JsonInitParam(true, true) turns on pretty printing and null serialization for this
        // instance.
        IJson pretty = loader.getActivateExtensions(new JsonInitParam(true, true)).getFirst();
        String text = pretty.toJson(item);
        // count was never set, so it appears only because serializeNulls is on; the newline shows
        // prettyPrint took effect.
        assertTrue(text.contains("\"count\":null"), text);
        assertTrue(text.contains("\n"), text);
    }
}
