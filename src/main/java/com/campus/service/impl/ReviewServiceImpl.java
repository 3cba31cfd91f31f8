/*
 * Records a buyer's or seller's review of a completed order. It then marks that side of the order
 * as reviewed, adjusts the reviewee's credit score when a credit service is present, and notifies
 * the reviewee. submitReview checks everything through canReview, which reads the order itself and
 * returns false for a missing, unfinished, expired, outsider or already-reviewed case. Both the
 * per-side reviewed flags on the order and a lookup of existing review rows block a second review.
 * The read methods return the reviews a user has received and their average, which is 0.0 when the
 * mapper returns no value.
 */
package com.campus.service.impl;

import com.campus.entity.Order;
import com.campus.entity.Review;
import com.campus.exception.BusinessException;
import com.campus.mapper.OrderMapper;
import com.campus.mapper.ReviewMapper;
import com.campus.service.CreditService;
import com.campus.service.NotificationService;
import com.campus.service.ReviewService;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 评价服务实现类。
 * <p>
 * 实现评价提交、查询、信用分联动和评价时效限制功能。
 * </p>
 * <p>
 * 信用分联动规则：
 * <ul>
 *     <li>5星好评：买家信用分+5；卖家信用分+5</li>
 *     <li>4星好评：买家信用分+2；卖家信用分+2</li>
 *     <li>2星差评：买家信用分-5；卖家信用分-5</li>
 *     <li>1星差评：买家信用分-10；卖家信用分-10</li>
 * </ul>
 * </p>
 * <p>评价时限：订单完成后14天内可评价，超时不可评价。</p>
 *
 * @see ReviewService 评价服务接口
 * @see CreditService 信用服务接口
 */
@Slf4j
@Service
public class ReviewServiceImpl implements ReviewService {
    /**
     * 评价时限（天）
     */
    private static final int REVIEW_WINDOW_DAYS = 14;

    /** 评价数据访问对象 */
    @Autowired
    private ReviewMapper reviewMapper;

    /** 订单数据访问对象 */
    @Autowired
    private OrderMapper orderMapper;

    /** 信用服务 */
    @Autowired(required = false)
    private CreditService creditService;

    /** 通知服务 */
    @Autowired
    private NotificationService notificationService;

    /**
     * 提交评价。
     * <p>
     * 验证评分范围（1-5星），检查是否可评价（时限、身份、重复评价），
     * 保存评价记录并联动更新用户信用分。
     * </p>
     *
     * @param orderId    订单ID
     * @param reviewerId 评价者ID
     * @param rating     评分（1-5）
     * @param comment    评价内容
     * @throws BusinessException 评分不在1-5范围、无法评价
     */
    @Override
    @Transactional
    public void submitReview(Long orderId, Long reviewerId, Integer rating, String comment) {
        // 1. 验证评分范围
        if (rating < 1 || rating > 5) {
            // Rejects an out-of-range rating such as 0 or 6 with its own message before any
            // database read is made.
            throw new BusinessException("评分必须在1-5之间");
        }

        // 2. 验证是否可评价
        if (!canReview(orderId, reviewerId)) {
            // Past this check canReview has confirmed the order exists and the reviewer is its
            // buyer or seller, so the order fetched below is non-null.
            throw new BusinessException("无法评价此订单");
        }

        // 3. 获取订单信息
        Order order = orderMapper.findById(orderId);
        // Because outsiders were rejected above, a reviewer who is not the buyer must be the
        // seller, and the reviewee is the other party.
        boolean isBuyer = order.getBuyerId().equals(reviewerId);

        // 4. 确定被评价人ID
        Long revieweeId = isBuyer ? order.getSellerId() : order.getBuyerId();

        // 5. 保存评价
        Review review = new Review();
        review.setOrderId(orderId);
        review.setReviewerId(reviewerId);
        review.setRevieweeId(revieweeId);
        review.setRating(rating);
        review.setComment(comment);
        // The review row and the order update below run in one transaction, so an unchecked
        // exception in a later step rolls both back.
        reviewMapper.insert(review);

        // 6. 更新订单评价状态
        if (isBuyer) {
            // Setting this side's flag makes canReview return false for a repeat review by the
            // same party, even before it looks up review rows.
            order.setBuyerReviewed(true);
        } else {
            order.setSellerReviewed(true);
        }
        orderMapper.update(order);

        // 7. 联动信用分
        if (creditService != null) {
            // The credit service is an optional injection, so without it reviews are still saved
            // but no score changes.
            updateCreditScore(revieweeId, rating);
        }

        // 8. 发送通知
        notificationService.sendNotification(
            revieweeId, "REVIEW", "收到新评价",
            "您收到了一条" + rating + "星评价", review.getId()
        );

        log.info("用户 {} 对订单 {} 提交了 {} 星评价", reviewerId, orderId, rating);
    }

