/*
 * Suggests product categories for an image. It posts the image URL to a recognition service, reads
 * back scored keywords and matches them against every category name. Each category keeps its best
 * matching score, categories with no match are dropped, and the rest come back sorted by
 * confidence, highest first.
 */
package com.campus.service.impl;

import com.campus.entity.Category;
import com.campus.exception.BusinessException;
import com.campus.mapper.CategoryMapper;
import com.campus.service.ImageRecognitionService;
import com.campus.vo.CategorySuggestion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClient;
import org.springframework.web.client.RestClientException;

/**
 * 图片识别服务实现：调用识别服务获取关键词及得分，再与商品分类名称匹配
 */
@Slf4j
@Service
public class ImageRecognitionServiceImpl implements ImageRecognitionService {

    @Autowired
    private CategoryMapper categoryMapper;

    /** 识别服务地址 */
    @Value("${image-recognition.url}")
    private String recognitionUrl;

    /**
     * Built once per bean with default settings and reused for every call.
     */
    private final RestClient restClient = RestClient.create();

    @Override
    public List<CategorySuggestion> recognizeCategory(String imageUrl) {
        Map<String, List<Map<String, Object>>> response;
        try {
            // Sends a JSON body of the form {"imageUrl": ...} and expects a map whose "keywords"
            // entry is a list of objects carrying keyword and score.
            response = restClient.post().uri(recognitionUrl)
                    .body(Map.of("imageUrl", imageUrl))
                    .retrieve()
                    .body(new ParameterizedTypeReference<>() { });
        } catch (RestClientException e) {
            log.error("图片识别服务调用失败: {}", e.getMessage());
            // Client errors are rethrown as a BusinessException, so callers see one
            // service-unavailable message.
            throw new BusinessException("图片识别服务暂不可用");
        }
        // A null body or a missing keywords list yields an empty list, which leaves every category
        // at 0 and the result empty.
        List<Map<String, Object>> keywords = response == null || response.get("keywords") == null
                ? List.of() : response.get("keywords");

        // 每个分类取匹配关键词中的最高得分
        List<CategorySuggestion> suggestions = new ArrayList<>();
        for (Category category : categoryMapper.findAll()) {
            String name = category.getName().toLowerCase();
            double best = 0;
            for (Map<String, Object> item : keywords) {
                String keyword = String.valueOf(item.get("keyword")).toLowerCase();
                // Matching is case-insensitive substring containment in either direction: for
                // category "Books", keyword "book" with score 0.8 and keyword "textbooks" with
                // score 0.6 both match, and the category gets 0.8.
                if (!keyword.isEmpty() && (name.contains(keyword) || keyword.contains(name))) {
                    best = Math.max(best, ((Number) item.get("score")).doubleValue());
                }
            }
            if (best > 0) {
                CategorySuggestion suggestion = new CategorySuggestion();
                suggestion.setCategoryId(category.getId());
                suggestion.setCategoryName(category.getName());
                suggestion.setConfidence(best);
                suggestions.add(suggestion);
            }
        }
        suggestions.sort(Comparator.comparing(CategorySuggestion::getConfidence).reversed());
        return suggestions;
    }
}
