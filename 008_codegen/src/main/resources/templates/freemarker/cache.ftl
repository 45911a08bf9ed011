<#assign pk = extTable.primaryColumns[0]>
package ${packageName};

<#list importClasses as i>
import ${i};
</#list>

/**
 * ${extTable.comment} 缓存，未命中时经 infra 服务读库，写入时回写库
 */
public class ${className} extends AbstractCache<${domainClassName}> {

    private final ${infraClassName} infra;

    public ${className}(${infraClassName} infra) {
        super("${cacheKey}", CacheStrategyEnum.DB_FIRST);
        this.infra = infra;
        init(new MapLoader<String, ${domainClassName}>() {
            @Override
            public ${domainClassName} load(String key) {
                return infra.get(toId(key));
            }

            @Override
            public Iterable<String> loadAllKeys() {
                return infra.list(new io.gitee.gzcltech.mvp.models.rest.QueryRequest()).stream()
                        .map(d -> String.valueOf(d.${pk.getterMethod}())).collect(Collectors.toList());
            }
        }, new MapWriter<String, ${domainClassName}>() {
            @Override
            public void write(java.util.Map<String, ${domainClassName}> map) {
                map.forEach((key, value) -> {
                    if (infra.get(toId(key)) == null) {
                        infra.add(value);
                    } else {
                        infra.update(value);
                    }
                });
            }

            @Override
            public void delete(java.util.Collection<String> keys) {
                keys.forEach(key -> infra.delete(toId(key)));
            }
        });
    }

    private static ${pkClassType} toId(String key) {
<#if pkClassType == "String">
        return key;
<#else>
        return ${pkClassType}.valueOf(key);
</#if>
    }

    @Override
    public byte[] serialize(${domainClassName} value) {
        try {
            return ${domainClassName}Serial.serialize(value);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    @Override
    public ${domainClassName} deserialize(byte[] bytes) {
        try {
            return ${domainClassName}Serial.deserialize(bytes);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
