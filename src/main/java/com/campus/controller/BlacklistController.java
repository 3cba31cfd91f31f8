/*
 * Lets the calling user block and unblock other users, list whom they have blocked, and check
 * block status. The caller is identified from the bearer token on every request. Each handler
 * strips the "Bearer " prefix and asks JwtUtils for the user id. It then calls BlacklistService
 * with that id as the first argument and, where there is one, the path id as the second.
 */
package com.campus.controller;

import com.campus.service.BlacklistService;
import com.campus.utils.JwtUtils;
import com.campus.utils.Result;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 黑名单控制器
 */
@RestController
@RequestMapping("/api/blacklist")
public class BlacklistController {
    
    @Autowired
    private BlacklistService blacklistService;
    
    @Autowired
    private JwtUtils jwtUtils;
    
    /**
     * 屏蔽用户
     */
    @PostMapping("/{blockedUserId}")
    public Result<?> addToBlacklist(@PathVariable Long blockedUserId, 
                                     @RequestHeader("Authorization") String token) {
        // The acting user's id comes only from the token, never from the path, so the path
        // variable names just the other user.
        Long userId = jwtUtils.getUserId(token.replace("Bearer ", ""));
        blacklistService.addToBlacklist(userId, blockedUserId);
        return Result.success("已加入黑名单");
    }
    
    /**
     * 解除屏蔽
     */
    @DeleteMapping("/{blockedUserId}")
    public Result<?> removeFromBlacklist(@PathVariable Long blockedUserId,
                                          @RequestHeader("Authorization") String token) {
        Long userId = jwtUtils.getUserId(token.replace("Bearer ", ""));
        blacklistService.removeFromBlacklist(userId, blockedUserId);
        return Result.success("已移出黑名单");
    }
    
    /**
     * 获取我的黑名单
     */
    @GetMapping
    public Result<List<Long>> getBlacklist(@RequestHeader("Authorization") String token) {
        Long userId = jwtUtils.getUserId(token.replace("Bearer ", ""));
        // Only the ids of blocked users are returned, not user records.
        List<Long> blockedUserIds = blacklistService.getBlacklist(userId);
        return Result.success(blockedUserIds);
    }
    
    /**
     * 检查是否被屏蔽
     */
    @GetMapping("/check/{otherUserId}")
    public Result<Boolean> checkBlocked(@PathVariable Long otherUserId,
                                         @RequestHeader("Authorization") String token) {
        Long userId = jwtUtils.getUserId(token.replace("Bearer ", ""));
        // The caller id is passed first and the other user's id second, the same order used by add
        // and remove.
        boolean blocked = blacklistService.isBlocked(userId, otherUserId);
        return Result.success(blocked);
    }
}
