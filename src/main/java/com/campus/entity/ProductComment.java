package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 商品留言实体类
 */
@Data
public class ProductComment {

    /** 留言 ID */
    private Long id;

    /** 商品 ID */
    private Long productId;

    /** 留言用户 ID */
    private Long userId;

    /** 内容 */
    private String content;

    /** 父留言 ID */
    private Long parentId;

    /** 回复的用户 ID */
    private Long replyToUserId;

    /** 留言时间 */
    private LocalDateTime createTime;
}
