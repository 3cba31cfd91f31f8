/*
 * Issues and checks six-digit email verification codes. sendVerificationCode checks the address
 * format, replaces any stored code for that address with a fresh one that expires expireMinutes
 * from now, and mails it. verifyCode then checks the newest stored record for the address, marks
 * it used, and sets the verified flag on the matching user. Both methods run in a transaction, so
 * the record writes and user updates commit or roll back together.
 */
package com.campus.service.impl;

import com.campus.entity.EmailVerification;
import com.campus.entity.User;
import com.campus.mapper.EmailVerificationMapper;
import com.campus.mapper.UserMapper;
import com.campus.service.EmailService;
import com.campus.service.EmailVerificationService;

import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.Random;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 邮箱验证服务实现类.
 * 处理邮箱验证码的发送与校验逻辑.
 */
@Slf4j
@Service
public class EmailVerificationServiceImpl
        implements EmailVerificationService {

    /** 验证码数据访问层. */
    @Autowired
    private EmailVerificationMapper verificationMapper;

    /** 用户数据访问层. */
    @Autowired
    private UserMapper userMapper;

    /** 邮件服务. */
    @Autowired
    private EmailService emailService;

    /** 验证码过期时间（分钟）. */
    @Value("${app.email-verification.expire-minutes:10}")
    private int expireMinutes;

    /**
     * 验证邮箱格式.
     * 
     * @param email 邮箱地址
     * @return 是否为有效邮箱
     */
    @Override
    public boolean isValidSchoolEmail(String email) {
        // A null or empty address fails before the regex runs, so matches() is never called on
        // null.
        if (email == null || email.isEmpty()) {
            return false;
        }

        // 简单的邮箱格式验证
        return email.matches("^[\\w.-]+@[\\w.-]+\\.[a-zA-Z]{2,}$");
    }

    /**
     * 发送邮箱验证码.
     * 
     * @param email 邮箱地址
     * @return 是否发送成功
     */
    @Override
    @Transactional
    public boolean sendVerificationCode(String email) {
        // 验证邮箱格式
        if (!isValidSchoolEmail(email)) {
            log.warn("邮箱格式不正确: {}", email);
            // This throws instead of returning false, so callers must handle the exception for a
            // bad format.
            throw new RuntimeException("邮箱格式不正确");
        }

        // 生成6位随机验证码
        String code = generateCode();

        // 删除该邮箱的旧验证码
        verificationMapper.deleteByEmail(email);

        // 创建新的验证码记录
        EmailVerification verification =
                new EmailVerification();
        verification.setEmail(email);
        verification.setCode(code);
        verification.setExpireTime(
                LocalDateTime.now().plusMinutes(expireMinutes)
        );
        verification.setUsed(false);
        // The old codes are deleted before this insert, so each address holds at most one record
        // and a code sent earlier stops working.
        verificationMapper.insert(verification);

        // 发送验证码邮件
        String subject = "【校园二手交易平台】邮箱验证码";
        String content = String.format(
                "您的验证码是：%s\n\n"
                        + "该验证码将在%d分钟后失效。\n\n"
                        + "如果这不是您本人的操作，"
                        + "请忽略此邮件。",
                code, expireMinutes
        );
        // The mail goes out after the insert. If it throws an unchecked exception, Spring's
        // default rollback undoes both the delete and the insert.
        emailService.sendSimpleMail(email, subject, content);

        return true;
    }

    /**
     * 验证验证码.
     * 
     * @param email 邮箱地址
     * @param code 验证码
     * @return 是否验证成功
     */
    @Override
    @Transactional
    public boolean verifyCode(String email, String code) {
        // A null userId sends the check down the lookup-by-email branch.
        return verifyCode(email, code, null);
    }
    
    /**
     * 验证验证码（根据用户ID）.
     * 
     * @param email 邮箱地址
     * @param code 验证码
     * @param userId 用户ID
     * @return 是否验证成功
     */
    @Override
    @Transactional
    public boolean verifyCode(String email, String code, Long userId) {
        // 获取最新的验证码
        EmailVerification verification =
                verificationMapper.findLatestByEmail(email);

        if (verification == null) {
            log.warn("验证失败，未找到验证码记录: {}", email);
            return false;
        }

        if (verification.getUsed()) {
            log.warn("验证失败，验证码已使用: {}", email);
            return false;
        }

        // isBefore means a code is still accepted at its exact expiry instant. For example, a code
        // sent at 12:00 with the default of 10 minutes fails only after 12:10.
        if (verification.getExpireTime().isBefore(LocalDateTime.now())) {
            log.warn("验证失败，验证码已过期: {}", email);
            return false;
        }

        // Calling equals on the stored code means a null submitted code gives false instead of an
        // exception.
        if (!verification.getCode().equals(code)) {
            log.warn("验证失败，验证码错误: {}", email);
            return false;
        }

        // 标记验证码为已使用
        verificationMapper.markAsUsed(verification.getId());

        // 确定要更新的用户
        User user = null;
        if (userId != null) {
            // With a userId, the given email is also written onto that user; the email branch only
            // sets the verified flag.
            user = userMapper.findById(userId);
            if (user != null) {
                user.setEmail(email);
                user.setEmailVerified(true);
                userMapper.update(user);
                log.info("邮箱验证成功，用户ID: {}", user.getId());
            }
        } else {
            user = userMapper.findByEmail(email);
            if (user != null) {
                user.setEmailVerified(true);
                userMapper.update(user);
                log.info("邮箱验证成功，用户ID: {}", user.getId());
            }
        }

        log.info("邮箱验证成功: {}", email);
        // This returns true even when no user was found or updated.
        return true;
    }

    /**
     * 生成6位随机验证码.
     * 
     * @return 验证码
     */
    private String generateCode() {
        Random random = new SecureRandom();
        // 生成100000-999999之间的随机数
        int code = 100000 + random.nextInt(900000);
        return String.valueOf(code);
    }
}
