package com.campus.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 聊天消息VO
 */
@Data
public class ChatMessageVO {
    /**
     * Has no read flag, unlike the ChatMessage entity.
     */
    private Long id; // 消息ID
    private Long senderId; // 发送者ID
    private Long receiverId; // 接收者ID
    private String content; // 消息内容
    private LocalDateTime createTime; // 发送时间
}
