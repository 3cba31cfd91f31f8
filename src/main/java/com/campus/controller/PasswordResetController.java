/*
 * Runs the forgotten-password flow under /api/password through three endpoints: send a reset email
 * for an address, check a reset token, and set a new password with that token.
 * PasswordResetService does the work and reports success as a boolean, which each handler turns
 * into a success or error message. The controller itself holds no state.
 */
package com.campus.controller;

import com.campus.dto.ForgotPasswordDTO;
import com.campus.dto.PasswordResetDTO;
import com.campus.service.PasswordResetService;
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
 * 密码重置相关接口
 */
@Tag(name = "密码重置", description = "密码重置相关接口")
@RestController
@RequestMapping("/api/password")
public class PasswordResetController {

    @Autowired
    private PasswordResetService passwordResetService;

    /**
     * 忘记密码 - 发送重置邮件
     */
    @Operation(summary = "发送密码重置邮件")
    @PostMapping("/forgot")
    public Result<?> forgotPassword(@RequestBody ForgotPasswordDTO dto) {
        // A false result yields one generic message, so the caller cannot tell a wrong address
        // from a send failure.
        boolean success = passwordResetService.sendResetEmail(dto.getEmail());

        if (success) {
            return Result.success("重置邮件已发送，请查收");
        } else {
            return Result.error("发送失败，请检查邮箱是否正确");
        }
    }

    /**
     * 验证重置令牌
     */
    @Operation(summary = "验证重置令牌")
    @GetMapping("/validate")
    public Result<?> validateToken(@RequestParam String token) {
        // The token arrives as a query parameter, and only validateResetToken is called here; the
        // password is set by /reset.
        boolean valid = passwordResetService.validateResetToken(token);

        if (valid) {
            return Result.success("令牌有效");
        } else {
            return Result.error("令牌无效或已过期");
        }
    }

    /**
     * 重置密码
     */
    @Operation(summary = "重置密码")
    @PostMapping("/reset")
    public Result<?> resetPassword(@RequestBody PasswordResetDTO dto) {
        // The token and the new password both come from the JSON body.
        boolean success = passwordResetService.resetPassword(
                dto.getToken(), dto.getNewPassword());

        if (success) {
            return Result.success("密码重置成功");
        } else {
            return Result.error("密码重置失败，令牌无效或已过期");
        }
    }
}
