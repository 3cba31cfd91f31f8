/*
 * Records operation log entries and serves paged log queries. All four read methods delegate to
 * query, passing null for whichever of the user and type filters they do not use, and get back the
 * same map shape.
 */
package com.campus.service.impl;

import com.campus.entity.OperationLog;
import com.campus.mapper.OperationLogMapper;
import com.campus.service.OperationLogService;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 操作日志服务实现
 */
@Service
public class OperationLogServiceImpl implements OperationLogService {

    @Autowired
    private OperationLogMapper operationLogMapper;

    @Override
    public void recordLog(OperationLog log) {
        operationLogMapper.insert(log);
    }

    @Override
    public Map<String, Object> getUserLogs(Long userId, Integer page, Integer pageSize) {
        return query(userId, null, page, pageSize);
    }

    @Override
    public Map<String, Object> getAllLogs(Integer page, Integer pageSize) {
        return query(null, null, page, pageSize);
    }

    @Override
    public Map<String, Object> getLogsByType(String logType, Integer page, Integer pageSize) {
        return query(null, logType, page, pageSize);
    }

    @Override
    public Map<String, Object> getUserLogsByType(Long userId, String logType, Integer page, Integer pageSize) {
        return query(userId, logType, page, pageSize);
    }

    /**
     * 分页查询，返回 list、total、page、size
     */
    private Map<String, Object> query(Long userId, String logType, Integer page, Integer size) {
        Map<String, Object> result = new HashMap<>();
        // Page is 1-based, and both page and size must be non-null because they are unboxed for
        // the arithmetic; page 3 with size 10 gives offset 20.
        result.put("list", operationLogMapper.find(userId, logType, (page - 1) * size, size));
        // The total uses the same filters as the list but ignores paging.
        result.put("total", operationLogMapper.count(userId, logType));
        result.put("page", page);
        result.put("size", size);
        return result;
    }
}
