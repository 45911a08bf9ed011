/*
 * Compiles @BeanCopier interfaces, held here as source strings, with the system Java compiler and
 * the processor set explicitly. It then loads the generated classes from a temporary folder and
 * calls them through plain interfaces to check the copy rules: renaming, ignored fields, date and
 * number formats, default values, deep copy, inherited configuration and ignoreNull. @BeforeAll
 * compiles once and keeps the two copiers in static fields that every test uses. The last test
 * compiles a bad interface on its own and expects the compile to fail with a message naming the
 * unknown property.
 */
package io.gitee.gzcltech.cyber.model.copier.processor;

import io.gitee.gzcltech.cyber.model.copier.BeanCopier;
import io.gitee.gzcltech.cyber.model.copier.Mapping;
import lombok.Data;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Compiles @BeanCopier interfaces with the processor, then copies beans through the generated classes.
 */
public class BeanCopierProcessorTest {

    /**
     * Source bean for toView and refresh, and target bean for update; note and status stay unset
     * in order() to test nulls and defaults.
     */
    @Data
    public static class Order {
        private Long id;
        private String title;
        private String note;
        private String secret;
        // two @Mapping on one field (needs Mappings on FIELD); as a source: one value into two targets
        @Mapping(target = "createdAt", dateFormat = "yyyy-MM-dd HH:mm", zoneId = "UTC")
        @Mapping(target = "createdDay", dateFormat = "yyyy-MM-dd", zoneId = "UTC")
        private Instant createdAt;
        /**
         * Sent to a String target through a numberFormat pattern and parsed back in update.
         */
        private BigDecimal amount;
        private String status;
        private Item item;
    }

    @Data
    public static class OrderView {
        /**
         * A primitive long, so the generated code must unbox the Long id of Order.
         */
        private long id;
        private String name;
        private String note;
        private String secret;
        /**
         * createdAt and createdDay both take their text from the single Instant field of Order,
         * each with its own pattern.
         */
        private String createdAt;
        private String createdDay;
        private String amount;
        private String status;
        private Item item;
    }

    @Data
    public static class Item {
        private String sku;
    }

    /**
     * The tests call the copiers through these interfaces, so the test code compiles before any
     * copier class exists; the generated types extend them. toView builds a new target, while
     * refresh writes into an existing one.
     */
    public interface OrderViews {
        OrderView toView(Order order);

        void refresh(Order order, OrderView view);
    }

    /**
     * The reverse direction, from the text fields of the view back into an existing Order, parsing
     * the formatted values.
     */
    public interface OrderUpdates {
        void update(OrderView view, Order order);
    }

    /**
     * Every source begins with package copier.test, which the class names passed to loadClass
     * depend on, and imports the nested test types so the sources can use them by simple name.
     */
    private static final String IMPORTS = """
            package copier.test;
            import io.gitee.gzcltech.cyber.model.copier.*;
            import io.gitee.gzcltech.cyber.model.copier.processor.BeanCopierProcessorTest.*;
            """;

    /**
     * OrderCopier keeps the default suffix, so it is loaded as OrderCopierImpl; OrderUpdater sets
     * implSuffix "Generated" and ignoreNull.
     */
    private static final Map<String, String> SOURCES = Map.of("OrderCopier", IMPORTS + """
            @BeanCopier
            public interface OrderCopier extends OrderViews {
                @Override
                @Mapping(source = "title", target = "name")
                @Mapping(target = "amount", numberFormat = "#,##0.00")
                @Mapping(target = "status", defaultValue = "NEW")
                @Mapping(target = "item", deepCopy = true)
                @IgnoreField("secret")
                OrderView toView(Order order);

                @Override
                @InheritConfiguration
                void refresh(Order order, OrderView view);
            }
            """, "OrderUpdater", IMPORTS + """
            @BeanCopier(ignoreNull = true, implSuffix = "Generated")
            public interface OrderUpdater extends OrderUpdates {
                @Override
                @Mapping(source = "name", target = "title")
                @Mapping(target = "amount", numberFormat = "#,##0.00")
                void update(OrderView view, Order order);
            }
            """);

    private static OrderViews views;
    private static OrderUpdates updates;

    @BeforeAll
    static void compile(@TempDir Path out) throws Exception {
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        assertTrue(compile(out, SOURCES, diagnostics), diagnostics.getDiagnostics().toString());
        // The test's own class loader is the parent, so the generated classes see the same
        // OrderViews and OrderUpdates types and the casts below succeed.
        ClassLoader loader = new URLClassLoader(new java.net.URL[]{out.toUri().toURL()},
                BeanCopierProcessorTest.class.getClassLoader());
        // The generated classes are created through a public no-argument constructor.
        views = (OrderViews) loader.loadClass("copier.test.OrderCopierImpl").getConstructor().newInstance();
        updates = (OrderUpdates) loader.loadClass("copier.test.OrderUpdaterGenerated").getConstructor().newInstance();
    }

