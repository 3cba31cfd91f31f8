package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 聊天消息实体类
 */
@Data
public class ChatMessage {

    /** 消息 ID */
    private Long id;

    /** 发送者 ID */
    private Long senderId;

    /** 接收者 ID */
    private Long receiverId;

    /** 消息内容 */
    private String content;

    /** 是否已读 0=未读 1=已读 */
    private Integer isRead;

    /** 发送时间 */
    private LocalDateTime createTime;
}
