/*
 * Handles school-email verification under /api/email: checking an address's format, sending a code
 * to it, and confirming the code for a user. EmailVerificationService does all format checks and
 * code handling, and the controller only maps its results and failures to Result messages.
 */
package com.campus.controller;

import com.campus.dto.EmailVerificationDTO;
import com.campus.service.EmailVerificationService;
import com.campus.utils.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 邮箱验证相关接口
 */
@Tag(name = "邮箱验证", description = "邮箱验证相关接口")
@RestController
@RequestMapping("/api/email")
public class EmailVerificationController {

    @Autowired
    private EmailVerificationService emailVerificationService;

    /**
     * 发送验证码
     */
    @Operation(summary = "发送验证码")
    @PostMapping("/send")
    public Result<?> sendCode(@RequestBody EmailVerificationDTO dto) {
        // The format check runs first, so an invalid address gets an error without any send
        // attempt.
        if (!emailVerificationService.isValidSchoolEmail(dto.getEmail())) {
            return Result.error("请输入有效的邮箱地址");
        }

        try {
            emailVerificationService.sendVerificationCode(dto.getEmail());
            return Result.success("验证码已发送");
        } catch (Exception e) {
            // Any failure while sending is returned as an error that carries the exception's own
            // message rather than propagating.
            return Result.error(e.getMessage());
        }
    }

    /**
     * 验证邮箱
     */
    @Operation(summary = "验证邮箱")
    @PostMapping("/verify")
    public Result<?> verify(@RequestBody EmailVerificationDTO dto) {
        // The email, code and user id all come from the request body; a false result covers both a
        // wrong and an expired code.
        boolean success = emailVerificationService.verifyCode(
                dto.getEmail(), dto.getCode(), dto.getUserId());

        if (success) {
            return Result.success("邮箱验证成功");
        } else {
            return Result.error("验证失败，验证码错误或已过期");
        }
    }

    /**
     * 检查邮箱格式
     */
    @Operation(summary = "检查邮箱格式")
    @GetMapping("/check")
    public Result<?> checkEmail(@RequestParam String email) {
        boolean valid = emailVerificationService.isValidSchoolEmail(email);
        if (valid) {
            return Result.success("邮箱格式正确");
        } else {
            return Result.error("请输入有效的邮箱地址");
        }
    }
}
