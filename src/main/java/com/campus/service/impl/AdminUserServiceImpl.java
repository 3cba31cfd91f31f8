/*
 * Handles the admin side of user management: listing users, banning and unbanning accounts, and
 * adjusting credit scores. Each write method loads the user through UserMapper and checks its
 * preconditions, throwing BusinessException when one fails. It then persists the change, sends a
 * SYSTEM notification and writes an info log, all inside a Spring transaction. Credit adjustments
 * also insert a CreditLog row with the change actually applied. Read methods clear the password on
 * the returned entities.
 */
package com.campus.service.impl;

import com.campus.config.Admin;
import com.campus.entity.CreditLog;
import com.campus.entity.User;
import com.campus.exception.BusinessException;
import com.campus.mapper.CreditLogMapper;
import com.campus.mapper.UserMapper;
import com.campus.service.AdminUserService;
import com.campus.service.NotificationService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 管理员用户服务实现
 */
@Slf4j
@Service
public class AdminUserServiceImpl implements AdminUserService {

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private CreditLogMapper creditLogMapper;

    @Autowired
    private NotificationService notificationService;

    /**
     * A null or empty keyword and a null status each switch that filter off. The keyword matches,
     * case-sensitively, a substring of the username or, when one is present, the student ID.
     */
    @Override
    public Map<String, Object> getUserList(String keyword, Integer status,
                                           Integer page, Integer size) {
        // 查询所有用户，在内存中筛选和分页
        List<User> allUsers = userMapper.findAll();

        // 过滤
        List<User> filtered = allUsers.stream()
                .filter(u -> keyword == null || keyword.isEmpty() ||
                        u.getUsername().contains(keyword) ||
                        (u.getStudentId() != null && u.getStudentId().contains(keyword)))
                .filter(u -> status == null || u.getStatus().equals(status))
                .collect(Collectors.toList());

        // 分页
        int total = filtered.size();
        // Page is 1-based. With page 2, size 10 and 15 matches, start is 10 and end is min(20, 15)
        // = 15, giving five users. A page that starts at or past the total returns an empty list,
        // so subList is never called out of range.
        int start = (page - 1) * size;
        int end = Math.min(start + size, total);
        List<User> paged = start < total ? filtered.subList(start, end) : List.of();

        // 脱敏
        paged.forEach(u -> u.setPassword(null));

        // Total counts every match, not just the returned slice, and the requested page and size
        // are echoed back.
        Map<String, Object> result = new HashMap<>();
        result.put("list", paged);
        result.put("total", total);
        result.put("page", page);
        result.put("size", size);
        return result;
    }

    /**
     * Checks run in order: missing user, then admin role, then already banned, so an admin never
     * reaches the status check.
     */
    @Override
    @Transactional
    public void banUser(Long userId, String reason) {
        User user = userMapper.findById(userId);
        if (user == null) {
            throw new BusinessException("用户不存在");
        }
        if (user.getRole() == Admin.ROLE_ADMIN) {
            throw new BusinessException("不能封禁管理员");
        }
        if (user.getStatus() == Admin.STATUS_BANNED) {
            throw new BusinessException("用户已被封禁");
        }

        // The status is persisted before the notification is sent, and the reason text goes into
        // the notice unchanged.
        user.setStatus(Admin.STATUS_BANNED);
        userMapper.update(user);

        notificationService.sendNotification(userId, "SYSTEM",
                "账号封禁通知", "您的账号已被封禁，原因: " + reason, null);

        log.info("用户 {} 已被封禁，原因: {}", userId, reason);
    }

    /**
     * There is no role check here; any user whose status is not normal is set back to normal.
     */
    @Override
    @Transactional
    public void unbanUser(Long userId) {
        User user = userMapper.findById(userId);
        if (user == null) {
            throw new BusinessException("用户不存在");
        }
        if (user.getStatus() == Admin.STATUS_NORMAL) {
            throw new BusinessException("用户已是正常状态");
        }

        user.setStatus(Admin.STATUS_NORMAL);
        userMapper.update(user);

        notificationService.sendNotification(userId, "SYSTEM",
                "账号解封通知", "您的账号已解封，可以正常使用", null);

        log.info("用户 {} 已解封", userId);
    }

    @Override
    @Transactional
    public void adjustCreditScore(Long userId, int points, String reason, Long operatorId) {
        User user = userMapper.findById(userId);
        if (user == null) {
            throw new BusinessException("用户不存在");
        }

        int currentScore = user.getCreditScore() != null ? user.getCreditScore() : Admin.DEFAULT_CREDIT_SCORE;
        // Clamps the result to 0..150. A current score of 140 with +20 gives 150 and an applied
        // change of +10; 30 with -50 gives 0 and -30. An unset score starts from the admin
        // default.
        int newScore = Math.max(0, Math.min(150, currentScore + points));
        int appliedChange = newScore - currentScore;

        // 更新用户信用分
        user.setCreditScore(newScore);
        userMapper.update(user);

        // 记录信用日志
        CreditLog creditLog = new CreditLog();
        creditLog.setUserId(userId);
        // The log row and the notice both use the clamped change, while the info log below reports
        // the requested points. Only a positive change gets a "+" prefix in the notice; a negative
        // one carries its own minus.
        creditLog.setChangeValue(appliedChange);
        creditLog.setBalanceAfter(newScore);
        creditLog.setReason("[管理员调整] " + reason);
        creditLog.setOperatorId(operatorId);
        creditLogMapper.insert(creditLog);

        // 通知用户
        notificationService.sendNotification(userId, "SYSTEM",
                "信用分变更通知", "您的信用分已调整 " + (appliedChange > 0 ? "+" : "") + appliedChange + "，当前: " + newScore, null);

        log.info("管理员 {} 调整用户 {} 信用分 {}，原因: {}", operatorId, userId, points, reason);
    }

    /**
     * Returns null for an unknown id instead of throwing as the write methods do.
     */
    @Override
    public User getUserDetail(Long userId) {
        User user = userMapper.findById(userId);
        if (user != null) {
            user.setPassword(null); // 脱敏
        }
        return user;
    }
}
