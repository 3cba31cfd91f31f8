/*
 * Exposes database backup operations over HTTP under a path marked AdminRequired, and each handler
 * delegates to BackupService and wraps the outcome in a Result. Create and restore turn any
 * exception into an error Result that carries its message. Listing and deletion return whatever
 * the service produces, and their failures propagate out of the handler.
 */
package com.campus.controller;

import com.campus.security.AdminRequired;
import com.campus.service.BackupService;
import com.campus.utils.Result;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 备份管理控制器
 */
@RestController
@RequestMapping("/api/admin/backups")
@AdminRequired
public class AdminBackupController {
    
    @Autowired
    private BackupService backupService;
    
    /**
     * 获取备份列表
     */
    @GetMapping
    public Result<List<Map<String, Object>>> listBackups() {
        return Result.success(backupService.listBackups());
    }
    
    /**
     * 立即备份数据库
     */
    @PostMapping
    public Result<?> createBackup() {
        // Any exception thrown by the backup, checked or unchecked, is caught here, so the client
        // gets an error Result with the message instead of the exception leaving the handler.
        try {
            backupService.backupDatabase();
            return Result.success("备份成功");
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error("备份失败: " + e.getMessage());
        }
    }
    
    /**
     * 恢复数据库
     */
    @PostMapping("/{filename}/restore")
    public Result<?> restoreBackup(@PathVariable String filename) {
        // The filename comes straight from the path segment and reaches the service unchanged; a
        // failure becomes an error Result, the same as in createBackup.
        try {
            backupService.restoreDatabase(filename);
            return Result.success("恢复成功");
        } catch (Exception e) {
            e.printStackTrace();
            return Result.error("恢复失败: " + e.getMessage());
        }
    }
    
    /**
     * 删除备份
     */
    @DeleteMapping("/{filename}")
    public Result<?> deleteBackup(@PathVariable String filename) {
        // There is no try/catch here, unlike create and restore, so an exception from the service
        // is not turned into an error Result.
        backupService.deleteBackup(filename);
        return Result.success("删除成功");
    }
}
