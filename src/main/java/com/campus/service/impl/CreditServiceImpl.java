/*
 * Keeps each user's credit score within fixed bounds and records every change as a CreditLog row.
 * The add and deduct methods read the user, falling back to a default score when none is stored.
 * They then write the new score through UserMapper and insert a log holding the applied change and
 * the resulting balance, inside one transaction. The trading check compares the read score with a
 * threshold.
 */
package com.campus.service.impl;

import com.campus.entity.CreditLog;
import com.campus.entity.User;
import com.campus.mapper.CreditLogMapper;
import com.campus.mapper.UserMapper;
import com.campus.service.CreditService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 信用服务实现
 */
@Slf4j
@Service
public class CreditServiceImpl implements CreditService {

    /**
     * isCreditGood uses this threshold, and a score of exactly 60 passes.
     */
    private static final int MIN_CREDIT_FOR_TRADING = 60;
    private static final int DEFAULT_CREDIT_SCORE = 100;
    private static final int MAX_CREDIT_SCORE = 150;
    private static final int MIN_CREDIT_SCORE = 0;

    @Autowired
    private CreditLogMapper creditLogMapper;

    @Autowired
    private UserMapper userMapper;

    /**
     * An unknown user and a user with no stored score both read as the default of 100.
     */
    @Override
    public Integer getCreditScore(Long userId) {
        User user = userMapper.findById(userId);
        if (user == null) {
            return DEFAULT_CREDIT_SCORE;
        }
        return user.getCreditScore() != null ? user.getCreditScore() : DEFAULT_CREDIT_SCORE;
    }

    /**
     * A missing user is skipped silently, with no log row. Only the upper bound applies here: 145
     * plus 10 gives 150, logged as +5.
     */
    @Override
    @Transactional
    public void addCreditScore(Long userId, int points, String reason) {
        User user = userMapper.findById(userId);
        if (user == null) {
            return;
        }

        int currentScore = user.getCreditScore() != null ? user.getCreditScore() : DEFAULT_CREDIT_SCORE;
        int newScore = Math.min(currentScore + points, MAX_CREDIT_SCORE);

        user.setCreditScore(newScore);
        userMapper.update(user);

        CreditLog creditLog = new CreditLog();
        creditLog.setUserId(userId);
        creditLog.setChangeValue(newScore - currentScore);
        creditLog.setBalanceAfter(newScore);
        creditLog.setReason(reason);
        creditLogMapper.insert(creditLog);

        log.info("用户 {} 信用分增加 {}，当前: {}", userId, points, newScore);
    }

    /**
     * Only the floor applies here: 20 minus 30 gives 0, logged as -20.
     */
    @Override
    @Transactional
    public void deductCreditScore(Long userId, int points, String reason) {
        User user = userMapper.findById(userId);
        if (user == null) {
            return;
        }

        int currentScore = user.getCreditScore() != null ? user.getCreditScore() : DEFAULT_CREDIT_SCORE;
        int newScore = Math.max(currentScore - points, MIN_CREDIT_SCORE);

        user.setCreditScore(newScore);
        userMapper.update(user);

        CreditLog creditLog = new CreditLog();
        creditLog.setUserId(userId);
        creditLog.setChangeValue(newScore - currentScore);
        creditLog.setBalanceAfter(newScore);
        creditLog.setReason(reason);
        creditLogMapper.insert(creditLog);

        log.info("用户 {} 信用分扣除 {}，当前: {}", userId, points, newScore);
    }

    @Override
    public List<CreditLog> getCreditLogs(Long userId) {
        return creditLogMapper.findByUserId(userId);
    }

    /**
     * Because getCreditScore falls back to 100, an unknown user id also passes this check.
     */
    @Override
    public boolean isCreditGood(Long userId) {
        Integer score = getCreditScore(userId);
        return score >= MIN_CREDIT_FOR_TRADING;
    }
}
