package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 黑名单实体类
 */
@Data
public class Blacklist {

    /** ID */
    private Long id;

    /** 用户 ID */
    private Long userId;

    /** 被屏蔽的用户 ID */
    private Long blockedUserId;

    /** 创建时间 */
    private LocalDateTime createTime;
}
