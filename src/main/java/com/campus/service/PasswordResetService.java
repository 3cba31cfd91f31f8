package com.campus.service;

/**
 * 密码重置 Service 接口
 */
public interface PasswordResetService {

    /**
     * 请求密码重置（发送邮件）
     */
    boolean sendResetEmail(String email);

    /**
     * 验证重置令牌是否有效
     */
    boolean validateResetToken(String token);

    /**
     * 执行密码重置
     */
    boolean resetPassword(String token, String newPassword);
}
