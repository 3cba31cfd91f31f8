package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 举报实体类
 */
@Data
public class Report {

    /** ID */
    private Long id;

    /** 举报人 ID */
    private Long reporterId;

    /** 举报类型 */
    private String type;

    /** 被举报对象 ID */
    private Long targetId;

    /** 举报原因 */
    private String reason;

    /** 详细描述 */
    private String description;

    /** 状态 0=待处理 1=通过 2=驳回 */
    private Integer status;

    /** 管理员备注 */
    private String adminNote;

    /** 处理时间 */
    private LocalDateTime processTime;

    /** 举报时间 */
    private LocalDateTime createTime;
}
