/*
 * Groups the four MyBatis-Flex settings objects for the data-access layer (mapper, entity, mapper
 * XML and table definition) with a deleted-column name. setOverwriteEnable pushes one overwrite
 * flag into each of them. It must therefore be called after the sub-configs are set, because any
 * sub-config still null at that moment is skipped and never receives the flag.
 */
package io.gitee.gzcltech.mvp.codegen.config;

import com.mybatisflex.codegen.config.EntityConfig;
import com.mybatisflex.codegen.config.MapperConfig;
import com.mybatisflex.codegen.config.MapperXmlConfig;
import com.mybatisflex.codegen.config.TableDefConfig;

import java.io.Serializable;
import java.util.Optional;

public class DaoConfig implements Serializable {
    private static final long serialVersionUID = 4678768149698795130L;
    private MapperConfig mapperConfig;
    private EntityConfig entityConfig;
    private MapperXmlConfig mapperXmlConfig;
    private TableDefConfig tableDefConfig;

    /**
     * Plain string defaulting to deleted_date, returned by the getter exactly as stored.
     */
    private String deletedColumnNames = "deleted_date";

    /**
     * Optional.ofNullable lets each null sub-config be skipped instead of throwing. The flag is
     * not kept on this object, so sub-configs assigned later keep their own setting.
     */
    public DaoConfig setOverwriteEnable(boolean overwriteEnable) {
        Optional.ofNullable(mapperConfig).ifPresent(s -> s.setOverwriteEnable(overwriteEnable));
        Optional.ofNullable(mapperXmlConfig).ifPresent(s -> s.setOverwriteEnable(overwriteEnable));
        Optional.ofNullable(tableDefConfig).ifPresent(s -> s.setOverwriteEnable(overwriteEnable));
        Optional.ofNullable(entityConfig).ifPresent(s -> s.setOverwriteEnable(overwriteEnable));

        return this;
    }

    public MapperConfig getMapperConfig() {
        return mapperConfig;
    }

    public void setMapperConfig(MapperConfig mapperConfig) {
        this.mapperConfig = mapperConfig;
    }

    public EntityConfig getEntityConfig() {
        return entityConfig;
    }

    public void setEntityConfig(EntityConfig entityConfig) {
        this.entityConfig = entityConfig;
    }

    public MapperXmlConfig getMapperXmlConfig() {
        return mapperXmlConfig;
    }

    public void setMapperXmlConfig(MapperXmlConfig mapperXmlConfig) {
        this.mapperXmlConfig = mapperXmlConfig;
    }

    public TableDefConfig getTableDefConfig() {
        return tableDefConfig;
    }

    public void setTableDefConfig(TableDefConfig tableDefConfig) {
        this.tableDefConfig = tableDefConfig;
    }

    public String getDeletedColumnNames() {
        return deletedColumnNames;
    }

    public void setDeletedColumnNames(String deletedColumnNames) {
        this.deletedColumnNames = deletedColumnNames;
    }
}
