package com.campus.service;

import com.campus.entity.OperationLog;

import java.util.Map;

/**
 * 操作日志服务接口
 */
public interface OperationLogService {

    /**
     * 记录操作日志
     */
    void recordLog(OperationLog log);

    /**
     * 查询用户操作日志
     */
    Map<String, Object> getUserLogs(Long userId, Integer page, Integer pageSize);

    /**
     * 查询所有操作日志
     */
    Map<String, Object> getAllLogs(Integer page, Integer pageSize);

    /**
     * 按类型查询日志
     */
    Map<String, Object> getLogsByType(String logType, Integer page, Integer pageSize);

    /**
     * 按类型查询用户操作日志
     */
    Map<String, Object> getUserLogsByType(Long userId, String logType, Integer page, Integer pageSize);
}
