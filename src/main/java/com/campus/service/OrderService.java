/*
 * Declares the order lifecycle contract, from creation and payment through shipping or meeting,
 * receipt confirmation, refunds, cancellation and deletion, plus lookups by buyer, seller and
 * order log.
 */
package com.campus.service;

import com.campus.dto.CreateOrderDTO;
import com.campus.dto.RefundOrderDTO;
import com.campus.dto.ShipOrderDTO;
import com.campus.entity.Order;
import com.campus.entity.OrderLog;

import java.util.List;

public interface OrderService {
    Order createOrder(CreateOrderDTO dto);
    Order findById(Long id);
    List<Order> findByBuyerId(Long buyerId);
    List<Order> findBySellerId(Long sellerId);
    void confirmReceive(Long orderId, Long buyerId);
    void cancelOrder(Long orderId, Long userId);
    void deleteOrder(Long orderId, Long userId);
    /**
     * Unlike the cancel, ship and refund methods, this takes no acting user's id.
     */
    void payOrder(Long orderId);
    void shipOrder(ShipOrderDTO dto, Long sellerId);
    void applyRefund(RefundOrderDTO dto, Long buyerId);
    void handleRefund(RefundOrderDTO dto, Long sellerId);
    void confirmMeeting(Long orderId, Long sellerId);
    List<OrderLog> getOrderLogs(Long orderId);
}
