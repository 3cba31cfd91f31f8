package com.campus.service;

import com.campus.vo.CategorySuggestion;

import java.util.List;

/**
 * 图片智能识别服务 Service 接口
 */
public interface ImageRecognitionService {

    /**
     * 分析图片并推荐分类
     * @param imageUrl 图片URL
     * @return 推荐的分类列表
     */
    List<CategorySuggestion> recognizeCategory(String imageUrl);
}
