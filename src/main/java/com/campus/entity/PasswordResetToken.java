package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 密码重置令牌实体类
 */
@Data
public class PasswordResetToken {

    /** ID */
    private Long id;

    /** 用户 ID */
    private Long userId;

    /** 令牌 */
    private String token;

    /** 过期时间 */
    private LocalDateTime expireTime;

    /** 是否已使用 */
    private Boolean used;

    /** 创建时间 */
    private LocalDateTime createTime;
}
