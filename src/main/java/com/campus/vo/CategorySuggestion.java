/*
 * One scored category match produced by image recognition.
 */
package com.campus.vo;

import lombok.Data;

/**
 * 分类推荐结果
 */
@Data
public class CategorySuggestion {
    private Integer categoryId; // 分类ID
    private String categoryName; // 分类名称
    private Double confidence; // 置信度
}
