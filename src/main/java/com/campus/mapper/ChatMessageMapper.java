/*
 * MyBatis mapper for one-to-one chat messages. A conversation is every row between two users in
 * either direction, so the history, incremental and delete queries match both sender/receiver
 * orderings. Read state lives on each row as is_read, and is set only on messages the current user
 * received. The recent-contacts query groups rows by LEAST and GREATEST of the two ids, so 3→7 and
 * 7→3 fall into one group, and keeps the highest id. For example, ids 10 (3→7) and 12 (7→3) yield
 * row 12.
 */
package com.campus.mapper;

import com.campus.entity.ChatMessage;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface ChatMessageMapper {

    /**
     * createTime and isRead are taken from the object, so the caller fills them in before the
     * insert.
     */
    @Insert("INSERT INTO chat_message (sender_id, receiver_id, content, is_read, create_time) " +
            "VALUES (#{senderId}, #{receiverId}, #{content}, #{isRead}, #{createTime})")
    @Options(useGeneratedKeys = true, keyProperty = "id")
    int insert(ChatMessage message);

    /**
     * 双方的聊天记录，按时间正序
     */
    @Select("SELECT * FROM chat_message WHERE (sender_id = #{userId} AND receiver_id = #{otherUserId}) " +
            "OR (sender_id = #{otherUserId} AND receiver_id = #{userId}) ORDER BY create_time, id")
    List<ChatMessage> findChatHistory(@Param("userId") Long userId, @Param("otherUserId") Long otherUserId);

    /**
     * 指定时间之后的聊天记录（增量刷新）
     */
    @Select("SELECT * FROM chat_message WHERE ((sender_id = #{userId} AND receiver_id = #{otherUserId}) " +
            "OR (sender_id = #{otherUserId} AND receiver_id = #{userId})) AND create_time > #{afterTime} ORDER BY create_time, id")
    List<ChatMessage> findChatHistoryAfter(@Param("userId") Long userId, @Param("otherUserId") Long otherUserId,
                                           @Param("afterTime") String afterTime);

    /**
     * 将对方发给当前用户的消息标记为已读
     */
    @Update("UPDATE chat_message SET is_read = 1 WHERE sender_id = #{otherUserId} AND receiver_id = #{userId} AND is_read = 0")
    int markAsRead(@Param("userId") Long userId, @Param("otherUserId") Long otherUserId);

    /**
     * 每个会话的最后一条消息，最新的在前
     */
    @Select("SELECT * FROM chat_message WHERE id IN (SELECT MAX(id) FROM chat_message " +
            "WHERE sender_id = #{userId} OR receiver_id = #{userId} " +
            "GROUP BY LEAST(sender_id, receiver_id), GREATEST(sender_id, receiver_id)) ORDER BY create_time DESC, id DESC")
    List<ChatMessage> findRecentContacts(Long userId);

    /**
     * Counts unread messages from this one contact only; countUnread below counts across all
     * senders.
     */
    @Select("SELECT COUNT(*) FROM chat_message WHERE sender_id = #{contactId} AND receiver_id = #{userId} AND is_read = 0")
    int countUnreadFromContact(@Param("userId") Long userId, @Param("contactId") Long contactId);

    @Select("SELECT COUNT(*) FROM chat_message WHERE receiver_id = #{userId} AND is_read = 0")
    int countUnread(Long userId);

    /**
     * Removes the whole conversation for both participants, not only for the caller.
     */
    @Delete("DELETE FROM chat_message WHERE (sender_id = #{userId} AND receiver_id = #{otherUserId}) " +
            "OR (sender_id = #{otherUserId} AND receiver_id = #{userId})")
    int deleteChatHistory(@Param("userId") Long userId, @Param("otherUserId") Long otherUserId);
}
