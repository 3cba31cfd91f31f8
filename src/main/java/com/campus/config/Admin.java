/*
 * Constants for the default admin account, user roles, user status codes and the starting credit
 * score, plus a null-safe check that tells whether a role code equals the admin role.
 */
package com.campus.config;

/**
 * 管理员常量
 */
public class Admin {
    
    /**
     * 默认管理员用户名
     */
    public static final String DEFAULT_USERNAME = "admin";
    
    /**
     * 默认管理员密码
     */
    public static final String DEFAULT_PASSWORD = "admin123";
    
    /**
     * 管理员角色
     */
    public static final int ROLE_ADMIN = 1;
    
    /**
     * 普通用户角色
     */
    public static final int ROLE_USER = 0;
    
    /**
     * 用户状态：正常
     */
    public static final int STATUS_NORMAL = 0;
    
    /**
     * 用户状态：封禁
     */
    public static final int STATUS_BANNED = 1;
    
    /**
     * 默认信用分
     */
    public static final int DEFAULT_CREDIT_SCORE = 100;
    
    /**
     * 检查是否为管理员
     */
    public static boolean isAdmin(Integer role) {
        // The null check stops a null Integer from being unboxed; for example, role 1 gives true,
        // while role 0 or null gives false.
        return role != null && role == ROLE_ADMIN;
    }
}
