package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 浏览记录实体类
 */
@Data
public class ViewHistory {

    /** ID */
    private Long id;

    /** 用户 ID */
    private Long userId;

    /** 商品 ID */
    private Long productId;

    /** 浏览时间 */
    private LocalDateTime viewTime;
}
