package com.campus.service;

import java.util.List;
import java.util.Map;

/**
 * 数据库备份/恢复 Service 接口
 */
public interface BackupService {

    /**
     * 执行数据库备份
     */
    void backupDatabase() throws Exception;

    /**
     * 从备份文件恢复数据库
     * @param filename 备份文件名
     */
    void restoreDatabase(String filename) throws Exception;

    /**
     * 获取备份文件列表
     */
    List<Map<String, Object>> listBackups();

    /**
     * 删除备份文件
     */
    void deleteBackup(String filename);
}
