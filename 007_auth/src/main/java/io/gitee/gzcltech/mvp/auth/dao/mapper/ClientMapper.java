package io.gitee.gzcltech.mvp.auth.dao.mapper;

import com.mybatisflex.core.BaseMapper;

import io.gitee.gzcltech.mvp.auth.dao.entity.ClientEntity;

/**
 * <p>
 * 客户端表 映射层。
 * </p>
 *
 */
public interface ClientMapper extends BaseMapper<ClientEntity> {
}
