/*
 * Copies the environment id, data source, mappers, log implementation, configuration and
 * transaction factory from a DaoBuilder into the inherited MybatisFlexBootstrap fields, then
 * starts the bootstrap, so a Dao is ready for getMapper as soon as it is constructed.
 */
package io.gitee.gzcltech.mvp.mybatisflex;

import com.mybatisflex.core.MybatisFlexBootstrap;

/**
 * dao实例: 按{@link DaoBuilder}的环境id、数据源和mapper启动的MybatisFlex实例
 * <p>通过{@link #getMapper(Class)}获取mapper
 */
public class Dao extends MybatisFlexBootstrap {

    public Dao(DaoBuilder builder) {
        this.environmentId = builder.getEnvironmentId();
        this.dataSource = builder.getDataSource();
        this.mappers = builder.getMappers();
        this.logImpl = builder.getLogImpl();
        this.configuration = builder.getConfiguration();
        this.transactionFactory = builder.getTransactionFactory();
        // start() has to run after every assignment above because it reads those inherited fields.
        start();
    }
}
