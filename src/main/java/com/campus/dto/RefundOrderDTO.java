/*
 * Holds one order's refund reason and an agree-or-refuse decision, keyed by order id.
 */
package com.campus.dto;

import lombok.Data;

@Data
public class RefundOrderDTO {
    private Long orderId;
    private String refundReason;  // 退款原因
    private Boolean agree;        // 是否同意退款
}
