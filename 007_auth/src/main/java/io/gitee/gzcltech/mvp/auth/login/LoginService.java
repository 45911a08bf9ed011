/*
 * Checks a username and password against the user table and, unless built for tests, opens a
 * Sa-Token login session for the matched user id. The mapper is fetched from the shared
 * MyBatis-Flex bootstrap on every call, and the only state is the test flag fixed at construction.
 */
package io.gitee.gzcltech.mvp.auth.login;

import cn.dev33.satoken.stp.StpUtil;

import com.mybatisflex.core.query.QueryChain;
import com.mybatisflex.core.query.QueryWrapper;

import io.gitee.gzcltech.mvp.auth.dao.InternalMybatisFlexBootstrap;
import io.gitee.gzcltech.mvp.auth.dao.entity.UserEntity;
import io.gitee.gzcltech.mvp.auth.dao.entity.table.UserEntityTableDef;
import io.gitee.gzcltech.mvp.auth.dao.mapper.UserMapper;

import java.util.List;

public class LoginService {
    /**
     * When true, login only verifies credentials and never calls StpUtil.login, so no session is
     * created.
     */
    private final boolean forTest;

    public LoginService() {
        this(false);
    }

    public LoginService(boolean forTest) {
        this.forTest = forTest;
    }

    public boolean login(String username, String password) {
        UserMapper userMapper = InternalMybatisFlexBootstrap.getInstance().getMapper(UserMapper.class);
        UserEntityTableDef userEntity = UserEntityTableDef.USER_ENTITY;

        // Both columns are compared by plain equality and sorted by id descending, so if rows with
        // ids 3 and 7 match, user 7 is the one logged in.
        QueryWrapper queryWrapper = QueryChain.of(userMapper)
            .select(userEntity.ID)
            .where(userEntity.LOGIN_NAME.eq(username)).and(userEntity.LOGIN_PASSWORD.eq(password))
            .orderBy(userEntity.ID, false)
            .toQueryWrapper();
        List<UserEntity> users = userMapper.selectListByQuery(queryWrapper);
        if (users == null || users.isEmpty()) {
            return false;
        } else {
            // 存在返回数据
            UserEntity userDomain = users.get(0);
            if (!forTest) {
                StpUtil.login(userDomain.getId());
            }
            return true;
        }
    }
}
