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
public class ${className} {

    private static final Supplier<Map<Type, Object>> ADAPTERS = Suppliers.memoize(() -> {
        Map<Type, Object> adapters = new HashMap<>();
<#list tables as t>
        adapters.put(${t.domainClassName}.class, new ${t.typeAdapterClassName}());
</#list>
        return adapters;
    });

    /**
     * 所有类型的 Gson TypeAdapter，用于 GsonBuilder.registerTypeAdapter
     */
    public static Map<Type, Object> get() {
        return ADAPTERS.get();
    }
}
