/*
 * Stores reviews tied to an order and reads them back per reviewed user, including their average
 * rating.
 */
package com.campus.mapper;

import com.campus.entity.Review;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface ReviewMapper {

    @Select("SELECT * FROM review WHERE reviewee_id = #{revieweeId} ORDER BY create_time DESC")
    List<Review> findByRevieweeId(Long revieweeId);

    /**
     * Returns null when this reviewer has not yet reviewed the order; MyBatis throws if more than
     * one row matches.
     */
    @Select("SELECT * FROM review WHERE order_id = #{orderId} AND reviewer_id = #{reviewerId}")
    Review findByOrderAndReviewer(@Param("orderId") Long orderId, @Param("reviewerId") Long reviewerId);

    /**
     * Boxed Double because AVG over zero rows yields NULL, which comes back as null for a user
     * with no reviews.
     */
    @Select("SELECT AVG(rating) FROM review WHERE reviewee_id = #{revieweeId}")
    Double getAverageRating(Long revieweeId);

    @Insert("INSERT INTO review (order_id, reviewer_id, reviewee_id, rating, comment) " +
            "VALUES (#{orderId}, #{reviewerId}, #{revieweeId}, #{rating}, #{comment})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(Review review);
}
