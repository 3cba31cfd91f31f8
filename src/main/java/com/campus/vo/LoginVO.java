package com.campus.vo;

import com.campus.entity.User;

import lombok.Data;

/**
 * 登录结果VO
 */
@Data
public class LoginVO {
    /**
     * The test client sends this back as a Bearer Authorization header.
     */
    private String token; // JWT 令牌
    private User user; // 用户信息（不含密码）
}
