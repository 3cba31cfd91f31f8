/*
 * Backs the admin side of orders with three operations: a filtered, paged listing that adds buyer
 * and seller usernames, a lookup by id, and an intervention that forces an order's status. The
 * listing loads every order through the mapper and filters and pages in memory. User names are
 * looked up only for the rows of the requested page. An intervention writes the new status first
 * and then notifies both parties, all in one transaction.
 */
package com.campus.service.impl;

import com.campus.entity.Order;
import com.campus.entity.User;
import com.campus.exception.BusinessException;
import com.campus.mapper.OrderMapper;
import com.campus.mapper.UserMapper;
import com.campus.service.AdminOrderService;
import com.campus.service.NotificationService;
import com.campus.vo.AdminOrderVO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 管理员订单服务实现
 */
@Slf4j
@Service
public class AdminOrderServiceImpl implements AdminOrderService {

    @Autowired
    private OrderMapper orderMapper;

    @Autowired
    private NotificationService notificationService;

    @Autowired
    private UserMapper userMapper;

    /**
     * A null or empty keyword and a null status each turn their filter off; keyword matches as a
     * substring of the order number. total counts every filtered order, not just this page.
     */
    @Override
    public Map<String, Object> getOrderList(String keyword, Integer status,
                                            Integer page, Integer size) {
        // 查询所有订单，在内存中筛选
        List<Order> allOrders = orderMapper.findAll();

        // 过滤
        List<Order> filtered = allOrders.stream()
                .filter(o -> keyword == null || keyword.isEmpty() || o.getOrderNo().contains(keyword))
                .filter(o -> status == null || status.equals(o.getStatus()))
                .collect(Collectors.toList());

        // 分页
        int total = filtered.size();
        // Page is 1-based: page 2 with size 10 gives start 10 and end min(20, total), so 15
        // matches yield items 10 to 14. A page past the end gives an empty list.
        int start = (page - 1) * size;
        int end = Math.min(start + size, total);
        List<Order> paged = start < total ? filtered.subList(start, end) : List.of();

        // 转换为VO并填充名称
        List<AdminOrderVO> vos = paged.stream()
                .map(order -> {
                    AdminOrderVO vo = new AdminOrderVO();
                    // copyProperties fills the VO's same-named order fields; the two name fields
                    // are filled below.
                    BeanUtils.copyProperties(order, vo);
                    
                    // 获取买家和卖家名称
                    User buyer = userMapper.findById(order.getBuyerId());
                    User seller = userMapper.findById(order.getSellerId());
                    
                    // Each order on the page costs two user lookups; a missing user leaves that
                    // name unset instead of failing the listing.
                    if (buyer != null) {
                        vo.setBuyerName(buyer.getUsername());
                    }
                    if (seller != null) {
                        vo.setSellerName(seller.getUsername());
                    }
                    
                    return vo;
                })
                .collect(Collectors.toList());

        Map<String, Object> result = new HashMap<>();
        result.put("list", vos);
        result.put("total", total);
        result.put("page", page);
        result.put("size", size);
        return result;
    }

    /**
     * An unknown id is rejected before the action is examined. Under Spring's default rules, an
     * unchecked exception from either notification rolls back the status update.
     */
    @Override
    @Transactional
    public void interveneOrder(Long orderId, String action, String reason) {
        Order order = orderMapper.findById(orderId);
        if (order == null) {
            throw new BusinessException("订单不存在");
        }

        switch (action) {
            case "cancel":
                // 取消订单
                order.setStatus(3);
                orderMapper.update(order);

                // 通知买卖双方
                notificationService.sendNotification(order.getBuyerId(), "SYSTEM",
                        "订单取消通知", "订单 " + order.getOrderNo() + " 已被管理员取消，原因: " + reason, orderId);
                notificationService.sendNotification(order.getSellerId(), "SYSTEM",
                        "订单取消通知", "订单 " + order.getOrderNo() + " 已被管理员取消，原因: " + reason, orderId);
                break;

            case "complete":
                // 标记完成
                order.setStatus(1);
                orderMapper.update(order);

                // 通知买卖双方
                notificationService.sendNotification(order.getBuyerId(), "SYSTEM",
                        "订单完成通知", "订单 " + order.getOrderNo() + " 已被管理员标记为完成", orderId);
                notificationService.sendNotification(order.getSellerId(), "SYSTEM",
                        "订单完成通知", "订单 " + order.getOrderNo() + " 已被管理员标记为完成", orderId);
                break;

            // An unknown action throws before any write, so the order is left unchanged and the
            // log line below is skipped.
            default:
                throw new BusinessException("未知操作: " + action);
        }

        log.info("管理员介入订单 {}，操作: {}，原因: {}", orderId, action, reason);
    }

    /**
     * Unlike interveneOrder, a missing order yields null here rather than a BusinessException.
     */
    @Override
    public Order getOrderDetail(Long orderId) {
        return orderMapper.findById(orderId);
    }
}
