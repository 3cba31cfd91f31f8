/*
 * Declares per-user credit operations: reading the score, adding or deducting points with a
 * reason, reading the logged changes, and a boolean good-credit check.
 */
package com.campus.service;

import com.campus.entity.CreditLog;

import java.util.List;

public interface CreditService {
    Integer getCreditScore(Long userId);
    void addCreditScore(Long userId, int points, String reason);
    void deductCreditScore(Long userId, int points, String reason);
    List<CreditLog> getCreditLogs(Long userId);
    boolean isCreditGood(Long userId);
}
