package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 站内通知实体类
 */
@Data
public class Notification {

    /** 通知 ID */
    private Long id;

    /** 接收用户 ID */
    private Long userId;

    /** 类型 ORDER/SYSTEM/REVIEW 等 */
    private String type;

    /** 标题 */
    private String title;

    /** 内容 */
    private String content;

    /** 关联业务 ID */
    private Long relatedId;

    /** 是否已读 0=未读 1=已读 */
    private Integer isRead;

    /** 创建时间 */
    private LocalDateTime createTime;
}
