/*
 * Builds cache key strings for generated code and records which tables or classes take part. key
 * joins an optional prefix, the entity name in lower underscore case and an optional suffix with
 * colons. The list collects the names passed to addTable or addClass.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.entity.Table;

import io.gitee.gzcltech.mvp.shaded.com.google.common.base.CaseFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public class CacheConfig extends BaseConfig<CacheConfig> {
    private String keyPrefix = "cache";
    private String keySuffix;
    private List<String> tableOrClasses = new ArrayList<>();

    public CacheConfig setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
        return this;
    }

    public CacheConfig setKeySuffix(String keySuffix) {
        this.keySuffix = keySuffix;
        return this;
    }

    public CacheConfig addTable(String name) {
        // Guards against a null list, so adding never fails here.
        if (this.tableOrClasses == null) {
            this.tableOrClasses = new ArrayList<>();
        }
        this.tableOrClasses.add(name);
        return this;
    }

    public CacheConfig addClass(String name) {
        if (this.tableOrClasses == null) {
            this.tableOrClasses = new ArrayList<>();
        }
        // Class names are lowercased before they are stored, while addTable keeps names as given.
        this.tableOrClasses.add(name.toLowerCase());

        return this;
    }

    /**
     * Example: prefix cache, entity OrderItem and no suffix give cache:order_item; a null prefix
     * or suffix is simply skipped rather than leaving an empty segment.
     */
    public String key(Table table) {
        StringJoiner joiner = new StringJoiner(":");
        if (keyPrefix != null) {
            joiner.add(keyPrefix);
        }
        joiner.add(CaseFormat.UPPER_CAMEL.to(CaseFormat.LOWER_UNDERSCORE, table.getEntityJavaFileName()));

        if (keySuffix != null) {
            joiner.add(keySuffix);
        }
        return joiner.toString();
    }

    public String getKeyPrefix() {
        return keyPrefix;
    }

    public String getKeySuffix() {
        return keySuffix;
    }

    public List<String> getTableOrClasses() {
        return tableOrClasses;
    }
}
