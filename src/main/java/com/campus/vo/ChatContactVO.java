package com.campus.vo;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 聊天联系人VO
 */
@Data
public class ChatContactVO {
    /**
     * One entry per conversation partner, keyed by that user.
     */
    private Long id; // 对方用户ID
    private String username; // 对方用户名
    private String avatar; // 对方头像
    private String lastMessage; // 最后一条消息
    private LocalDateTime lastMessageTime; // 最后消息时间
    private Integer unreadCount; // 未读数
    private Boolean isOnline; // 是否在线
}
