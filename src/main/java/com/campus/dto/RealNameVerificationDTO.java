/*
 * Holds a real name and ID photo URL; Lombok @Data generates accessors.
 */
package com.campus.dto;

import lombok.Data;

/**
 * 实名认证DTO
 */
@Data
public class RealNameVerificationDTO {
    private String realName;    // 真实姓名
    private String idPhotoUrl;  // 证件照URL
}
