/*
 * Records product views and ranks products for recommendation by view count. For a known user, the
 * categories of up to ten recently viewed products are collected. The result is on-sale products
 * (status 1) from those categories that are not among the recent views. A null user or an empty
 * history falls back to the most-viewed on-sale products. Similar products are on-sale items from
 * the same category as the given one, excluding it. Each list is sorted by descending viewCount
 * and cut to limit.
 */
package com.campus.service.impl;

import com.campus.entity.Product;
import com.campus.entity.ViewHistory;
import com.campus.mapper.ProductMapper;
import com.campus.mapper.ViewHistoryMapper;
import com.campus.service.RecommendationService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RecommendationServiceImpl implements RecommendationService {

    @Autowired
    private ViewHistoryMapper viewHistoryMapper;

    @Autowired
    private ProductMapper productMapper;

    @Override
    public void recordView(Long userId, Long productId) {
        // Views without a user or product, such as anonymous ones, are dropped without error.
        if (userId == null || productId == null) return;
        ViewHistory history = new ViewHistory();
        history.setUserId(userId);
        history.setProductId(productId);
        viewHistoryMapper.insert(history);
    }

    @Override
    public List<Product> getPersonalizedRecommendations(Long userId, int limit) {
        if (userId == null) {
            return getPopularProducts(limit);
        }
        // Up to ten recent product ids set both the category pool and the exclusion list.
        List<Long> recentProductIds = viewHistoryMapper.findRecentProductIds(userId, 10);
        if (recentProductIds.isEmpty()) {
            return getPopularProducts(limit);
        }

        // A set queries each category once; recent views in categories 3, 3 and 5 lead to just two
        // category lookups.
        Set<Integer> categoryIds = new HashSet<>();
        for (Long productId : recentProductIds) {
            Product product = productMapper.findById(productId);
            if (product != null && product.getCategoryId() != null) {
                categoryIds.add(product.getCategoryId());
            }
        }

        List<Product> recommendations = new ArrayList<>();
        for (Integer categoryId : categoryIds) {
            List<Product> products = productMapper.findByCategoryId(categoryId);
            for (Product p : products) {
                // Products the user viewed recently are excluded, so the list offers items not
                // seen lately.
                if (p.getStatus() == 1 && !recentProductIds.contains(p.getId())) {
                    recommendations.add(p);
                }
            }
        }

        // The sort runs after all categories are gathered, so the arbitrary set order does not
        // affect the result.
        recommendations.sort((a, b) -> b.getViewCount() - a.getViewCount());
        return recommendations.stream().limit(limit).collect(Collectors.toList());
    }

    @Override
    public List<Product> getSimilarProducts(Long productId, int limit) {
        Product product = productMapper.findById(productId);
        // An unknown product yields an empty list, and so does a product with no category.
        if (product == null) return Collections.emptyList();

        List<Product> similar = new ArrayList<>();
        if (product.getCategoryId() != null) {
            List<Product> sameCategory = productMapper.findByCategoryId(product.getCategoryId());
            for (Product p : sameCategory) {
                if (!p.getId().equals(productId) && p.getStatus() == 1) {
                    similar.add(p);
                }
            }
        }
        similar.sort((a, b) -> b.getViewCount() - a.getViewCount());
        return similar.stream().limit(limit).collect(Collectors.toList());
    }

    @Override
    public List<Product> getPopularProducts(int limit) {
        // The list from findAllOnSale is sorted in place before the first limit items are taken.
        List<Product> allOnSale = productMapper.findAllOnSale();
        allOnSale.sort((a, b) -> b.getViewCount() - a.getViewCount());
        return allOnSale.stream().limit(limit).collect(Collectors.toList());
    }
}
