/*
 * Mapper for Item that combines BaseMapper's generic CRUD with NewRowMapper and declares nothing
 * of its own.
 */
package io.gitee.gzcltech.mvp.mybatisflex;

import com.mybatisflex.core.BaseMapper;
import io.gitee.gzcltech.mvp.mybatisflex.mapper.NewRowMapper;

public interface ItemMapper extends BaseMapper<Item>, NewRowMapper {
}
