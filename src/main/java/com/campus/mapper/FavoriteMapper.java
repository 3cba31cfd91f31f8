/*
 * MyBatis mapper for a user's favourite products. It stores user and product ids and joins to
 * t_product for listings. The inner join drops favourites whose product row no longer exists, so
 * that list can be shorter than countByUserId.
 */
package com.campus.mapper;

import com.campus.entity.Product;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface FavoriteMapper {

    /**
     * With INSERT IGNORE, MySQL skips a row that hits a unique-key conflict and returns 0 affected
     * rows instead of raising an error.
     */
    @Insert("INSERT IGNORE INTO favorite (user_id, product_id) VALUES (#{userId}, #{productId})")
    int insert(@Param("userId") Long userId, @Param("productId") Long productId);

    @Delete("DELETE FROM favorite WHERE user_id = #{userId} AND product_id = #{productId}")
    int delete(@Param("userId") Long userId, @Param("productId") Long productId);

    @Select("SELECT COUNT(*) > 0 FROM favorite WHERE user_id = #{userId} AND product_id = #{productId}")
    boolean exists(@Param("userId") Long userId, @Param("productId") Long productId);

    /**
     * 用户收藏的商品（最近收藏的在前）
     */
    @Select("SELECT p.* FROM favorite f INNER JOIN t_product p ON f.product_id = p.id " +
            "WHERE f.user_id = #{userId} ORDER BY f.create_time DESC, f.id DESC")
    List<Product> findProductsByUserId(Long userId);

    @Select("SELECT COUNT(*) FROM favorite WHERE user_id = #{userId}")
    int countByUserId(Long userId);
}
