/*
 * MyBatis mapper for cart entries. Each row links one user to one product and has no quantity
 * column. Lookup and removal match the user and product pair, and listing is by user.
 */
package com.campus.mapper;

import com.campus.entity.CartItem;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface CartItemMapper {

    /**
     * Returns null when the product is not in the cart. If the same pair had two rows, MyBatis
     * would fail this single-row lookup.
     */
    @Select("SELECT * FROM cart_item WHERE user_id = #{userId} AND product_id = #{productId}")
    CartItem findByUserAndProduct(@Param("userId") Long userId, @Param("productId") Long productId);

    @Insert("INSERT INTO cart_item (user_id, product_id) VALUES (#{userId}, #{productId})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(CartItem cartItem);

    @Delete("DELETE FROM cart_item WHERE user_id = #{userId} AND product_id = #{productId}")
    int deleteByUserAndProduct(@Param("userId") Long userId, @Param("productId") Long productId);

    /**
     * Newest first, with id breaking ties between items that share a create_time.
     */
    @Select("SELECT * FROM cart_item WHERE user_id = #{userId} ORDER BY create_time DESC, id DESC")
    List<CartItem> findByUserId(Long userId);
}
