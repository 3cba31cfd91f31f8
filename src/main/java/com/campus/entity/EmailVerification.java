package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 邮箱验证码实体类
 */
@Data
public class EmailVerification {

    /** ID */
    private Long id;

    /** 邮箱 */
    private String email;

    /** 验证码 */
    private String code;

    /** 过期时间 */
    private LocalDateTime expireTime;

    /** 是否已使用 */
    private Boolean used;

    /** 创建时间 */
    private LocalDateTime createTime;
}
