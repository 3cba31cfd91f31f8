package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 订单动作日志实体类
 */
@Data
public class OrderLog {

    /** ID */
    private Long id;

    /** 订单 ID */
    private Long orderId;

    /** 操作人 ID（系统为 0） */
    private Long operatorId;

    /** 操作人类型 BUYER/SELLER/SYSTEM */
    private String operatorType;

    /** 动作 */
    private String action;

    /** 内容 */
    private String content;

    /** 操作时间 */
    private LocalDateTime createTime;
}
