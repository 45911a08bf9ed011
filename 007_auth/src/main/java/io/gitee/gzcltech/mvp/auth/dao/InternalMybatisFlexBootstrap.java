package io.gitee.gzcltech.mvp.auth.dao;

import com.mybatisflex.core.MybatisFlexBootstrap;

import io.gitee.gzcltech.mvp.auth.dao.mapper.ClientMapper;
import io.gitee.gzcltech.mvp.auth.dao.mapper.GrantsMapper;
import io.gitee.gzcltech.mvp.auth.dao.mapper.UserMapper;

/**
 * MyBatis-Flex bootstrap of the auth engine: its own environment with the user, client and grants
 * mappers, started on the datasource the engine is configured with.
 */
public class InternalMybatisFlexBootstrap extends MybatisFlexBootstrap {

    private static final String ENVIRONMENT_ID = "mvp-auth";

    private static final InternalMybatisFlexBootstrap INSTANCE = new InternalMybatisFlexBootstrap();

    private InternalMybatisFlexBootstrap() {
        setEnvironmentId(ENVIRONMENT_ID);
        addMapper(UserMapper.class);
        addMapper(ClientMapper.class);
        addMapper(GrantsMapper.class);
    }

    public static InternalMybatisFlexBootstrap getInstance() {
        return INSTANCE;
    }
}
