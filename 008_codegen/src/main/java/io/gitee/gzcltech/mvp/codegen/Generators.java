/*
 * Sets up and builds mybatis-flex code generators for MySQL or PostgreSQL. A static block first
 * registers the project's own generators and maps date and time column types to java.util.Date.
 * The overloads that take connection details open a HikariDataSource, hand the built Generator to
 * a consumer, and close the pool when the consumer returns. The other overloads pick a dialect and
 * pass it to newGenerator. When the config carries a type adapter entry, newGenerator also writes
 * one aggregate TypeAdapters source file that names every table.
 */
package io.gitee.gzcltech.mvp.codegen;

import com.mybatisflex.codegen.Generator;
import com.mybatisflex.codegen.config.GlobalConfig;
import com.mybatisflex.codegen.config.PackageConfig;
import com.mybatisflex.codegen.dialect.IDialect;
import com.mybatisflex.codegen.dialect.JdbcTypeMapping;
import com.mybatisflex.codegen.entity.Table;
import com.mybatisflex.codegen.generator.GeneratorFactory;
import com.zaxxer.hikari.HikariDataSource;

import io.gitee.gzcltech.mvp.codegen.commons.SimpleTable;
import io.gitee.gzcltech.mvp.codegen.dialect.DefaultActualJdbcDialect;
import io.gitee.gzcltech.mvp.codegen.dialect.MysqlActualJdbcDialect;
import io.gitee.gzcltech.mvp.codegen.enums.ClassNameEnum;
import io.gitee.gzcltech.mvp.codegen.enums.ClassPackageEnum;
import io.gitee.gzcltech.mvp.codegen.generator.ApiBizGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.ApiInfraGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.ApplicationYmlGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.BizGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.CacheServiceGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.DomainCheckGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.DomainGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.GitignoreGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.InfraGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.InfraServiceImplGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.MainGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.NewControllerGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.NewEntityGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.NewMapperGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.NewMapperXmlGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.NewServiceGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.NewServiceImplGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.NewTableDefGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.PomXmlGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.SerialGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.TypeAdapterConfig;
import io.gitee.gzcltech.mvp.codegen.generator.TypeAdapterGenerator;
import io.gitee.gzcltech.mvp.codegen.generator.ValidatorGenerator;
import io.gitee.gzcltech.mvp.codegen.template.FreemarkerTemplate;

import java.nio.file.Paths;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.sql.DataSource;

public class Generators {

    static {
        // Runs once when the class is loaded, so calling any static method below puts these
        // generators and mappings in place before a Generator is built; each generator is
        // registered under the key written beside it.
        GeneratorFactory.registerGenerator("entity", new NewEntityGenerator());
        GeneratorFactory.registerGenerator("tableDef", new NewTableDefGenerator());
        GeneratorFactory.registerGenerator("mapper", new NewMapperGenerator());
        GeneratorFactory.registerGenerator("mapperXml", new NewMapperXmlGenerator());
        GeneratorFactory.registerGenerator("service", new NewServiceGenerator());
        GeneratorFactory.registerGenerator("serviceImpl", new NewServiceImplGenerator());
        GeneratorFactory.registerGenerator("controller", new NewControllerGenerator());
        GeneratorFactory.registerGenerator("domain", new DomainGenerator());
        GeneratorFactory.registerGenerator("infraService", new InfraServiceGenerator());
        GeneratorFactory.registerGenerator("infraServiceImpl", new InfraServiceImplGenerator());
        GeneratorFactory.registerGenerator("validator", new ValidatorGenerator());
        GeneratorFactory.registerGenerator("cacheService", new CacheServiceGenerator());
        GeneratorFactory.registerGenerator("typeAdapter", new TypeAdapterGenerator());
        GeneratorFactory.registerGenerator("gitignore", new GitignoreGenerator());
        GeneratorFactory.registerGenerator("pomXml", new PomXmlGenerator());
        GeneratorFactory.registerGenerator("main", new MainGenerator());
        GeneratorFactory.registerGenerator("applicationYml", new ApplicationYmlGenerator());
        GeneratorFactory.registerGenerator("serial", new SerialGenerator());
        GeneratorFactory.registerGenerator("apiInfra", new ApiInfraGenerator());
        GeneratorFactory.registerGenerator("infra", new InfraGenerator());
        GeneratorFactory.registerGenerator("apiBiz", new ApiBizGenerator());
        GeneratorFactory.registerGenerator("biz", new BizGenerator());
        GeneratorFactory.registerGenerator("domainCheck", new DomainCheckGenerator());
        // Maps date and time column types to java.util.Date; java.sql.Date is given as class-name
        // strings, the others as Class objects.
        JdbcTypeMapping.registerMapping("java.sql.Date", "java.util.Date");
        JdbcTypeMapping.registerMapping(Timestamp.class, Date.class);
        JdbcTypeMapping.registerMapping(LocalDateTime.class, Date.class);
        JdbcTypeMapping.registerMapping(LocalDate.class, Date.class);
    }

