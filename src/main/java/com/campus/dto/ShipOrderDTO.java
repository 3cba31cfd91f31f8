/*
 * Carries one order's handover details, holding courier fields and face-to-face meeting fields
 * side by side; meeting time is a plain string.
 */
package com.campus.dto;

import lombok.Data;

@Data
public class ShipOrderDTO {
    private Long orderId;
    private Integer deliveryMethod; // 发货方式
    private String courierCompany;  // 快递公司
    private String trackingNumber;  // 快递单号
    private String meetingLocation; // 交易地点
    private String meetingTime;     // 交易时间
    private String deliveryNote;    // 交易备注
}
