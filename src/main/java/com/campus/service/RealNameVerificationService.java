package com.campus.service;

import com.campus.entity.RealNameVerification;

import java.util.List;

/**
 * 实名认证服务接口
 */
public interface RealNameVerificationService {
    
    /**
     * 提交实名认证
     */
    Long submitVerification(Long userId, String realName, String idPhotoUrl);
    
    /**
     * 管理员审核实名认证
     */
    void reviewVerification(Long verificationId, boolean approved, String remark);
    
    /**
     * 获取用户最新的认证记录
     */
    RealNameVerification getLatestByUserId(Long userId);
    
    /**
     * 获取待审核的认证列表
     */
    List<RealNameVerification> getPendingVerifications();
    
    /**
     * 获取所有认证记录
     */
    List<RealNameVerification> getAllVerifications();
}
