package ${packageName};

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import springfox.documentation.builders.ApiInfoBuilder;
import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;

@Configuration
public class ${className} {

    @Bean
    public Docket api() {
        return new Docket(DocumentationType.SWAGGER_2)
                .apiInfo(new ApiInfoBuilder().title("${swaggerTitle!}").description("${swaggerDesc!}").version("${swaggerVersion}").build())
                .select()
                .apis(RequestHandlerSelectors.basePackage("${specControllerPackageName!controllerPackageName}"))
                .paths(PathSelectors.any())
                .build();
    }
}