    /**
     * Returns whether compilation succeeded; errors and warnings go to the given collector so a
     * failure can be shown or searched.
     */
    private static boolean compile(Path out, Map<String, String> sources, DiagnosticCollector<JavaFileObject> diagnostics) {
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // Each source becomes an in-memory file whose URI path matches its package and class name.
        List<JavaFileObject> units = sources.entrySet().stream().<JavaFileObject>map(e ->
                new SimpleJavaFileObject(URI.create("string:///copier/test/" + e.getKey() + ".java"), JavaFileObject.Kind.SOURCE) {
                    @Override
                    public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                        return e.getValue();
                    }
                }).toList();
        // The folder or jar holding the annotations and the one holding this test class, whose
        // nested beans the sources import.
        String classPath = location(BeanCopier.class) + File.pathSeparator + location(BeanCopierProcessorTest.class);
        JavaCompiler.CompilationTask task = javac.getTask(null, null, diagnostics,
                List.of("-d", out.toString(), "-classpath", classPath), null, units);
        // The processor is handed to the task directly rather than discovered from the class path.
        task.setProcessors(List.of(new BeanCopierProcessor()));
        return task.call();
    }

    /**
     * The folder or jar a class was loaded from, turned from a URL into a file path.
     */
    private static String location(Class<?> type) {
        try {
            return Path.of(type.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Order order() {
        Order order = new Order();
        order.setId(7L);
        order.setTitle("Pen");
        order.setSecret("s3cret");
        order.setCreatedAt(Instant.parse("2024-05-06T07:08:00Z"));
        order.setAmount(new BigDecimal("1234.5"));
        order.setItem(new Item());
        order.getItem().setSku("A-1");
        return order;
    }

    @Test
    void copiesIntoANewTargetByRules() {
        Order order = order();
        OrderView view = views.toView(order);
        assertEquals(7L, view.getId());
        assertEquals("Pen", view.getName());
        assertNull(view.getSecret());
        // The UTC zone in the Order field mapping gives 07:08 on any machine, independent of its
        // local zone.
        assertEquals("2024-05-06 07:08", view.getCreatedAt());
        assertEquals("2024-05-06", view.getCreatedDay());
        // 1234.5 through "#,##0.00" gives a grouping comma and two decimals, "1,234.50".
        assertEquals("1,234.50", view.getAmount());
        // status is null on the source, so defaultValue NEW is used.
        assertEquals("NEW", view.getStatus());
        assertEquals(order.getItem(), view.getItem());
        // deepCopy makes an equal Item (equals from @Data) that is a different object.
        assertNotSame(order.getItem(), view.getItem());
        // A null source gives a null result instead of an empty view.
        assertNull(views.toView(null));
    }

    @Test
    void inheritedRulesAndNullsWithoutIgnoreNull() {
        OrderView view = new OrderView();
        view.setSecret("kept");
        view.setNote("old");
        // refresh takes the toView rules through @InheritConfiguration: name comes from title and
        // secret stays ignored, so "kept" survives.
        views.refresh(order(), view);
        assertEquals("Pen", view.getName());
        assertEquals("kept", view.getSecret());
        // Without ignoreNull the null note on the source overwrites "old".
        assertNull(view.getNote());
    }

    @Test
    void ignoreNullKeepsTargetValuesAndParsesFormats() {
        OrderView view = new OrderView();
        view.setName("Ink");
        view.setCreatedAt("2024-05-06 07:08");
        view.setAmount("1,234.50");
        Order order = new Order();
        order.setNote("kept");
        order.setStatus("PAID");
        // With ignoreNull the view's null note and status leave the Order values; createdAt and
        // amount are parsed back from their text.
        updates.update(view, order);
        assertEquals("Ink", order.getTitle());
        assertEquals("kept", order.getNote());
        assertEquals("PAID", order.getStatus());
        assertEquals(Instant.parse("2024-05-06T07:08:00Z"), order.getCreatedAt());
        // compareTo ignores scale, which BigDecimal equals would compare.
        assertEquals(0, new BigDecimal("1234.50").compareTo(order.getAmount()));
    }

    @Test
    void unknownPropertyFailsTheCompile(@TempDir Path out) {
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // No property "nope" exists on Order, so the processor must fail the compile.
        assertFalse(compile(out, Map.of("BadCopier", IMPORTS + """
                @BeanCopier
                public interface BadCopier {
                    @Mapping(source = "nope", target = "name")
                    OrderView toView(Order order);
                }
                """), diagnostics));
        assertTrue(diagnostics.getDiagnostics().toString().contains("no readable property \"nope\""));
    }
}
