/*
 * Declares recommendations: recording a user's product view and returning product lists that are
 * personalized for a user, similar to a product, or popular, each sized by a limit.
 */
package com.campus.service;

import com.campus.entity.Product;

import java.util.List;

public interface RecommendationService {
    void recordView(Long userId, Long productId);
    List<Product> getPersonalizedRecommendations(Long userId, int limit);
    List<Product> getSimilarProducts(Long productId, int limit);
    List<Product> getPopularProducts(int limit);
}
