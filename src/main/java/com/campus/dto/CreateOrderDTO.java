package com.campus.dto;

import lombok.Data;

/**
 * 创建订单DTO
 */
@Data
public class CreateOrderDTO {
    private Long buyerId; // 买家ID
    private Long productId; // 商品ID
    private Long addressId; // 收货地址ID
    private String receiverName; // 收货人姓名
    private String receiverPhone; // 收货人手机号
    private String receiverAddress; // 收货地址
}
