package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 实名认证申请实体类
 */
@Data
public class RealNameVerification {

    /** ID */
    private Long id;

    /** 用户 ID */
    private Long userId;

    /** 真实姓名 */
    private String realName;

    /** 证件照 URL */
    private String idPhotoUrl;

    /** 状态 0=待审核 1=通过 2=拒绝 */
    private Integer status;

    /** 拒绝原因 */
    private String rejectReason;

    /** 审核时间 */
    private LocalDateTime reviewTime;

    /** 提交时间 */
    private LocalDateTime createTime;
}
