/*
 * Tests against a live Redis. The first test drives a RedisClientComponent that resolves clients
 * by name, by round-robin pool lookup and by CRC16 hash slot, and closes one client by name. The
 * second test runs once for each CacheStrategyEnum value and drives a string cache whose loader
 * and writer read and write an in-memory map. Every key uses the mvprc: prefix so the after-all
 * hook can remove them.
 */
package io.gitee.gzcltech.mvp.redisclient;

import io.gitee.gzcltech.mvp.redisclient.cache.AbstractCache;
import io.gitee.gzcltech.mvp.redisclient.cache.CacheStrategyEnum;
import io.gitee.gzcltech.mvp.redisclient.core.RedisClientComponent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.redisson.api.RedissonClient;
import org.redisson.api.map.MapLoader;
import org.redisson.api.map.MapWriter;
import org.redisson.client.codec.StringCodec;
import org.redisson.connection.CRC16;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.IntStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RedisClientTest {

    @AfterAll
    static void dropKeys() {
        // This runs after all tests and uses the shared instance rather than the components the
        // tests close, deleting every key that matches *mvprc:*.
        RedisClientInstance.get().get().getKeys().deleteByPattern("*mvprc:*");
    }

    @Test
    void namedPooledAndHashedClientsReachRedisAndCloseOneByName() {
        // a component of its own, not started yet: the first call is a pool lookup
        RedisClientComponent component = RedisClientComponent.create();
        try {
            // "rr/POOL" goes through the pool; across the two calls it hands out the default
            // client and the second client.
            RedissonClient first = component.get("rr/POOL");
            RedissonClient second = component.get("rr/POOL");
            RedissonClient byDefault = component.get();
            RedissonClient bySecond = component.get("second");
            assertNotSame(byDefault, bySecond);
            // Set.of rejects duplicate elements, so this line also fails if both pool calls
            // returned the same client.
            assertEquals(Set.of(byDefault, bySecond), Set.of(first, second));
            // The third pool call gives first again, so the rotation wraps after two clients.
            assertSame(first, component.get("rr/POOL"));
            // Any name before /POOL picks one of the same two clients.
            assertTrue(Set.of(byDefault, bySecond).contains(component.get("any/POOL")));

            // the hash key's CRC16 slot picks the connection whose [minSlot, maxSlot) holds it
            for (String key : List.of("a", "b", "c", "user:1", "user:2", "order:9")) {
                // Example: a slot below 128 must map to the default client and a slot from 128 to
                // 255 to the second, so the two connections split the 256 slots at 128.
                int slot = CRC16.crc16(key.getBytes(StandardCharsets.UTF_8)) % 256;
                assertSame(slot < 128 ? byDefault : bySecond, component.get(key + "/HASH"), key);
            }

            byDefault.getBucket("mvprc:ping", StringCodec.INSTANCE).set("pong");
            // Both clients see the same Redis data: the value set through one is read and deleted
            // through the other, which leaves no key behind.
            assertEquals("pong", bySecond.<String>getBucket("mvprc:ping", StringCodec.INSTANCE).getAndDelete());

            component.close("second");
            assertTrue(bySecond.isShutdown());
            // Once closed by name, the client is shut down and its name no longer resolves.
            assertThrows(IllegalArgumentException.class, () -> component.get("second"));
            // With one client left, four pool lookups in a row all return the default client.
            IntStream.range(0, 4).forEach(i -> assertSame(byDefault, component.get("rr/POOL")));
        } finally {
            // Closing the whole component in finally releases the remaining clients even when an
            // assertion fails.
            component.close();
        }
    }

    @ParameterizedTest
    @EnumSource(CacheStrategyEnum.class)
    void cacheReadsAndWritesThroughCachesMissesAndAssignsIds(CacheStrategyEnum strategy) throws Exception {
        // The map acts as the backing store, and loads counts how often the cache falls back to
        // it.
        Map<String, String> db = new ConcurrentHashMap<>(Map.of("a", "A"));
        AtomicInteger loads = new AtomicInteger();
        // Each strategy gets its own cache name, so the parameterized runs do not share entries.
        TextCache cache = new TextCache("mvprc:cache:" + strategy, strategy);
        cache.init(new MapLoader<>() {
            @Override
            public String load(String key) {
                loads.incrementAndGet();
                return db.get(key);
            }

            @Override
            public Iterable<String> loadAllKeys() {
                return db.keySet();
            }
        }, new MapWriter<>() {
            @Override
            public void write(Map<String, String> map) {
                db.putAll(map);
            }

            @Override
            public void delete(Collection<String> keys) {
                keys.forEach(db::remove);
            }
        });
        // Clearing first drops entries left under the same name by an earlier run.
        cache.removeAll();

        assertEquals("A", cache.get("a"));
        assertEquals("A", cache.get("a"));
        // The second read is served from the cache: one load for two reads.
        assertEquals(1, loads.get());

        // a miss is remembered for nullTimeoutMs, then loaded again
        assertNull(cache.get("late"));
        db.put("late", "L");
        // db now holds "late", but the remembered miss answers null without loading; loads is 2,
        // one for "a" and one for the first "late".
        assertNull(cache.get("late"));
        assertEquals(2, loads.get());
        // This wait has to exceed the cache's miss timeout, or the next get would still return the
        // cached null.
        Thread.sleep(800);
        assertEquals("L", cache.get("late"));

        cache.put("b", "B");
        // put writes through to db immediately, and remove deletes from it.
        assertEquals("B", db.get("b"));
        cache.remove("b");
        assertNull(db.get("b"));

        AtomicReference<String> given = new AtomicReference<>();
        // The value "first" is stored under an id the cache assigns and passes to the function;
        // the lambda records that id.
        cache.put("first", id -> { given.set(id); return null; });
        String id1 = given.get();
        // getAndSet records the new id and keeps id1 in its local, so the two ids can be compared.
        cache.put("second", given::getAndSet);
        String id2 = given.get();
        assertNotEquals(id1, id2);
        // Both ids parse as longs and the second is larger, so assigned ids increase from one put
        // to the next.
        assertTrue(Long.parseLong(id2) > Long.parseLong(id1));
        assertEquals("first", db.get(id1));
        // The first id is checked in the backing map and the second through the cache.
        assertEquals("second", cache.get(id2));
        cache.removeAll();
    }

    /**
     * Cache of strings that encodes and decodes as UTF-8, mapping null to null in both directions.
     */
    static class TextCache extends AbstractCache<String> {
        TextCache(String name, CacheStrategyEnum strategy) {
            super(name, strategy);
        }

        @Override
        public byte[] serialize(String value) {
            return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        public String deserialize(byte[] bytes) {
            return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
        }
    }
}
