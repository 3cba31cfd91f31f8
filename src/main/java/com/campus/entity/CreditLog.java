package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 信用分变更日志实体类
 */
@Data
public class CreditLog {

    /** ID */
    private Long id;

    /** 用户 ID */
    private Long userId;

    /** 变更值 */
    private Integer changeValue;

    /** 变更后信用分 */
    private Integer balanceAfter;

    /** 变更原因 */
    private String reason;

    /** 操作人 ID（管理员调整时） */
    private Long operatorId;

    /** 变更时间 */
    private LocalDateTime createTime;
}
