package ${packageName};

import io.swagger.v3.oas.models.OpenAPI;
import io.swagger.v3.oas.models.info.Info;
import org.springdoc.core.models.GroupedOpenApi;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ${className} {

    @Bean
    public OpenAPI openAPI() {
        return new OpenAPI().info(new Info().title("${swaggerTitle!}").description("${swaggerDesc!}").version("${swaggerVersion}"));
    }

    @Bean
    public GroupedOpenApi api() {
        return GroupedOpenApi.builder().group("api").packagesToScan("${specControllerPackageName!controllerPackageName}").build();
    }
}
