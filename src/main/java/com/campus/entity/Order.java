package com.campus.entity;

import java.math.BigDecimal;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 订单信息实体类
 * 包含交易记录、物流信息等
 */
@Data
public class Order {

    /** 订单 ID */
    private Long id;

    /** 订单编号 */
    private String orderNo;

    /** 商品 ID */
    private Long productId;

    /** 买家用户 ID */
    private Long buyerId;

    /** 卖家用户 ID */
    private Long sellerId;

    /** 交易金额 */
    private BigDecimal amount;

    /** 订单状态 */
    private Integer status;

    /** 买家是否已评价 true=已评价 */
    private Boolean buyerReviewed;

    /** 卖家是否已评价 */
    private Boolean sellerReviewed;

    /** 收货地址 ID */
    private Long addressId;

    /** 收货人姓名 */
    private String receiverName;

    /** 收货人手机号 */
    private String receiverPhone;

    /** 收货地址 */
    private String receiverAddress;

    /** 配送方式 */
    private Integer deliveryType;

    /** 配送留言/备注 */
    private String deliveryNote;

    /** 卖家发货时间 */
    private LocalDateTime shipTime;

    /** 支付时间 */
    private LocalDateTime payTime;

    /** 交易方式 */
    private Integer deliveryMethod;

    /** 物流单号 */
    private String trackingNumber;

    /** 快递公司 */
    private String courierCompany;

    /** 当面交易地点 */
    private String meetingLocation;

    /** 约定交易时间 */
    private LocalDateTime meetingTime;

    /** 买家确认收货时间 */
    private LocalDateTime buyerConfirmTime;

    /** 卖家确认交易时间 */
    private LocalDateTime sellerConfirmTime;

    /** 退款原因 */
    private String refundReason;

    /** 退款时间 */
    private LocalDateTime refundTime;

    /** 交易备注 */
    private String remark;

    /** 下单时间 */
    private LocalDateTime createTime;

    /** 完成时间 */
    private LocalDateTime finishTime;

    // ============================================================
    // 商品信息
    // ============================================================

    /** 商品标题 */
    private String productTitle;

    /** 商品主图 */
    private String productImage;

    /** 商品价格 */
    private BigDecimal productPrice;
}
