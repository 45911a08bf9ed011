/*
 * Collects the settings for a Dao. It holds one FlexDataSource that starts with a named source
 * looked up from DatasourceInstance and can take more keyed sources, plus an environment id, a
 * mapper list, and an optional log class, configuration and transaction factory. Create it through
 * builder(), which sets the environment id and an empty mutable mapper list. Then chain the add
 * and set calls, and finish with build(), which hands the builder itself to the Dao constructor.
 */
package io.gitee.gzcltech.mvp.mybatisflex;

import com.mybatisflex.core.datasource.FlexDataSource;

import io.gitee.gzcltech.mvp.datasource.DatasourceInstance;
import io.gitee.gzcltech.mvp.shaded.org.springframework.util.Assert;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.apache.ibatis.logging.Log;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.transaction.TransactionFactory;

/**
 * dao构造启动子参数
 * <li>调用{@link #addDataSource(String dataSourceKey, DataSource source)}添加k-v数据源(有数据源对象)</li>
 * <li>调用{@link #addDataSource(String dsName)}添加数据源(自动从应用注册的key-数据源里查询)</li>
 * <li>调用{@link #addMapper(Class)}</li>
 * <li>调用{@link #setLogImpl(Class)}</li>
 * <li>调用{@link #setConfiguration(Configuration)}</li>
 * <li>调用{@link #setTransactionFactory(TransactionFactory)}</li>
 *
 */
public class DaoBuilder {
    /**
     * Created once in the constructor around the first source. Every addDataSource call registers
     * further keyed sources into this same instance, so the reference never changes.
     */
    private final FlexDataSource dataSource;
    private String environmentId;
    /**
     * Null until setMappers is called; builder() installs an ArrayList so that addMapper has a
     * list to append to.
     */
    private List<Class<?>> mappers;
    private Class<? extends Log> logImpl;
    private Configuration configuration;
    private TransactionFactory transactionFactory;

    /**
     * 构造dao实例
     *
     * @param dsName     MybatisFlex数据源名称(自定义)
     * @param dataSource sql数据源
     */
    private DaoBuilder(String dsName, DataSource dataSource) {
        // The constructor is private, so instances come only from builder(), which also sets the
        // environment id and mapper list.
        this.dataSource = new FlexDataSource(dsName, dataSource);
    }

    /**
     * 添加mapper
     *
     * @param type Mapper类
     * @param <T>  泛型
     * @return 当前构造器实例
     */
    public <T> DaoBuilder addMapper(Class<T> type) {
        // Requires mappers to be non-null and mutable; a null or immutable list given to
        // setMappers makes this call throw.
        this.mappers.add(type);
        return this;
    }

    /**
     * 添加数据源
     *
     * @param dataSourceKey MybatisFlex数据源名称(自定义)
     * @param source        sql数据源
     * @return 当前构造器实例
     */
    public DaoBuilder addDataSource(String dataSourceKey, DataSource source) {
        this.dataSource.addDataSource(dataSourceKey, source);
        return this;
    }

    /**
     * 添加数据源
     * <p>自动从应用注册的key-数据源里查询
     *
     * @param dsName MybatisFlex数据源名称(自定义)
     * @return 当前构造器实例
     */
    public DaoBuilder addDataSource(String dsName) {
        // Works like the two-argument form, but the source is looked up by the same name in
        // DatasourceInstance. The name serves both as the lookup key and as the registration key.
        this.dataSource.addDataSource(dsName, DatasourceInstance.get().getDataSource(dsName));
        return this;
    }

    /**
     * 构造dao实例
     * <p>只有装载的数据源和设置的环境id才是有效的，其余自定义参数都是可选的
     */
    public Dao build() {
        // Only the environment id is checked. builder() always sets it, so this fails only after
        // setEnvironmentId(null). Mappers, log, configuration and transaction factory may stay
        // null.
        Assert.notNull(this.environmentId, "environmentId not null");
        return new Dao(this);
    }

    /**
     * 构造dao构建器
     *
     * @param environmentId MybatisFlex环境id(自定义)
     * @param dsName        MybatisFlex数据源名称(自定义)
     */
    public static DaoBuilder builder(String environmentId, String dsName) {
        // The environment id is composed as dsName@environmentId. For example, builder("main",
        // "ds1") gives "ds1@main", so the same environment name over different sources yields
        // distinct ids.
        return new DaoBuilder(dsName, DatasourceInstance.get().getDataSource(dsName))
                .setEnvironmentId(dsName + "@" + environmentId).setMappers(new ArrayList<>());
    }

    public FlexDataSource getDataSource() {
        return dataSource;
    }

    public String getEnvironmentId() {
        return environmentId;
    }

    public List<Class<?>> getMappers() {
        return mappers;
    }

    public Class<? extends Log> getLogImpl() {
        return logImpl;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public TransactionFactory getTransactionFactory() {
        return transactionFactory;
    }

    public DaoBuilder setEnvironmentId(String environmentId) {
        this.environmentId = environmentId;
        return this;
    }

    public DaoBuilder setMappers(List<Class<?>> mappers) {
        this.mappers = mappers;
        return this;
    }

    public DaoBuilder setLogImpl(Class<? extends Log> logImpl) {
        this.logImpl = logImpl;
        return this;
    }

    public DaoBuilder setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        return this;
    }

    public DaoBuilder setTransactionFactory(TransactionFactory transactionFactory) {
        this.transactionFactory = transactionFactory;
        return this;
    }
}
