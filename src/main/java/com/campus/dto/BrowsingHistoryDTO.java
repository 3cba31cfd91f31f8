package com.campus.dto;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 浏览记录DTO（含商品信息）
 */
@Data
public class BrowsingHistoryDTO {
    private Long id; // 浏览记录ID
    private Long productId; // 商品ID
    private LocalDateTime viewTime; // 浏览时间
    private String title; // 商品标题
    private String mainImage; // 商品主图
    private BigDecimal price; // 商品价格
    private Integer status; // 商品状态
    private String categoryName; // 分类名称
}
