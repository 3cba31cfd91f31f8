package com.campus.entity;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 收货地址实体类
 */
@Data
public class Address {

    /** 地址 ID */
    private Long id;

    /** 用户 ID */
    private Long userId;

    /** 收货人姓名 */
    private String receiverName;

    /** 手机号 */
    private String phone;

    /** 校区 */
    private String campusArea;

    /** 详细地址 */
    private String detailAddress;

    /** 是否默认 1=默认 */
    private Integer isDefault;

    /** 创建时间 */
    private LocalDateTime createTime;
}
