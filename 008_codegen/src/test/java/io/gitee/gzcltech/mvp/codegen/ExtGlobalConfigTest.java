package io.gitee.gzcltech.mvp.codegen;

import com.mybatisflex.codegen.Generator;

import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Path B: ExtGlobalConfig sets up a whole project from database tables.
 */
class ExtGlobalConfigTest {

    @TempDir
    Path dir;

    @Test
    void standaloneWritesTheProjectFiles() throws Exception {
        try (Connection conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/test", "root", "");
             Statement st = conn.createStatement()) {
            // Dropping the table first lets the test run again on the same database.
            st.execute("DROP TABLE IF EXISTS cg_product");
            st.execute("CREATE TABLE cg_product (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(64) NOT NULL COMMENT 'name', "
                    + "price DECIMAL(10,2), stock INT, on_sale TINYINT(1), created_at DATETIME) COMMENT 'product'");
        }
        // The project goes under the JUnit temporary folder, with com.example.shop as base package
        // and only cg_product generated.
        ExtGlobalConfig ext = ExtGlobalConfig.builderForMysql("127.0.0.1:3306", "test", "root", "")
                .baseDir(dir.toString())
                .basePackage("com.example.shop")
                .addGenerateTable("cg_product")
                .buildForStandalone();
        // The builder's global config goes to Generators.mysql, whose callback runs the
        // generation.
        Generators.mysql("127.0.0.1:3306", "root", "", "test", ext.getGlobalConfig(), Generator::generate);

        // Generated sources land in a core module below the base folder, while .gitignore is
        // expected at the base folder itself.
        Path module = dir.resolve("core");
        Path src = module.resolve("src/main/java");
        // BootWebMain and Swagger3Config sit one package above the base package, in com.example;
        // every other file sits below com.example.shop.
        List<String> files = List.of("com/example/BootWebMain.java", "com/example/config/Swagger3Config.java",
                "com/example/shop/dao/entity/CgProduct.java", "com/example/shop/dao/table/CgProductTableDef.java",
                "com/example/shop/dao/mapper/CgProductMapper.java", "com/example/shop/adapter/web/CgProductController.java",
                "com/example/shop/domains/CgProductDomain.java", "com/example/shop/domains/DomainCheck.java",
                "com/example/shop/validator/CgProductValidator.java",
                "com/example/shop/domains/serial/CgProductDomainSerial.java", "com/example/shop/domains/serial/DomainSerialBase.java",
                "com/example/shop/api/infra/CgProductInfraService.java", "com/example/shop/api/infra/PageInfraResult.java",
                "com/example/shop/infra/impl/CgProductInfraServiceImpl.java", "com/example/shop/infra/convert/CgProductConverter.java",
                "com/example/shop/infra/convert/ConverterBase.java", "com/example/shop/infra/commons/QueryRequestHelper.java",
                "com/example/shop/infra/components/InitMyBatisFlexComponent.java",
                "com/example/shop/api/biz/CgProductBizService.java", "com/example/shop/api/biz/ExcelUploadCallbackBizService.java",
                "com/example/shop/api/biz/ExcelDownloadBizCallback.java", "com/example/shop/biz/impl/CgProductBizServiceImpl.java",
                "com/example/shop/biz/listener/CgProductExcelUploadListener.java", "com/example/shop/biz/commons/ExcelExportHelper.java");
        for (String file : files) {
            assertTrue(Files.exists(src.resolve(file)), file);
        }
        assertTrue(Files.exists(dir.resolve(".gitignore")));
        // The generated config must carry the JDBC URL built from host and database.
        assertTrue(Files.readString(module.resolve("src/main/resources/application-gen.yml")).contains("jdbc:mysql://127.0.0.1:3306/test"));
        assertTrue(Files.exists(module.resolve("src/main/resources/application.yml")));
        String pom = Files.readString(module.resolve("pom.xml"));
        // These checks match the exact line break and indentation between artifactId and version,
        // so any whitespace change in the pom template fails them; the pom text is the failure
        // message.
        assertTrue(pom.contains("<artifactId>spring-boot-starter-parent</artifactId>\n        <version>3.5.16</version>")
                && pom.contains("<java.version>25</java.version>") && pom.contains("<artifactId>mvp-errors</artifactId>")
                && pom.contains("<artifactId>myexcel</artifactId>\n            <version>4.5.1</version>"), pom);

        // the layers that need no Spring Boot, excel or swagger-ui library compile against this project's modules
        Path layers = Files.createDirectory(dir.resolve("layers"));
        for (String part : List.of("dao", "adapter", "domains", "validator", "api/infra", "infra/impl", "infra/convert", "infra/commons",
                "api/biz", "biz/listener")) {
            // Each part keeps its relative path under layers, so package folders still match
            // package names for javac.
            copy(src.resolve("com/example/shop").resolve(part), layers.resolve(part));
        }
        // Sources outside these parts, such as the boot class, the config class and the biz impl,
        // are not compiled here.
        GeneratedSources.assertCompile(layers);
    }

    /**
     * Copies a tree file by file. Files.walk lists each folder before its contents, so a folder
     * exists before anything is copied into it. Files.copy fails if a target file already exists.
     */
    private static void copy(Path from, Path to) throws Exception {
        try (var walk = Files.walk(from)) {
            for (Path p : walk.toList()) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }
}
