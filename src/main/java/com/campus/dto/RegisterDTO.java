package com.campus.dto;

import lombok.Data;

/**
 * 注册DTO
 */
@Data
public class RegisterDTO {
    private String username; // 用户名
    private String password; // 密码
    private String studentId; // 学号
    private String email; // 邮箱
}
