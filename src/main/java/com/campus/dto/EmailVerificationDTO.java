package com.campus.dto;

import lombok.Data;

/**
 * 邮箱验证DTO
 */
@Data
public class EmailVerificationDTO {
    private String email; // 邮箱
    private String code; // 验证码
    private Long userId; // 用户ID
}
