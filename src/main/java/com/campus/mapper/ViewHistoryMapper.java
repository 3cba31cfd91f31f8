/*
 * Stores and reads a user's product views in the view_history table through MyBatis annotations:
 * views are added one row at a time, read back newest first up to a caller-given limit, and
 * deleted per user.
 */
package com.campus.mapper;

import com.campus.dto.BrowsingHistoryDTO;
import com.campus.entity.ViewHistory;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface ViewHistoryMapper {

    /**
     * Each view is its own row, so a product viewed twice appears twice here.
     */
    @Select("SELECT * FROM view_history WHERE user_id = #{userId} ORDER BY view_time DESC LIMIT #{limit}")
    List<ViewHistory> findRecentByUserId(@Param("userId") Long userId, @Param("limit") int limit);

    /**
     * Grouping collapses repeat views, and MAX(view_time) ranks a product by its latest view:
     * views of A at 10, B at 11 and A at 12 give [A, B].
     */
    @Select("SELECT product_id FROM view_history WHERE user_id = #{userId} GROUP BY product_id ORDER BY MAX(view_time) DESC LIMIT #{limit}")
    List<Long> findRecentProductIds(@Param("userId") Long userId, @Param("limit") int limit);

    /**
     * Only user and product are written; the generated key is copied into viewHistory.id.
     */
    @Insert("INSERT INTO view_history (user_id, product_id) VALUES (#{userId}, #{productId})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(ViewHistory viewHistory);

    /**
     * Returns the number of rows removed, which is 0 when the user has no history.
     */
    @Delete("DELETE FROM view_history WHERE user_id = #{userId}")
    int deleteByUserId(Long userId);

    /**
     * 查询浏览历史并返回 DTO，包含商品详情
     */
    @Select("SELECT v.id, v.product_id, v.view_time, p.title, p.main_image, p.price, p.status, c.name as category_name " +
            "FROM view_history v " +
            "LEFT JOIN t_product p ON v.product_id = p.id " +
            "LEFT JOIN sys_category c ON p.category_id = c.id " +
            "WHERE v.user_id = #{userId} " +
            "ORDER BY v.view_time DESC " +
            "LIMIT #{limit}")
    List<BrowsingHistoryDTO> findHistoryDtoByUserId(@Param("userId") Long userId, @Param("limit") int limit);

    /**
     * 根据历史记录ID和用户ID删除（确保只能删除自己的记录）
     */
    @Delete("DELETE FROM view_history WHERE id = #{id} AND user_id = #{userId}")
    int deleteByIdAndUserId(@Param("id") Long id, @Param("userId") Long userId);
}