    /**
     * Same as the next overload with useActualColumn set to false, so the library's own MySQL
     * dialect is used.
     */
    public static void mysql(String host, String username, String password, String db,
                             GlobalConfig globalConfig, Consumer<Generator> consumer) {
        mysql(host, username, password, db, globalConfig, false, consumer);
    }

    public static void mysql(String host, String username, String password, String db,
                             GlobalConfig globalConfig, boolean useActualColumn, Consumer<Generator> consumer) {
        String url = String.format("jdbc:mysql://%s/%s?useUnicode=true&characterEncoding=utf-8&autoReconnect=true&useSSL=false&serverTimezone=Asia/Shanghai&rewriteBatchedStatements=true&allowPublicKeyRetrieval=true&allowMultiQueries=true", host, db);
        try (HikariDataSource dataSource = new HikariDataSource()) {
            dataSource.setDriverClassName("com.mysql.cj.jdbc.Driver");
            dataSource.setJdbcUrl(url);
            dataSource.setUsername(username);
            dataSource.setPassword(password);
            // The consumer runs while the pool is open; if it throws, the pool is still closed and
            // the exception is passed on.
            consumer.accept(Generators.mysql(dataSource, globalConfig, useActualColumn));
        }
    }

    public static Generator mysql(DataSource dataSource, GlobalConfig globalConfig) {
        return mysql(dataSource, globalConfig, false);
    }

    /**
     * true selects MysqlActualJdbcDialect and false selects IDialect.MYSQL; both paths end in
     * newGenerator.
     */
    public static Generator mysql(DataSource dataSource, GlobalConfig globalConfig, boolean useActualColumn) {
        if (useActualColumn) {
            return mysql(dataSource, globalConfig, new MysqlActualJdbcDialect());
        } else {
            return mysql(dataSource, globalConfig, IDialect.MYSQL);
        }
    }

    /**
     * Lets a caller pass any dialect, for example one built from a custom class, while keeping the
     * same setup as the other overloads.
     */
    public static Generator mysql(DataSource dataSource, GlobalConfig globalConfig, IDialect dialect) {
        return newGenerator(dataSource, globalConfig, dialect);
    }

    public static void postgres(String host, String username, String password, String db,
                                GlobalConfig globalConfig, Consumer<Generator> consumer) {
        postgres(host, username, password, db, globalConfig, false, consumer);
    }

    public static void postgres(String host, String username, String password, String db,
                                GlobalConfig globalConfig, boolean useActualColumn, Consumer<Generator> consumer) {
        String url = String.format("jdbc:postgresql://%s/%s?reWriteBatchedInserts=true", host, db);
        try (HikariDataSource dataSource = new HikariDataSource()) {
            dataSource.setDriverClassName("org.postgresql.Driver");
            dataSource.setJdbcUrl(url);
            dataSource.setUsername(username);
            dataSource.setPassword(password);
            consumer.accept(Generators.postgres(dataSource, globalConfig, useActualColumn));
        }
    }

    public static Generator postgres(DataSource dataSource, GlobalConfig globalConfig) {
        return postgres(dataSource, globalConfig, false);
    }

