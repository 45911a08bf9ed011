/*
 * Stand-in wiring: with stubs.nacos.naming-dir set, registers the file-backed NamingService
 * stand-in (FileNamingService) as the NamingService bean, before ttm-http-nacos's
 * auto-configuration, which then backs off from connecting to a Nacos server.
 */
package io.gitee.gzcltech.stubs.nacos;

import com.alibaba.nacos.api.naming.NamingService;

import java.nio.file.Path;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;

@AutoConfiguration(beforeName = "io.gitee.gzcltech.ttm.http.nacos.TtmHttpNacosAutoConfiguration")
@ConditionalOnProperty(prefix = "stubs.nacos", name = "naming-dir")
public class FileNamingServiceAutoConfiguration {

    @Bean(destroyMethod = "shutDown")
    public NamingService fileNamingService(@Value("${stubs.nacos.naming-dir}") String dir) {
        return FileNamingService.create(Path.of(dir));
    }
}
