/*
 * Declares order reviews: submitting a score and comment for an order, listing a user's reviews
 * and their average rating, and checking whether a user may review an order.
 */
package com.campus.service;

import com.campus.entity.Review;

import java.util.List;

public interface ReviewService {
    void submitReview(Long orderId, Long reviewerId, Integer score, String comment);
    List<Review> getUserReviews(Long userId);
    Double getUserAverageRating(Long userId);
    boolean canReview(Long orderId, Long userId);
}