    /**
     * PostgreSQL uses IDialect.DEFAULT or DefaultActualJdbcDialect, not a PostgreSQL-specific
     * dialect.
     */
    public static Generator postgres(DataSource dataSource, GlobalConfig globalConfig, boolean useActualColumn) {
        if (useActualColumn) {
            return newGenerator(dataSource, globalConfig, new DefaultActualJdbcDialect());
        } else {
            return newGenerator(dataSource, globalConfig, IDialect.DEFAULT);
        }
    }

    /**
     * Changes the caller's GlobalConfig by replacing its template engine with a
     * FreemarkerTemplate, so an engine set earlier is overwritten. Any aggregate type adapter file
     * is written here, when the Generator is built, and not when the caller later runs it.
     */
    public static Generator newGenerator(DataSource dataSource, GlobalConfig globalConfig, IDialect dialect) {
        globalConfig.setTemplateEngine(new FreemarkerTemplate());
        Generator generator = new Generator(dataSource, globalConfig, dialect);
        // The table list is used here only as input for the aggregate type adapter file.
        List<Table> tables = generator.getTables();
        // Only checks that the key is present; the value is cast to TypeAdapterConfig in
        // allTypeAdapters, so a value of any other type fails there with a ClassCastException.
        if (globalConfig.getCustomConfig().containsKey("__type_adapter")) {
            allTypeAdapters(globalConfig, tables);
        }
        return generator;
    }

    /**
     * Builds the template parameters for one class that covers every table and renders
     * typeAdapters.ftl into it. Nothing is returned; the only result is the written file.
     */
    private static void allTypeAdapters(GlobalConfig globalConfig, List<Table> tables) {
        TypeAdapterConfig typeAdapterConfig = (TypeAdapterConfig) globalConfig.getCustomConfig().get("__type_adapter");
        FreemarkerTemplate template = new FreemarkerTemplate();
        PackageConfig packageConfig = globalConfig.getPackageConfig();
        String packageName = globalConfig.getBasePackage();
        Map<String, Object> params = new HashMap<>();
        List<String> classImports = new ArrayList<>();
        List<SimpleTable> tableList = new ArrayList<>();
        // These fixed imports are always included, so even an empty table list gives a file with
        // these imports and an empty tables list.
        classImports.add("java.lang.reflect.Type");
        classImports.add("java.util.HashMap");
        classImports.add("java.util.Map");
        classImports.add("java.util.function.Supplier");
        classImports.add("io.gitee.gzcltech.mvp.shaded.com.google.common.base.Suppliers");
        // For each table, adds the fully qualified names of its domain class and its type adapter
        // class to the imports, and records both simple names in a SimpleTable for the template.
        for (Table table : tables) {
            SimpleTable simpleTable = new SimpleTable();
            simpleTable.setDomainClassName(ClassNameEnum.DOMAIN.get(table, globalConfig));
            simpleTable.setTypeAdapterClassName(ClassNameEnum.TYPE_ADAPTER.get(table, globalConfig));
            classImports.add(ClassPackageEnum.DOMAIN.get(table, globalConfig) + "." + ClassNameEnum.DOMAIN.get(table, globalConfig));
            classImports.add(ClassPackageEnum.TYPE_ADAPTER.get(table, globalConfig) + "." + ClassNameEnum.TYPE_ADAPTER.get(table, globalConfig));
            tableList.add(simpleTable);
        }
        params.put("packageName", packageName);
        // The imports are sorted alphabetically, so the order in the file does not depend on the
        // order of the tables.
        params.put("classImports", classImports.stream().sorted().collect(Collectors.toList()));
        params.put("author", globalConfig.getAuthor());
        params.put("since", globalConfig.getSince());
        params.put("tables", tableList);
        String sourceDir = packageConfig.getSourceDir();
        // Prefix "App" and an empty suffix give the class name "AppTypeAdapters", which is also
        // used as the comment.
        String className = typeAdapterConfig.getAllClassPrefix() + "TypeAdapters" + typeAdapterConfig.getAllClassSuffix();
        params.put("className", className);
        params.put("comment", className);
        // The file goes under the base package and not a sub-package: source dir "/src/main/java"
        // and package "com.demo" give "/src/main/java/com/demo/AppTypeAdapters.java".
        template.generate(params, "typeAdapters.ftl", Paths.get(sourceDir, packageName.replace('.', '/'), className + ".java").toFile());
    }


}
