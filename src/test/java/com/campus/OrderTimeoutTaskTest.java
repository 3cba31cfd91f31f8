package com.campus;

import static org.assertj.core.api.Assertions.assertThat;

import com.campus.entity.Order;
import com.campus.mapper.OrderMapper;
import com.campus.task.OrderScheduledTask;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 超时未支付订单自动取消
 */
class OrderTimeoutTaskTest extends ApiTestSupport {

    @Autowired
    private OrderMapper orderMapper;

    @Autowired
    private OrderScheduledTask task;

    private Order order(Account buyer, Long sellerId, int status, int minutesAgo) {
        Long product = newProduct(sellerId, 2, 1, "12");
        Order order = new Order();
        order.setOrderNo(unique("T"));
        order.setProductId(product);
        order.setBuyerId(buyer.id());
        order.setSellerId(sellerId);
        order.setAmount(new BigDecimal("12"));
        order.setStatus(status);
        order.setCreateTime(LocalDateTime.now().minusMinutes(minutesAgo));
        orderMapper.insert(order);
        return order;
    }

    @Test
    void cancelsOnlyExpiredUnpaidOrders() {
        Account buyer = newUser();
        Account seller = newUser();
        Order expired = order(buyer, seller.id(), 0, 31);
        Order recent = order(buyer, seller.id(), 0, 5);
        Order paid = order(buyer, seller.id(), 1, 60);

        task.cancelExpiredOrders();

        assertThat(orderMapper.findById(expired.getId()).getStatus()).isEqualTo(5);
        assertThat(productMapper.findById(expired.getProductId()).getStatus()).isEqualTo(1);
        assertThat(count("SELECT COUNT(*) FROM order_log WHERE order_id = ? AND action = 'AUTO_CANCEL'", expired.getId())).isEqualTo(1);
        assertThat(count("SELECT COUNT(*) FROM notification WHERE related_id = ? AND title = '订单已自动取消' AND user_id IN (?, ?)",
                expired.getId(), buyer.id(), seller.id())).isEqualTo(2);

        assertThat(orderMapper.findById(recent.getId()).getStatus()).isEqualTo(0);
        assertThat(orderMapper.findById(paid.getId()).getStatus()).isEqualTo(1);
        assertThat(productMapper.findById(recent.getProductId()).getStatus()).isEqualTo(2);
    }
}
