/*
 * Request body pairing a reset token with the new password to set.
 */
package com.campus.dto;

import lombok.Data;

/**
 * 重置密码DTO
 */
@Data
public class PasswordResetDTO {
    private String token; // 重置令牌
    private String newPassword; // 新密码
}
