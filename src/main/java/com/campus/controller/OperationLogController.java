/*
 * Lets administrators browse operation logs under /api/operation-log, either all of them or
 * filtered by user, by operation type, or by both. Every endpoint is guarded by @PreAuthorize with
 * hasRole('ADMIN'), which Spring Security checks against the ROLE_ADMIN authority before the
 * method body runs. Each handler passes its filters and paging values to OperationLogService,
 * returns the service's map in a Result, and turns any exception into an error Result.
 */
package com.campus.controller;

import com.campus.service.OperationLogService;
import com.campus.utils.Result;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 操作日志控制器
 */
@RestController
@RequestMapping("/api/operation-log")
public class OperationLogController {

    @Autowired
    private OperationLogService operationLogService;

    /**
     * 获取所有操作日志
     */
    @GetMapping("/all")
    @PreAuthorize("hasRole('ADMIN')")
    public Result<Map<String, Object>> getAllLogs(
            @RequestParam(defaultValue = "1") Integer page,
            @RequestParam(defaultValue = "20") Integer pageSize) {
        // With no query parameters the service receives page 1 and pageSize 20; neither value is
        // range-checked here.
        try {
            Map<String, Object> logs = operationLogService.getAllLogs(page, pageSize);
            return Result.success(logs);
        } catch (Exception e) {
            // The exception message is appended to a fixed prefix, so the caller sees why the
            // query failed.
            return Result.error("获取操作日志失败: " + e.getMessage());
        }
    }

    /**
     * 获取指定用户的操作日志
     */
    @GetMapping("/user/{userId}")
    @PreAuthorize("hasRole('ADMIN')")
    public Result<Map<String, Object>> getUserLogs(
            @PathVariable Long userId,
            @RequestParam(defaultValue = "1") Integer page,
            @RequestParam(defaultValue = "20") Integer pageSize) {
        try {
            Map<String, Object> logs = operationLogService.getUserLogs(userId, page, pageSize);
            return Result.success(logs);
        } catch (Exception e) {
            return Result.error("获取用户操作日志失败: " + e.getMessage());
        }
    }

    /**
     * 根据操作类型筛选日志
     */
    @GetMapping("/type/{operationType}")
    @PreAuthorize("hasRole('ADMIN')")
    public Result<Map<String, Object>> getLogsByType(
            @PathVariable String operationType,
            @RequestParam(defaultValue = "1") Integer page,
            @RequestParam(defaultValue = "20") Integer pageSize) {
        try {
            // operationType is taken verbatim from the path and handed to the service for
            // matching.
            Map<String, Object> logs = operationLogService.getLogsByType(operationType, page, pageSize);
            return Result.success(logs);
        } catch (Exception e) {
            return Result.error("获取操作日志失败: " + e.getMessage());
        }
    }

    /**
     * 根据用户ID和操作类型筛选日志
     */
    @GetMapping("/user/{userId}/type/{operationType}")
    @PreAuthorize("hasRole('ADMIN')")
    public Result<Map<String, Object>> getUserLogsByType(
            @PathVariable Long userId,
            @PathVariable String operationType,
            @RequestParam(defaultValue = "1") Integer page,
            @RequestParam(defaultValue = "20") Integer pageSize) {
        // This path does not clash with /user/{userId}, since Spring tells them apart by the extra
        // type segments.
        try {
            Map<String, Object> logs = operationLogService.getUserLogsByType(userId, operationType, page, pageSize);
            return Result.success(logs);
        } catch (Exception e) {
            return Result.error("获取用户操作日志失败: " + e.getMessage());
        }
    }
}
