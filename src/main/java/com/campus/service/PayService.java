package com.campus.service;

import com.campus.entity.Order;

import java.util.Map;

/**
 * 支付 Service 接口
 */
public interface PayService {

    /**
     * 创建支付宝支付订单（返回付款页面URL）
     */
    String createAlipayOrder(Order order);

    /**
     * 处理支付宝异步通知
     */
    boolean handleAlipayNotify(Map<String, String> params);

    /**
     * 查询支付状态
     */
    String queryPayStatus(Long orderId);
}
