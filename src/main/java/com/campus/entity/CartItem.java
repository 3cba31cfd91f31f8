package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 购物车条目实体类
 */
@Data
public class CartItem {

    /** ID */
    private Long id;

    /** 用户 ID */
    private Long userId;

    /** 商品 ID */
    private Long productId;

    /** 加入时间 */
    private LocalDateTime createTime;
}
