/*
 * MyBatis mapper for one-way blocks, where each row means that user_id blocked blocked_user_id.
 * The lookup, insert and delete statements work in that single direction. isBlocked checks both
 * directions: a row (3,7) makes isBlocked(3,7) and isBlocked(7,3) both true.
 */
package com.campus.mapper;

import com.campus.entity.Blacklist;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface BlacklistMapper {

    /**
     * Directional lookup that returns null when this user has not blocked that one. The insert
     * below does not run this check itself.
     */
    @Select("SELECT * FROM blacklist WHERE user_id = #{userId} AND blocked_user_id = #{blockedUserId}")
    Blacklist findByUserAndBlocked(@Param("userId") Long userId, @Param("blockedUserId") Long blockedUserId);

    @Insert("INSERT INTO blacklist (user_id, blocked_user_id) VALUES (#{userId}, #{blockedUserId})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(Blacklist blacklist);

    @Delete("DELETE FROM blacklist WHERE user_id = #{userId} AND blocked_user_id = #{blockedUserId}")
    int deleteByUserAndBlocked(@Param("userId") Long userId, @Param("blockedUserId") Long blockedUserId);

    /**
     * Returns only the blocked users' ids, most recently blocked first.
     */
    @Select("SELECT blocked_user_id FROM blacklist WHERE user_id = #{userId} ORDER BY create_time DESC")
    List<Long> findBlockedUserIds(Long userId);

    // 任意一方屏蔽了另一方即视为屏蔽
    @Select("SELECT COUNT(*) > 0 FROM blacklist WHERE (user_id = #{userId1} AND blocked_user_id = #{userId2}) " +
            "OR (user_id = #{userId2} AND blocked_user_id = #{userId1})")
    boolean isBlocked(@Param("userId1") Long userId1, @Param("userId2") Long userId2);
}
