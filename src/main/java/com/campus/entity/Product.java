package com.campus.entity;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 商品实体类
 */
@Data
public class Product {

    /** 商品 ID */
    private Long id;

    /** 卖家用户 ID */
    private Long sellerId;

    /** 标题 */
    private String title;

    /** 描述 */
    private String description;

    /** 价格 */
    private BigDecimal price;

    /** 分类 ID */
    private Integer categoryId;

    /** 主图 */
    private String mainImage;

    /** 图片列表 */
    private String images;

    /** 状态 0=待审核 1=在售 2=已预订/下架 3=已售出/审核未通过 */
    private Integer status;

    /** 浏览次数 */
    private Integer viewCount;

    /** 乐观锁版本号 */
    private Integer version;

    /** 发布时间 */
    private LocalDateTime createTime;

    /** 更新时间 */
    private LocalDateTime updateTime;
}
