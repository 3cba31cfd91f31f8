/*
 * Declares admin order operations: a paged listing filtered by keyword and status and returned as
 * a map, intervening in an order, and fetching its detail.
 */
package com.campus.service;

import com.campus.entity.Order;

import java.util.Map;

public interface AdminOrderService {
    Map<String, Object> getOrderList(String keyword, Integer status, Integer page, Integer pageSize);
    void interveneOrder(Long orderId, String action, String reason);
    Order getOrderDetail(Long orderId);
}
