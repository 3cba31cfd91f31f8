/*
 * Extends Order with the buyer and seller usernames for admin order listings.
 */
package com.campus.vo;

import com.campus.entity.Order;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 管理员订单列表VO：订单信息及买卖双方用户名
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class AdminOrderVO extends Order {
    private String buyerName;  // 买家用户名
    private String sellerName; // 卖家用户名
}
