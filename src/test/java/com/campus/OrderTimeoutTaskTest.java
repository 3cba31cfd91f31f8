/*
 * Tests the scheduled cancellation of unpaid orders by calling the task method directly instead of
 * waiting for the schedule. Three orders are set up: unpaid with last argument 31, unpaid with 5,
 * and paid with 60. Only the first is cancelled, and the test checks its status, the product
 * status, the order log and the notifications sent to both parties.
 */
package com.campus;

import static org.assertj.core.api.Assertions.assertThat;

import com.campus.entity.Order;
import com.campus.task.OrderScheduledTask;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 超时未支付订单自动取消
 */
class OrderTimeoutTaskTest extends ApiTestSupport {

    @Autowired
    private OrderScheduledTask task;

    @Test
    void cancelsOnlyExpiredUnpaidOrders() {
        Account buyer = newUser();
        Account seller = newUser();
        Order expired = newOrder(buyer.id(), seller.id(), 0, 31);
        Order recent = newOrder(buyer.id(), seller.id(), 0, 5);
        Order paid = newOrder(buyer.id(), seller.id(), 1, 60);

        task.cancelExpiredOrders();

        // The expired order goes to status 5, and its product goes back to status 1.
        assertThat(orderMapper.findById(expired.getId()).getStatus()).isEqualTo(5);
        assertThat(productMapper.findById(expired.getProductId()).getStatus()).isEqualTo(1);
        // The cancellation writes one AUTO_CANCEL log entry and sends one notification each to
        // buyer and seller, two in all.
        assertThat(count("SELECT COUNT(*) FROM order_log WHERE order_id = ? AND action = 'AUTO_CANCEL'", expired.getId())).isEqualTo(1);
        assertThat(count("SELECT COUNT(*) FROM notification WHERE related_id = ? AND title = '订单已自动取消' AND user_id IN (?, ?)",
                expired.getId(), buyer.id(), seller.id())).isEqualTo(2);

        // The recent unpaid order stays at 0 with its product still at 2, and the paid order stays
        // at 1 however old it is.
        assertThat(orderMapper.findById(recent.getId()).getStatus()).isEqualTo(0);
        assertThat(orderMapper.findById(paid.getId()).getStatus()).isEqualTo(1);
        assertThat(productMapper.findById(recent.getProductId()).getStatus()).isEqualTo(2);
    }
}
