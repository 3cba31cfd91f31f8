/*
 * Declares the contract for administrators to manage user accounts, covering paged search,
 * moderation and credit changes.
 */
package com.campus.service;

import com.campus.entity.User;

import java.util.Map;

public interface AdminUserService {
    Map<String, Object> getUserList(String keyword, Integer status, Integer page, Integer pageSize);
    void banUser(Long userId, String reason);
    void unbanUser(Long userId);
    void adjustCreditScore(Long userId, int points, String reason, Long operatorId);
    User getUserDetail(Long userId);
}
