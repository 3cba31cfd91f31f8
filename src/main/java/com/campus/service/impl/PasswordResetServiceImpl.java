/*
 * Issues, checks and redeems single-use password-reset tokens tied to a user account.
 * sendResetEmail finds the user by email and deletes that user's earlier tokens. It then stores a
 * fresh random token that expires expireMinutes from now and mails a link carrying it.
 * validateResetToken accepts a token only if it exists, is unused and has not expired.
 * resetPassword runs that check again, stores the encoded new password and marks the token used,
 * so the flow is send, optionally validate, then reset with the same token string.
 */
package com.campus.service.impl;

import com.campus.entity.PasswordResetToken;
import com.campus.entity.User;
import com.campus.mapper.PasswordResetTokenMapper;
import com.campus.mapper.UserMapper;
import com.campus.service.EmailService;
import com.campus.service.PasswordResetService;

import java.time.LocalDateTime;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 密码重置服务实现
 */
@Slf4j
@Service
public class PasswordResetServiceImpl implements PasswordResetService {

    @Autowired
    private PasswordResetTokenMapper tokenMapper;
    @Autowired
    private UserMapper userMapper;
    @Autowired
    private EmailService emailService;
    @Autowired
    private PasswordEncoder passwordEncoder;

    /**
     * Token lifetime in minutes, 30 when the property is absent; the same value sets the stored
     * expiry and the number quoted in the mail text.
     */
    @Value("${app.reset-password.expire-minutes:30}")
    private int expireMinutes;

    /**
     * Origin placed before the reset path in the emailed link; when the property is absent a local
     * address is used.
     */
    @Value("${app.reset-password.base-url:http://localhost:5173}")
    private String baseUrl;

    @Override
    @Transactional
    public boolean sendResetEmail(String email) {
        User user = userMapper.findByEmail(email);
        // An unknown email stores no token and sends no mail.
        if (user == null) {
            log.warn("密码重置请求失败，邮箱不存在: {}", email);
            return false;
        }

        // 生成随机 token
        String token = UUID.randomUUID().toString().replace("-", "");

        // 删除旧 token
        tokenMapper.deleteByUserId(user.getId());

        // 保存新 token
        PasswordResetToken resetToken = new PasswordResetToken();
        // The token is a random UUID with its hyphens stripped, 32 hexadecimal characters. Its
        // expiry counts from now, so with the default of 30 a request made at 10:00 yields a token
        // good until 10:30.
        resetToken.setUserId(user.getId());
        resetToken.setToken(token);
        resetToken.setExpireTime(LocalDateTime.now().plusMinutes(expireMinutes));
        resetToken.setUsed(false);
        tokenMapper.insert(resetToken);

        // 构建邮件内容
        String resetLink = baseUrl + "/reset-password?token=" + token;
        String subject = "【校园二手交易平台】密码重置";
        String content = String.format(
                "您好 %s，\n\n" +
                "您正在申请重置密码，请点击以下链接完成重置：\n\n" +
                "%s\n\n" +
                "该链接将在%d分钟后失效。\n\n" +
                "如果这不是您本人的操作，请忽略此邮件。\n\n" +
                "校园二手交易平台",
                user.getUsername(), resetLink, expireMinutes
        );

        // The method's result is the mail service's boolean. A false here does not throw, so the
        // new token row stays committed.
        return emailService.sendSimpleMail(email, subject, content);
    }

    @Override
    public boolean validateResetToken(String token) {
        PasswordResetToken resetToken = tokenMapper.findByToken(token);
        if (resetToken == null) {
            return false;
        }
        if (resetToken.getUsed()) {
            return false;
        }
        // Only an expiry strictly before now fails, so a token whose expiry equals the current
        // instant still passes.
        if (resetToken.getExpireTime().isBefore(LocalDateTime.now())) {
            return false;
        }
        return true;
    }

    @Override
    @Transactional
    public boolean resetPassword(String token, String newPassword) {
        if (!validateResetToken(token)) {
            log.warn("密码重置失败，令牌无效: {}", token);
            return false;
        }

        // The token is loaded a second time because validateResetToken returns only a boolean, not
        // the entity.
        PasswordResetToken resetToken = tokenMapper.findByToken(token);
        User user = userMapper.findById(resetToken.getUserId());
        if (user == null) {
            return false;
        }

        // 更新密码
        user.setPassword(passwordEncoder.encode(newPassword));
        // The password update and the token marking share one transaction, so a runtime exception
        // in either rolls both back.
        userMapper.update(user);

        // 标记 token 已使用
        tokenMapper.markAsUsed(resetToken.getId());

        log.info("用户 {} 密码重置成功", user.getUsername());
        return true;
    }
}
