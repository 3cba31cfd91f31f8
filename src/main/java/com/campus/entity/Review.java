package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 评价实体类
 */
@Data
public class Review {

    /** ID */
    private Long id;

    /** 订单 ID */
    private Long orderId;

    /** 评价人 ID */
    private Long reviewerId;

    /** 被评价人 ID */
    private Long revieweeId;

    /** 评分 1-5 */
    private Integer rating;

    /** 评价内容 */
    private String comment;

    /** 评价时间 */
    private LocalDateTime createTime;
}
