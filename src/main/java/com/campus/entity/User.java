package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 用户实体类
 */
@Data
public class User {

    /** 用户 ID */
    private Long id;

    /** 用户名 */
    private String username;

    /** 密码（BCrypt 加密） */
    private String password;

    /** 学号 */
    private String studentId;

    /** 真实姓名 */
    private String realName;

    /** 头像 */
    private String avatar;

    /** 邮箱 */
    private String email;

    /** 信用分 */
    private Integer creditScore;

    /** 角色 0=普通用户 1=管理员 */
    private Integer role;

    /** 状态 0=正常 1=封禁 */
    private Integer status;

    /** 销量 */
    private Integer salesCount;

    /** 邮箱是否已验证 */
    private Boolean emailVerified;

    /** 是否已实名认证 */
    private Boolean realNameVerified;

    /** 注册时间 */
    private LocalDateTime createTime;
}
