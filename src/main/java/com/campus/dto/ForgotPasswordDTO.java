/*
 * Request body holding only the email the account was registered with.
 */
package com.campus.dto;

import lombok.Data;

/**
 * 忘记密码DTO
 */
@Data
public class ForgotPasswordDTO {
    private String email; // 注册邮箱
}
