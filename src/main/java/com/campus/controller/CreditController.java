/*
 * Serves credit-score data under /api/credit: the caller's own score, any user's score by id, the
 * caller's score history, and a combined status. For the caller's own data, the user id is
 * recovered by JwtUtils from the JWT in the Authorization header, and the score and logs come from
 * CreditService. The status endpoint joins the score, the service's trade check and a text level
 * derived locally from the score.
 */
package com.campus.controller;

import com.campus.entity.CreditLog;
import com.campus.service.CreditService;
import com.campus.utils.JwtUtils;
import com.campus.utils.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 信誉分控制器
 */
@RestController
@RequestMapping("/api/credit")
public class CreditController {
    
    @Autowired
    private CreditService creditService;
    
    @Autowired
    private JwtUtils jwtUtils;
    
    /**
     * 获取当前用户信誉分
     */
    @GetMapping("/score")
    public Result<Integer> getMyCreditScore(@RequestHeader("Authorization") String token) {
        // Removes the "Bearer " prefix before decoding, so "Bearer abc" becomes "abc"; a header
        // without the prefix is passed through unchanged.
        Long userId = jwtUtils.getUserId(token.replace("Bearer ", ""));
        Integer score = creditService.getCreditScore(userId);
        return Result.success(score);
    }
    
    /**
     * 获取指定用户信誉分
     */
    @GetMapping("/score/{userId}")
    public Result<Integer> getUserCreditScore(@PathVariable Long userId) {
        Integer score = creditService.getCreditScore(userId);
        return Result.success(score);
    }
    
    /**
     * 获取信誉分日志
     */
    @GetMapping("/logs")
    public Result<List<CreditLog>> getMyCreditLogs(@RequestHeader("Authorization") String token) {
        Long userId = jwtUtils.getUserId(token.replace("Bearer ", ""));
        List<CreditLog> logs = creditService.getCreditLogs(userId);
        return Result.success(logs);
    }
    
    /**
     * 获取用户信誉状态（包括是否可交易）
     */
    @GetMapping("/status")
    public Result<Map<String, Object>> getCreditStatus(@RequestHeader("Authorization") String token) {
        Long userId = jwtUtils.getUserId(token.replace("Bearer ", ""));
        Integer score = creditService.getCreditScore(userId);
        // Whether trading is allowed is decided by the service, not by the level computed below.
        boolean canTrade = creditService.isCreditGood(userId);
        
        Map<String, Object> status = new HashMap<>();
        status.put("score", score);
        status.put("canTrade", canTrade);
        status.put("level", getCreditLevel(score));
        
        return Result.success(status);
    }
    
    /**
     * 获取信誉等级
     */
    private String getCreditLevel(int score) {
        // Thresholds are checked from the highest down and the first match wins: 100 gives 良好, 95
        // gives 一般, and anything under 60 gives 极低.
        if (score >= 120) return "优秀";
        if (score >= 100) return "良好";
        if (score >= 80) return "一般";
        if (score >= 60) return "较低";
        return "极低";
    }
}
