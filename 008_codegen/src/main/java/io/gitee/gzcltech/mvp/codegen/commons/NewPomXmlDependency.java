/*
 * Assembles the Maven dependency list for a generated project from ExtGlobalConfig. resolve checks
 * each module's generate flag and appends that module's Gav list from the matching instance
 * method. It then adds the user's own PomXmlConfig dependencies and removes duplicates with
 * filter. The module methods share small builders for Lombok, Swagger, Swagger annotations and the
 * JDBC driver. Several of them add Spring artifacts in provided scope only when the main module is
 * not generated.
 */
package io.gitee.gzcltech.mvp.codegen.commons;

import com.mybatisflex.codegen.config.EntityConfig;

import io.gitee.gzcltech.mvp.codegen.config.DbConfig;
import io.gitee.gzcltech.mvp.codegen.config.ExtGlobalConfig;
import io.gitee.gzcltech.mvp.codegen.config.MainConfig;
import io.gitee.gzcltech.mvp.codegen.config.PomXmlConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class NewPomXmlDependency {
    private final ExtGlobalConfig extGlobalConfig;

    /**
     * Holds only the config; every list is computed fresh on each call.
     */
    public NewPomXmlDependency(ExtGlobalConfig config) {
        this.extGlobalConfig = config;
    }

    /**
     * One provided-scope Lombok entry when entities use Lombok, otherwise an empty list.
     */
    private List<Gav> lombok() {
        List<Gav> gavs = new ArrayList<>();
        boolean lombok = extGlobalConfig.isEntityWithLombok();
        if (lombok) {
            gavs.add(Gav.builder()
                    .groupId("org.projectlombok")
                    .artifactId("lombok")
                    .scope("provided")
                    .build());
        }
        return gavs;
    }

    private List<Gav> swaggerAnnotations() {
        List<Gav> gavs = new ArrayList<>();
        boolean swagger = extGlobalConfig.isEntityWithSwagger();
        EntityConfig.SwaggerVersion swaggerVersion = extGlobalConfig.getSwaggerVersion();
        if (swagger) {
            // FOX adds the unversioned io.swagger annotations, and DOC adds the Jakarta v3
            // annotations pinned to 2.2.38. Any other version, or Swagger turned off, adds
            // nothing.
            if (swaggerVersion== EntityConfig.SwaggerVersion.FOX) {
                gavs.add(Gav.builder()
                        .groupId("io.swagger")
                        .artifactId("swagger-annotations")
                        .build());
            } else if (swaggerVersion == EntityConfig.SwaggerVersion.DOC) {
                gavs.add(Gav.builder()
                        .groupId("io.swagger.core.v3")
                        .artifactId("swagger-annotations-jakarta")
                        .version("2.2.38")
                        .build());
            }
        }
        return gavs;
    }

    private List<Gav> db() {
        List<Gav> gavs = new ArrayList<>();
        DbConfig dbConfig = extGlobalConfig.getDbConfig();
        // Picks the driver artifact by exact match of the configured driver class name; any other
        // driver adds nothing.
        if (Consts.DB_DRIVER_MYSQL.equals(dbConfig.getDriverName())) {
            gavs.add(Gav.builder().groupId("com.mysql").artifactId("mysql-connector-j").build());
        } else if(Consts.DB_DRIVER_POSTGRES.equals(dbConfig.getDriverName())) {
            gavs.add(Gav.builder().groupId("org.postgresql").artifactId("postgresql").build());
        }
        return gavs;
    }

    private List<Gav> swagger() {
        List<Gav> gavs = new ArrayList<>();
        if (extGlobalConfig.isEntityWithSwagger()) {
            // FOX needs both springfox artifacts; the remark on the first says the Spring Boot
            // version must be below 2.6.
            if (extGlobalConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.FOX) {
                gavs.add(Gav.builder()
                        .groupId("io.springfox")
                        .artifactId("springfox-swagger2")
                        .remark("spring boot 版本必须在2.6以下")
                        .build());
                gavs.add(Gav.builder().groupId("io.springfox").artifactId("springfox-swagger-ui").build());
            }
            // DOC adds the springdoc web MVC UI starter pinned to 2.10.1. The two checks are
            // separate ifs, but one version value can satisfy only one of them.
            if (extGlobalConfig.getSwaggerVersion() == EntityConfig.SwaggerVersion.DOC) {
                gavs.add(Gav.builder()
                        .groupId("org.springdoc")
                        .artifactId("springdoc-openapi-starter-webmvc-ui")
                        .version("2.10.1")
                        .build());
            }

        }
        return gavs;
    }

    public List<Gav> mainSpringBoot() {
        List<Gav> gavs = new ArrayList<>();
        // Same set as mainSpringBootWeb, except that the plain starter replaces the web starter.
        gavs.add(Gav.builder().groupId("org.springframework.boot").artifactId("spring-boot-starter").build());
        gavs.add(Gav.builder().groupId("org.springframework.boot").artifactId("spring-boot-starter-jdbc").build());
        // The mybatis-flex Spring Boot 3 starter is pinned to 1.11.3 in both main sets, while the
        // Spring Boot starters carry no version here.
        gavs.add(Gav.builder().groupId("com.mybatis-flex").artifactId("mybatis-flex-spring-boot3-starter").version("1.11.3").build());
        gavs.addAll(this.swagger());
        gavs.addAll(this.db());
        return filter(gavs);
    }

    public List<Gav> mainSpringBootWeb() {
        List<Gav> gavs = new ArrayList<>();
        gavs.add(Gav.builder().groupId("org.springframework.boot").artifactId("spring-boot-starter-web").build());
        gavs.add(Gav.builder().groupId("org.springframework.boot").artifactId("spring-boot-starter-jdbc").build());
        gavs.add(Gav.builder().groupId("com.mybatis-flex").artifactId("mybatis-flex-spring-boot3-starter").version("1.11.3").build());
        gavs.addAll(this.swagger());
        gavs.addAll(this.db());
        return filter(gavs);
    }

    public List<Gav> mainSpringCloud() {
        // Identical to mainSpringBootWeb, copied into a new list and filtered again.
        List<Gav> gavs = new ArrayList<>(this.mainSpringBootWeb());
        return filter(gavs);
    }

    public List<Gav> mainSpringCloudAlibaba() {
        List<Gav> gavs = new ArrayList<>(this.mainSpringBootWeb());
        // Alibaba adds Nacos discovery on top of the web set.
        gavs.add(Gav.builder().artifactId("spring-cloud-starter-alibaba-nacos-discovery").groupId("com.alibaba.cloud").build());
        return filter(gavs);
    }

    public List<Gav> validator() {
        List<Gav> gavs = new ArrayList<>();
        // The validator module gets YAVI 0.16.0 and the mvp-errors snapshot.
        gavs.add(Gav.builder().groupId("am.ik.yavi").artifactId("yavi").version("0.16.0").build());
        gavs.add(Gav.builder().groupId("io.gitee.gzcltech").artifactId("mvp-errors").version("1.0.0-SNAPSHOT").build());
        return filter(gavs);
    }

    public List<Gav> serial() {
        List<Gav> gavs = new ArrayList<>();
        gavs.add(Gav.builder().groupId("org.msgpack").artifactId("msgpack-core").version("0.9.10").build());
        return filter(gavs);
    }

    public List<Gav> domains() {
        List<Gav> gavs = new ArrayList<>();
        gavs.addAll(swaggerAnnotations());
        gavs.addAll(lombok());
        return filter(gavs);
    }

    public List<Gav> adapterWeb() {
        List<Gav> gavs = new ArrayList<>();
        // Servlet-side APIs come in provided scope only when no main module is generated;
        // mvp-errors is added in every case.
        if (!extGlobalConfig.getMainConfig().isGenerateEnable()){
            gavs.add(Gav.builder().groupId("org.slf4j").artifactId("slf4j-api").scope("provided").build());
            gavs.add(Gav.builder().groupId("org.springframework").artifactId("spring-web").scope("provided").build());
            gavs.addAll(swaggerAnnotations());
        }
        gavs.add(Gav.builder().groupId("io.gitee.gzcltech").artifactId("mvp-errors").version("1.0.0-SNAPSHOT").build());
        return filter(gavs);
    }

    public List<Gav> apiBiz() {
        // Contributes no dependencies and returns an empty list, as apiInfra does.
        List<Gav> gavs = new ArrayList<>();
        return filter(gavs);
    }

    public List<Gav> biz() {
        List<Gav> gavs = new ArrayList<>();
        // spring-context is provided only without a main module; myexcel 4.5.1 is always added.
        if (!extGlobalConfig.getMainConfig().isGenerateEnable()) {
            gavs.add(Gav.builder().groupId("org.springframework").artifactId("spring-context").scope("provided").build());
        }
        gavs.add(Gav.builder().groupId("com.github.liaochong").artifactId("myexcel").version("4.5.1").build());
        return filter(gavs);
    }

    public List<Gav> apiInfra() {
        List<Gav> gavs = new ArrayList<>();
        return filter(gavs);
    }

    public List<Gav> infra() {
        List<Gav> gavs = new ArrayList<>();
        if (!extGlobalConfig.getMainConfig().isGenerateEnable()) {
            gavs.add(Gav.builder().groupId("org.springframework").artifactId("spring-context").scope("provided").build());
        }
        // The Redis client module is added only when cache generation is enabled.
        if (extGlobalConfig.getCacheConfig().isGenerateEnable()) {
            gavs.add(Gav.builder().groupId("io.gitee.gzcltech").artifactId("mvp-redisclient").version("1.0.0-SNAPSHOT").build());
        }
        return filter(gavs);
    }

    public List<Gav> entity() {
        List<Gav> gavs = new ArrayList<>();
        // Without a main module, entities get mybatis-flex-core in provided scope plus Lombok if
        // enabled; with one, the list is empty.
        if (!extGlobalConfig.getMainConfig().isGenerateEnable()) {
            gavs.add(Gav.builder().groupId("com.mybatis-flex").artifactId("mybatis-flex-core").scope("provided").build());
            gavs.addAll(lombok());
        }
        return filter(gavs);
    }

    private static List<Gav> filter(List<Gav> gavs) {
        // Keeps the first Gav for each uid and drops later ones, so Lombok added by both domains()
        // and lombok() in resolve ends up once. The result follows the map's iteration order, not
        // the input order.
        return gavs.stream().collect(Collectors.toMap(Gav::uid, s -> s, (s1, s2) -> s1))
                .values().stream().collect(Collectors.toList());
    }

    /**
     * Builds a fresh NewPomXmlDependency per call. Returns a deduplicated list, which is empty
     * when no module is enabled and no user dependencies are set.
     */
    public static List<Gav> resolve(ExtGlobalConfig config) {
        NewPomXmlDependency dependency = new NewPomXmlDependency(config);
        List<Gav> gavs = new ArrayList<>();
        MainConfig mainConfig = config.getMainConfig();
        PomXmlConfig pomXmlConfig = config.getPomXmlConfig();
        // Only one main set is chosen, in priority Alibaba, Cloud, Boot web, Boot. A main module
        // with none of these flags adds nothing.
        if (mainConfig.isGenerateEnable()) {
            if (mainConfig.isSpringCloudAlibabaEnable()) {
                gavs.addAll(dependency.mainSpringCloudAlibaba());
            } else if (mainConfig.isSpringCloudEnable()) {
                gavs.addAll(dependency.mainSpringCloud());
            } else if (mainConfig.isSpringbootWebEnable()) {
                gavs.addAll(dependency.mainSpringBootWeb());
            } else if (mainConfig.isSpringbootEnable()) {
                gavs.addAll(dependency.mainSpringBoot());
            }
        }
        if (config.getValidatorConfig().isGenerateEnable()) {
            gavs.addAll(dependency.validator());
        }

        if (config.getSerialConfig().isGenerateEnable()) {
            gavs.addAll(dependency.serial());
        }

        if (config.getDomainConfig().isGenerateEnable()) {
            gavs.addAll(dependency.domains());
            // lombok() is added a second time here; filter removes the repeat.
            gavs.addAll(dependency.lombok());
        }

        if (config.getExtControllerConfig().isGenerateEnable()) {
            gavs.addAll(dependency.adapterWeb());
        }

        if (config.getApiBizConfig().isGenerateEnable()) {
            gavs.addAll(dependency.apiBiz());
        }

        if (config.getBizConfig().isGenerateEnable()) {
            gavs.addAll(dependency.biz());
        }

        if (config.getApiInfraConfig().isGenerateEnable()) {
            gavs.addAll(dependency.apiInfra());
        }

        if (config.getInfraConfig().isGenerateEnable()) {
            gavs.addAll(dependency.infra());
        }

        // Entity dependencies are added if either entity or mapper generation is on.
        if (config.getExtEntityConfig().isGenerateEnable() || config.getExtMapperConfig().isGenerateEnable()) {
            gavs.addAll(dependency.entity());
        }

        // User dependencies go last, so when one shares a uid with a generated entry, filter keeps
        // the generated one.
        if (pomXmlConfig.getDependencies() != null ) {
            gavs.addAll(pomXmlConfig.getDependencies());
        }
        return filter(gavs);
    }
}
