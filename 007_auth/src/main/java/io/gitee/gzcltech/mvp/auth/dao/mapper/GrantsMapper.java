package io.gitee.gzcltech.mvp.auth.dao.mapper;

import com.mybatisflex.core.BaseMapper;

import io.gitee.gzcltech.mvp.auth.dao.entity.GrantsEntity;

/**
 * <p>
 * 授权范围 映射层。
 * </p>
 *
 */
public interface GrantsMapper extends BaseMapper<GrantsEntity> {
}
