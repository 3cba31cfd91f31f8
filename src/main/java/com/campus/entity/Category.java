package com.campus.entity;

import lombok.Data;

/**
 * 商品分类实体类
 */
@Data
public class Category {

    /** 分类 ID */
    private Integer id;

    /** 分类名称 */
    private String name;
}
