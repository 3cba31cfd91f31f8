/*
 * Runs the real-name verification workflow. A user submits a name and ID photo URL, creating a
 * record in status 0 (pending). An admin review then moves it to 1 (approved) or 2 (rejected), and
 * approval also copies the name onto the user and sets the user's verified flag. A review
 * notification goes out only when a NotificationService bean is present. The read methods pass
 * straight through to the mapper.
 */
package com.campus.service.impl;

import com.campus.entity.RealNameVerification;
import com.campus.entity.User;
import com.campus.exception.BusinessException;
import com.campus.mapper.RealNameVerificationMapper;
import com.campus.mapper.UserMapper;
import com.campus.service.NotificationService;
import com.campus.service.RealNameVerificationService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
public class RealNameVerificationServiceImpl implements RealNameVerificationService {

    @Autowired
    private RealNameVerificationMapper verificationMapper;

    @Autowired
    private UserMapper userMapper;

    // 通知服务（可选）
    @Autowired(required = false)
    private NotificationService notificationService;

    @Override
    @Transactional
    public Long submitVerification(Long userId, String realName, String idPhotoUrl) {
        // Whitespace-only input counts as missing, but the untrimmed original values are what get
        // stored.
        if (realName == null || realName.trim().isEmpty()) {
            throw new BusinessException("真实姓名不能为空");
        }
        if (idPhotoUrl == null || idPhotoUrl.trim().isEmpty()) {
            throw new BusinessException("身份证照片不能为空");
        }

        User user = userMapper.findById(userId);
        if (user == null) {
            throw new BusinessException("用户不存在");
        }
        // A null verified flag is treated as not verified.
        if (user.getRealNameVerified() != null && user.getRealNameVerified()) {
            throw new BusinessException("您已完成实名认证");
        }

        // Only the latest record is checked. A user whose last application was rejected (2) may
        // apply again, while a pending one (0) blocks a new one.
        RealNameVerification existing = verificationMapper.findLatestByUserId(userId);
        if (existing != null && existing.getStatus() == 0) {
            throw new BusinessException("您有待审核的认证申请，请耐心等待");
        }

        RealNameVerification verification = new RealNameVerification();
        verification.setUserId(userId);
        verification.setRealName(realName);
        verification.setIdPhotoUrl(idPhotoUrl);
        verification.setStatus(0);
        verificationMapper.insert(verification);

        log.info("用户 {} 提交实名认证申请", userId);
        return verification.getId();
    }

    @Override
    @Transactional
    public void reviewVerification(Long verificationId, boolean approved, String reason) {
        RealNameVerification verification = verificationMapper.findById(verificationId);
        if (verification == null) {
            throw new BusinessException("认证申请不存在");
        }
        // Only pending records can be reviewed, so reviewing the same record twice throws.
        if (verification.getStatus() != 0) {
            throw new BusinessException("该申请已处理");
        }

        int status = approved ? 1 : 2;
        // The reason is stored only on rejection; an approval writes null for it.
        verificationMapper.updateStatus(verificationId, status, approved ? null : reason);

        if (approved) {
            User user = userMapper.findById(verification.getUserId());
            // If the user no longer exists, the profile update is skipped and the review still
            // completes.
            if (user != null) {
                user.setRealNameVerified(true);
                user.setRealName(verification.getRealName());
                userMapper.update(user);
            }
        }

        // 审核完成后发送通知
        if (notificationService != null) {
            String title = approved ? "实名认证已通过" : "实名认证未通过";
            String content = approved
                    ? "恭喜您，实名认证已通过审核！"
                    : "很抱歉，您的实名认证未通过。原因：" + reason;
            // The verification id is passed as the notification's related id.
            notificationService.sendNotification(
                    verification.getUserId(),
                    "SYSTEM",
                    title,
                    content,
                    verificationId
            );
        }

        log.info("实名认证审核完成，ID: {}, 结果: {}", verificationId, approved ? "通过" : "拒绝");
    }

    @Override
    public RealNameVerification getLatestByUserId(Long userId) {
        return verificationMapper.findLatestByUserId(userId);
    }

    @Override
    public List<RealNameVerification> getPendingVerifications() {
        // Status 0 selects applications still waiting for review.
        return verificationMapper.findByStatus(0);
    }

    @Override
    public List<RealNameVerification> getAllVerifications() {
        return verificationMapper.findAll();
    }
}
