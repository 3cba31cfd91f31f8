/*
 * Admin HTTP endpoints for user management: a paged listing with keyword and status filters, user
 * detail, ban, unban and credit score adjustment. Each handler forwards path, query or body values
 * to AdminUserService and wraps the outcome in Result. Only the credit endpoint also reads the
 * Authorization header; it resolves the caller's id through JwtUtils and passes it to the service
 * as the operator id.
 */
package com.campus.controller;

import com.campus.entity.User;
import com.campus.security.AdminRequired;
import com.campus.service.AdminUserService;
import com.campus.utils.JwtUtils;
import com.campus.utils.Result;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 管理员用户控制器
 */
@RestController
@RequestMapping("/api/admin/users")
@AdminRequired
public class AdminUserController {
    
    @Autowired
    private AdminUserService adminUserService;
    
    @Autowired
    private JwtUtils jwtUtils;
    
    /**
     * 获取用户列表
     */
    @GetMapping
    public Result<Map<String, Object>> getUserList(
            @RequestParam(required = false) String keyword,
            @RequestParam(required = false) Integer status,
            @RequestParam(defaultValue = "1") Integer page,
            @RequestParam(defaultValue = "10") Integer size) {
        // keyword and status are null when omitted, and page and size default to 1 and 10.
        Map<String, Object> result = adminUserService.getUserList(keyword, status, page, size);
        return Result.success(result);
    }
    
    /**
     * 获取用户详情
     */
    @GetMapping("/{userId}")
    public Result<User> getUserDetail(@PathVariable Long userId) {
        User user = adminUserService.getUserDetail(userId);
        return Result.success(user);
    }
    
    /**
     * 封禁用户
     */
    @PostMapping("/{userId}/ban")
    public Result<?> banUser(@PathVariable Long userId,
                              @RequestBody Map<String, String> params) {
        // reason is null if the body lacks the key, and it is forwarded unchanged.
        String reason = params.get("reason");
        adminUserService.banUser(userId, reason);
        return Result.success("封禁成功");
    }
    
    /**
     * 解封用户
     */
    @PostMapping("/{userId}/unban")
    public Result<?> unbanUser(@PathVariable Long userId) {
        adminUserService.unbanUser(userId);
        return Result.success("解封成功");
    }
    
    /**
     * 调整信用分
     */
    @PostMapping("/{userId}/credit")
    public Result<?> adjustCredit(@PathVariable Long userId,
                                   @RequestBody Map<String, Object> params,
                                   @RequestHeader("Authorization") String token) {
        // The "Bearer " prefix is stripped before parsing; replace removes every occurrence, and a
        // header without the prefix is passed through unchanged. A request with no Authorization
        // header fails binding before this line runs, because the header is required.
        Long operatorId = jwtUtils.getUserId(token.replace("Bearer ", ""));
        // points is read via toString and parseInt, so 5, -10 and "5" all work, while 2.5 throws
        // NumberFormatException and a missing key throws NullPointerException.
        int points = Integer.parseInt(params.get("points").toString());
        String reason = (String) params.get("reason");
        
        adminUserService.adjustCreditScore(userId, points, reason, operatorId);
        return Result.success("调整成功");
    }
}
