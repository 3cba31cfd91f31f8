package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 商品标签实体类
 */
@Data
public class ProductTag {

    /** ID */
    private Long id;

    /** 商品 ID */
    private Long productId;

    /** 标签名 */
    private String tagName;

    /** 创建时间 */
    private LocalDateTime createTime;
}