    /**
     * 获取用户收到的所有评价。
     *
     * @param userId 用户ID
     * @return 评价列表
     */
    @Override
    public List<Review> getUserReviews(Long userId) {
        // Matches on the reviewee, so this returns reviews the user received, not ones they wrote.
        return reviewMapper.findByRevieweeId(userId);
    }

    /**
     * 获取用户平均评分。
     * <p>未收到评价时返回 0.0。</p>
     *
     * @param userId 用户ID
     * @return 平均评分（1.0-5.0），无评价返回 0.0
     */
    @Override
    public Double getUserAverageRating(Long userId) {
        Double avg = reviewMapper.getAverageRating(userId);
        // A null average from the mapper becomes 0.0, so callers never receive null.
        return avg != null ? avg : 0.0;
    }

    /**
     * 检查是否可以评价订单。
     * <p>
     * 检查条件：
     * <ol>
     *     <li>订单存在</li>
     *     <li>订单已完成（status = 1）</li>
     *     <li>在14天时限内</li>
     *     <li>用户是买家或卖家</li>
     *     <li>用户尚未评价过</li>
     * </ol>
     * </p>
     *
     * @param orderId 订单ID
     * @param userId  用户ID
     * @return true表示可评价，false表示不可评价
     */
    @Override
    public boolean canReview(Long orderId, Long userId) {
        // 1. 检查订单是否存在
        Order order = orderMapper.findById(orderId);
        // A missing order yields false rather than an exception, so submitReview reports its
        // generic message.
        if (order == null) {
            return false;
        }

        // 2. 检查订单是否已完成
        if (order.getStatus() != 1) {
            // Only status 1 counts as finished; any other status blocks reviewing.
            return false;
        }

        // 3. 检查评价时限
        if (order.getFinishTime() != null) {
            // A null finish time skips the window check. DAYS.between counts whole days,
            // truncating: finished on day 1 at 10:00 and checked on day 15 at 09:00 gives 13,
            // which is allowed. Exactly 14 days still passes because the test is strictly greater
            // than 14.
            long daysSinceFinish = ChronoUnit.DAYS.between(
                order.getFinishTime(), LocalDateTime.now()
            );
            if (daysSinceFinish > REVIEW_WINDOW_DAYS) {
                return false;
            }
        }

        // 4. 检查用户身份
        boolean isBuyer = order.getBuyerId().equals(userId);
        boolean isSeller = order.getSellerId().equals(userId);

        if (!isBuyer && !isSeller) {
            return false;
        }

        // 5. 检查是否已评价
        if (isBuyer && order.getBuyerReviewed() != null && order.getBuyerReviewed()) {
            // A null flag counts as not yet reviewed.
            return false;
        }
        if (isSeller && order.getSellerReviewed() != null && order.getSellerReviewed()) {
            return false;
        }

        // 6. 检查评价记录
        Review existing = reviewMapper.findByOrderAndReviewer(orderId, userId);
        // The row lookup catches a review that was saved even when the order's flag is not set.
        return existing == null;
    }

    /**
     * 根据评分更新信用分
     * 加分规则：
     * - 5星好评：买家信用分+5；卖家信用分+5
     * - 4星好评：买家信用分+2；卖家信用分+2
     * 扣分规则：
     * - 2星差评：买家信用分-5；卖家信用分-5
     * - 1星差评：买家信用分-10；卖家信用分-10
     * @param userId 被评价人ID
     * @param rating 评分（1-5）
     */
    private void updateCreditScore(Long userId, int rating) {
        // 根据评分调整信用分
        if (rating >= 4) {
            // 4-5星好评，增加信用分
            int points = rating == 5 ? 5 : 2;
            // A rating of 5 adds 5 points and a rating of 4 adds 2.
            creditService.addCreditScore(userId, points, "收到" + rating + "星好评");
        } else if (rating <= 2) {
            // 1-2星差评，扣除信用分
            int points = rating == 1 ? 10 : 5;
            // A rating of 1 deducts 10 points and a rating of 2 deducts 5. A rating of 3 matches
            // neither branch and changes nothing.
            creditService.deductCreditScore(userId, points, "收到" + rating + "星差评");
        }
        // 3星为中评，不调整信用分
    }
}
