/*
 * Handles real-name verification. A logged-in user submits a real name and an ID photo URL and can
 * read back their latest record. Admin-only endpoints list pending or all records and record a
 * review decision. In submit and status, the user id comes from the authenticated principal, not
 * from the request body. Each method delegates to RealNameVerificationService and wraps the result
 * in Result, and the @AdminRequired endpoints are gated by AdminInterceptor.
 */
package com.campus.controller;

import com.campus.dto.RealNameVerificationDTO;
import com.campus.dto.VerificationReviewDTO;
import com.campus.entity.RealNameVerification;
import com.campus.security.AdminRequired;
import com.campus.security.LoginUser;
import com.campus.service.RealNameVerificationService;
import com.campus.utils.Result;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 实名认证控制器
 */
@Tag(name = "实名认证", description = "实名认证提交与审核")
@RestController
@RequestMapping("/api/verification")
public class VerificationController {

    @Autowired
    private RealNameVerificationService verificationService;

    /**
     * 提交实名认证
     */
    @Operation(summary = "提交实名认证")
    @PostMapping("/submit")
    public Result<Long> submit(@AuthenticationPrincipal LoginUser loginUser,
                               @RequestBody RealNameVerificationDTO dto) {
        // None of these paths are public in SecurityConfig, so a request reaches this line only
        // after the JWT filter has set a LoginUser principal. Whatever id the service returns is
        // passed back to the client.
        Long id = verificationService.submitVerification(loginUser.getUser().getId(), dto.getRealName(), dto.getIdPhotoUrl());
        return Result.success(id);
    }

    /**
     * 查询我的最新认证状态
     */
    @Operation(summary = "查询认证状态")
    @GetMapping("/status")
    public Result<RealNameVerification> status(@AuthenticationPrincipal LoginUser loginUser) {
        return Result.success(verificationService.getLatestByUserId(loginUser.getUser().getId()));
    }

    /**
     * 待审核列表
     */
    @Operation(summary = "待审核列表")
    @GetMapping("/pending")
    @AdminRequired
    public Result<List<RealNameVerification>> pending() {
        return Result.success(verificationService.getPendingVerifications());
    }

    /**
     * 全部认证记录
     */
    @Operation(summary = "全部认证记录")
    @GetMapping("/list")
    @AdminRequired
    public Result<List<RealNameVerification>> list() {
        return Result.success(verificationService.getAllVerifications());
    }

    /**
     * 审核实名认证
     */
    @Operation(summary = "审核实名认证")
    @PostMapping("/review")
    @AdminRequired
    public Result<String> review(@RequestBody VerificationReviewDTO dto) {
        // A null approved flag counts as a rejection. Boolean.TRUE.equals is true only for an
        // explicit true, so a body with approved null is reviewed as false, together with the
        // given reason.
        verificationService.reviewVerification(dto.getVerificationId(), Boolean.TRUE.equals(dto.getApproved()), dto.getReason());
        return Result.success("审核完成");
    }
}
