package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 操作日志实体类
 */
@Data
public class OperationLog {

    /** ID */
    private Long id;

    /** 操作用户 ID */
    private Long userId;

    /** 操作类型 */
    private String operationType;

    /** 操作内容 */
    private String content;

    /** 操作时间 */
    private LocalDateTime createTime;
}
