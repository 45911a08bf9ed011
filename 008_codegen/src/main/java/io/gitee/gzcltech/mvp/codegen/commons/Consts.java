/*
 * Shared string constants: the group id, type keys for each kind of generated output, module
 * directory names, and the MySQL and PostgreSQL JDBC driver class names.
 */
package io.gitee.gzcltech.mvp.codegen.commons;

public class Consts {
    public static final String MVP_GROUP_ID = "io.gitee.gzcltech";

    /**
     * Type keys naming each kind of generated output; every value in this group is distinct.
     */
    public static final String TYPE_MAIN = "Main";
    public static final String TYPE_GITIGNORE = "Gitignore";
    public static final String TYPE_SERIAL = "Serial";
    public static final String TYPE_VALIDATOR = "Validator";
    public static final String TYPE_DOMAIN = "Domain";
    public static final String TYPE_API_INFRA = "ApiInfra";
    public static final String TYPE_API_BIZ = "ApiBiz";
    public static final String TYPE_BIZ = "Biz";
    public static final String TYPE_INFRA = "Infra";
    public static final String TYPE_POM_XML = "PomXml";

    public static final String TYPE_APPLICATION_YML = "ApplicationYml";

    /**
     * Module names in lower-hyphen form; four of them cover the main module in its Spring Boot,
     * Boot web, Cloud and Cloud Alibaba variants.
     */
    public static final String MODULE_MAIN_BOOT = "main-boot";
    public static final String MODULE_MAIN_BOOT_WEB = "main-boot-web";
    public static final String MODULE_MAIN_CLOUD = "main-cloud";
    public static final String MODULE_MAIN_CLOUD_ALIBABA = "main-cloud-alibaba";
    public static final String MODULE_VALIDATOR = "validator";
    public static final String MODULE_SERIAL = "serial";
    public static final String MODULE_DOMAINS = "domains";
    public static final String MODULE_ADAPTER_WEB = "adapter-web";
    public static final String MODULE_API_BIZ = "api-biz";
    public static final String MODULE_API_INFRA = "api-infra";
    public static final String MODULE_BIZ = "biz";
    public static final String MODULE_INFRA = "infra";


    public static final String MODULE_DAO = "dao";

    public static final String MODULE_OPENAPI = "openapi";

    public static final String MODULE_PROVIDER = "provider-feign";



    /**
     * Full driver class names. NewPomXmlDependency.db compares the DbConfig driver name against
     * these with equals, so any other spelling adds no driver dependency.
     */
    public static final String DB_DRIVER_MYSQL = "com.mysql.cj.jdbc.Driver";
    public static final String DB_DRIVER_POSTGRES = "org.postgresql.Driver";

    /**
     * The private constructor keeps this constants-only class from being instantiated.
     */
    private Consts() {
    }
}
