/*
 * MyBatis mapper for per-user notifications. It offers paged listing, plus total and unread counts
 * for building a page. Read flags are set either for one row or for all of a user's unread rows.
 */
package com.campus.mapper;

import com.campus.entity.Notification;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface NotificationMapper {

    @Insert("INSERT INTO notification (user_id, type, title, content, related_id, is_read, create_time) " +
            "VALUES (#{userId}, #{type}, #{title}, #{content}, #{relatedId}, #{isRead}, #{createTime})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(Notification notification);

    /**
     * Uses MySQL's LIMIT offset, count form: page 3 with size 10 passes offset 20 and limit 10.
     * Results are newest first, with id as the tie-break.
     */
    @Select("SELECT * FROM notification WHERE user_id = #{userId} ORDER BY create_time DESC, id DESC LIMIT #{offset}, #{limit}")
    List<Notification> findByUserId(@Param("userId") Long userId, @Param("offset") int offset, @Param("limit") int limit);

    @Select("SELECT COUNT(*) FROM notification WHERE user_id = #{userId}")
    int countByUserId(Long userId);

    @Select("SELECT COUNT(*) FROM notification WHERE user_id = #{userId} AND is_read = 0")
    int countUnread(Long userId);

    /**
     * Matches on the notification id only.
     */
    @Update("UPDATE notification SET is_read = 1 WHERE id = #{id}")
    int markAsRead(Long id);

    @Update("UPDATE notification SET is_read = 1 WHERE user_id = #{userId} AND is_read = 0")
    int markAllAsRead(Long userId);
}
