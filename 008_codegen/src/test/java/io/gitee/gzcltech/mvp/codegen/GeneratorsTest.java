/*
 * Integration tests that create tables in local MySQL and PostgreSQL databases, run Generators
 * over them, and check which files are written and that they compile. One test also checks that a
 * second run keeps an edited file until the domain overwrite flag is set. Another checks property
 * naming on PostgreSQL without Lombok, and a third covers a table without a primary key. Each test
 * writes into its own JUnit temporary folder.
 */
package io.gitee.gzcltech.mvp.codegen;

import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.GlobalConfig;

import io.gitee.gzcltech.mvp.codegen.generator.CacheServiceConfig;
import io.gitee.gzcltech.mvp.codegen.generator.DomainConfig;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceConfig;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceImplConfig;
import io.gitee.gzcltech.mvp.codegen.generator.TypeAdapterConfig;
import io.gitee.gzcltech.mvp.codegen.generator.ValidatorConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Path A: Generators writes every layer of a table and the written sources compile.
 */
class GeneratorsTest {

    /**
     * Folder form of the base package com.example.demo, prefixed to each expected path.
     */
    private static final String BASE = "com/example/demo/";

    @TempDir
    Path dir;

    @Test
    void mysqlWritesAllLayersThatCompileAndKeepsExistingFiles() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
             Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS cg_order");
            st.execute("CREATE TABLE cg_order (id BIGINT AUTO_INCREMENT PRIMARY KEY COMMENT 'id', "
                    + "order_no VARCHAR(32) NOT NULL COMMENT 'number', amount DECIMAL(10,2), qty INT, paid BIT(1), "
                    + "created_at DATETIME) COMMENT 'order'");
        }
        // Lombok, base classes and active record are on, so entity/base/CgOrderBase.java is
        // expected too.
        GlobalConfig config = config("cg_order", true);
        // The lambda calls generate on the generator that Generators.mysql passes to it.
        Generators.mysql("127.0.0.1:3306", "root", "", "test", config, g -> g.generate());

        Path src = dir.resolve("java");
        // Lists one file per enabled layer, plus AllTypeAdapters.java at the base package root.
        List<String> files = List.of("entity/CgOrder.java", "entity/base/CgOrderBase.java", "entity/table/CgOrderTableDef.java",
                "mapper/CgOrderMapper.java", "service/CgOrderService.java", "service/impl/CgOrderServiceImpl.java",
                "controller/CgOrderController.java", "domains/CgOrderDomain.java", "infra/service/CgOrderInfraService.java",
                "infra/service/impl/CgOrderInfraServiceImpl.java", "validators/CgOrderValidator.java",
                "cache/service/CgOrderCacheService.java", "gson/CgOrderTypeAdapter.java", "AllTypeAdapters.java");
        for (String file : files) {
            assertTrue(Files.exists(src.resolve(BASE + file)), file);
        }
        // The mapper XML goes to the separate mapper folder set in the config, outside the Java
        // source root, and names the mapper interface.
        assertTrue(Files.readString(dir.resolve("mapper/CgOrderMapper.xml")).contains("com.example.demo.mapper.CgOrderMapper"));
        GeneratedSources.assertCompile(src);

        // existing files are kept unless overwrite is set
        Path domain = src.resolve(BASE + "domains/CgOrderDomain.java");
        // Marker content that the second run must leave untouched.
        Files.writeString(domain, "// kept");
        Generators.mysql("127.0.0.1:3306", "root", "", "test", config, g -> g.generate());
        assertEquals("// kept", Files.readString(domain));
        ((DomainConfig) config.getCustomConfig(DomainConfig.NAME)).setOverwriteEnable(true);
        // With overwrite on for domains, the third run replaces the marker with a generated class.
        Generators.mysql("127.0.0.1:3306", "root", "", "test", config, g -> g.generate());
        assertTrue(Files.readString(domain).contains("class CgOrderDomain"));
    }

    @Test
    void postgresWithActualColumnsAndWithoutLombokCompiles() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
             Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS cg_item");
            // PostgreSQL folds the unquoted itemId to lower case, and BYTEA and BOOLEAN add types
            // that the MySQL table lacks.
            st.execute("CREATE TABLE cg_item (itemId SERIAL PRIMARY KEY, title VARCHAR(64) NOT NULL, price NUMERIC(10,2), "
                    + "stock BIGINT, active BOOLEAN, updated_at TIMESTAMP, payload BYTEA)");
        }
        // Lombok, base class and active record are off here, so the entity is compiled without
        // them.
        GlobalConfig config = config("cg_item", false);
        // The extra true argument is the one the test name calls actual columns; the check below
        // relies on it for property naming.
        Generators.postgres("127.0.0.1:5432", "postgres", "", "test", config, true, g -> g.generate());

        Path src = dir.resolve("java");
        // property names keep the column names (first letter lower-cased)
        assertTrue(Files.readString(src.resolve(BASE + "entity/CgItem.java")).contains("private Date updated_at;"));
        GeneratedSources.assertCompile(src);
    }

    @Test
    void tableWithoutPrimaryKeyGetsItsEntityAndMapper() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
             Statement st = conn.createStatement()) {
            st.execute("DROP TABLE IF EXISTS cg_log");
            // No primary key: the table has only these two columns.
            st.execute("CREATE TABLE cg_log (message VARCHAR(64), created_at DATETIME)");
        }
        // Only entity and mapper are enabled, so no services or controller are written, and no
        // mapper XML path is set.
        GlobalConfig config = new GlobalConfig();
        config.getPackageConfig().setSourceDir(dir.resolve("java").toString()).setBasePackage("com.example.demo");
        config.getStrategyConfig().setGenerateTable("cg_log");
        config.enableEntity();
        config.enableMapper();
        Generators.mysql("127.0.0.1:3306", "root", "", "test", config, g -> g.generate());

        Path src = dir.resolve("java");
        assertTrue(Files.exists(src.resolve(BASE + "mapper/CgLogMapper.java")));
        // The mapper for a table without an id must still compile.
        GeneratedSources.assertCompile(src);
    }

    /**
     * Builds the shared config. withLombokAndBase switches Lombok, the base class and active
     * record together, while Swagger annotations of the DOC version and JDK 21 output stay on in
     * both cases.
     */
    private GlobalConfig config(String table, boolean withLombokAndBase) {
        GlobalConfig config = new GlobalConfig();
        config.getPackageConfig().setSourceDir(dir.resolve("java").toString()).setBasePackage("com.example.demo")
                .setMapperXmlPath(dir.resolve("mapper").toString());
        config.getStrategyConfig().setGenerateTable(table);
        EntityConfig entity = config.enableEntity().setWithLombok(withLombokAndBase).setWithBaseClassEnable(withLombokAndBase)
                .setWithActiveRecord(withLombokAndBase).setWithSwagger(true).setSwaggerVersion(EntityConfig.SwaggerVersion.DOC);
        entity.setJdkVersion(21);
        config.enableTableDef();
        config.enableMapper();
        config.enableMapperXml();
        config.enableService();
        config.enableServiceImpl();
        config.enableController();
        // Custom config entries are looked up by name, so each uses its class's NAME key; the
        // cache config lists only the table under test.
        config.setCustomConfig("mapperDataSourceName", "ds");
        config.setCustomConfig(DomainConfig.NAME, new DomainConfig().setGenerateEnable(true));
        config.setCustomConfig(InfraServiceConfig.NAME, new InfraServiceConfig().setGenerateEnable(true));
        config.setCustomConfig(InfraServiceImplConfig.NAME, new InfraServiceImplConfig().setGenerateEnable(true).setSpringEnabled(true));
        config.setCustomConfig(ValidatorConfig.NAME, new ValidatorConfig().setGenerateEnable(true));
        config.setCustomConfig(CacheServiceConfig.NAME, new CacheServiceConfig().setGenerateEnable(true).setCacheTables(List.of(table)));
        config.setCustomConfig(TypeAdapterConfig.NAME, new TypeAdapterConfig().setGenerateEnable(true));
        return config;
    }
}
