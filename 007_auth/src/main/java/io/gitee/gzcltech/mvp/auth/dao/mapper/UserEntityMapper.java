package io.gitee.gzcltech.mvp.auth.dao.mapper;

import com.mybatisflex.core.BaseMapper;

import io.gitee.gzcltech.mvp.auth.dao.entity.UserEntity;

/**
 * <p>
 * 软件用户表 映射层。
 * </p>
 *
 */
public interface UserEntityMapper extends BaseMapper<UserEntity> {
}
