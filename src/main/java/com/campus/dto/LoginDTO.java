package com.campus.dto;

import lombok.Data;

/**
 * 登录DTO
 */
@Data
public class LoginDTO {
    private String username; // 用户名
    private String password; // 密码
}
