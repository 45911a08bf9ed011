package ${packageName};

<#list classImports as i>
import ${i};
</#list>

/**
 * ${comment}
 *
 * @author ${author!}
 * @since ${since!}
 */
<#list classAnnotations as a>
${a}
</#list>
public class ${className}${classExtends}${classImplements} {

    private static final java.time.format.DateTimeFormatter FORMATTER = java.time.format.DateTimeFormatter.ofPattern("${dateFormatter}");

    public static final Validator<${domainClassName}> VALIDATOR = Validators.<${domainClassName}>builder()
<#list cols as c>
<#if c.noNulls && !c.autoIncrement>
            ._object(${domainClassName}::${c.getterMethod}, "${c.property}", c -> c.notNull())
</#if>
<#if c.propertyType == "java.util.Date">
            ._string(${domainClassName}::${c.getterMethod}, "${c.property}", c -> c.predicate(${className}::isDate, "string.date", "\"{0}\" must match ${dateFormatter}"))
</#if>
</#list>
            .build();

    /**
     * 校验，不通过时抛出 GenericException
     */
    public static void validate(${domainClassName} domain) {
        Validators.isValid(VALIDATOR.validate(domain));
    }

    private static boolean isDate(String value) {
        try {
            FORMATTER.parse(value);
            return true;
        } catch (java.time.format.DateTimeParseException e) {
            return false;
        }
    }
}
