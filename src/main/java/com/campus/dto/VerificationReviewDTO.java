/*
 * Carries a pass-or-reject verdict on one real-name verification request, plus a rejection reason.
 */
package com.campus.dto;

import lombok.Data;

/**
 * 审核实名认证DTO
 */
@Data
public class VerificationReviewDTO {
    private Long verificationId;  // 认证ID
    private Boolean approved;     // 是否通过
    private String reason;        // 拒绝原因
}
