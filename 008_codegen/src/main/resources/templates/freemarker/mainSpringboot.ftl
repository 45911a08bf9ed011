package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

@SpringBootApplication
@MapperScan("${mapperPackageName}")
public class ${className} {

    public static void main(String[] args) {
        SpringApplication.run(${className}.class, args);
    }
}
