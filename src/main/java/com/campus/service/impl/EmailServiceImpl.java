/*
 * Sends plain-text and HTML mail through Spring's JavaMailSender, using a sender address read from
 * the app.mail.from property. Both methods build a message, send it, and turn any exception into a
 * logged false result, so callers must check the returned boolean rather than catch anything.
 */
package com.campus.service.impl;

import com.campus.service.EmailService;

import jakarta.mail.internet.MimeMessage;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

/**
 * 邮件发送服务实现
 */
@Slf4j
@Service
public class EmailServiceImpl implements EmailService {

    @Autowired
    private JavaMailSender mailSender;

    /** 发件人地址 */
    @Value("${app.mail.from}")
    private String from;

    @Override
    public boolean sendSimpleMail(String to, String subject, String text) {
        // Catching Exception covers bad addresses as well as transport failures; only the
        // exception message is logged, not the stack trace.
        try {
            SimpleMailMessage message = new SimpleMailMessage();
            message.setFrom(from);
            message.setTo(to);
            message.setSubject(subject);
            message.setText(text);
            mailSender.send(message);
            log.info("邮件已发送至 {}", to);
            return true;
        } catch (Exception e) {
            log.error("邮件发送失败 ({}): {}", to, e.getMessage());
            return false;
        }
    }

    @Override
    public boolean sendHtmlMail(String to, String subject, String html) {
        try {
            MimeMessage message = mailSender.createMimeMessage();
            // This helper has no multipart support, and UTF-8 keeps non-ASCII subjects and bodies
            // intact.
            MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
            helper.setFrom(from);
            helper.setTo(to);
            helper.setSubject(subject);
            // The true flag sends the body as text/html rather than plain text.
            helper.setText(html, true);
            mailSender.send(message);
            log.info("HTML 邮件已发送至 {}", to);
            return true;
        } catch (Exception e) {
            log.error("HTML 邮件发送失败 ({}): {}", to, e.getMessage());
            return false;
        }
    }
}
