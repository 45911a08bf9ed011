package io.gitee.gzcltech.mvp.mybatisflex.mapper;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.UpdateProvider;

/**
 * 针对更新的“selective”系列方法的处理
 *
 */
public interface NewRowMapper {
    /**
     * 利用动态sql的技术根据非空实体的属性选择性地更新字段，即只更新非空的字段
     *
     * @param entity 实体对象
     * @return 受影响的行数(0行受影响时表示没有更新)
     */
    @UpdateProvider(value = NewRowSqlProvider.class, method = "updateEntitySelective")
    int updateEntitySelective(@Param("$$entity") Object entity);
}
