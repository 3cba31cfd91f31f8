/*
 * Manages each user's list of blocked users through BlacklistMapper. Adding rejects self-blocking
 * and repeat entries, removing fails when nothing was deleted, and the two read methods pass
 * straight to the mapper.
 */
package com.campus.service.impl;

import com.campus.entity.Blacklist;
import com.campus.exception.BusinessException;
import com.campus.mapper.BlacklistMapper;
import com.campus.service.BlacklistService;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 黑名单服务实现
 */
@Slf4j
@Service
public class BlacklistServiceImpl implements BlacklistService {

    @Autowired
    private BlacklistMapper blacklistMapper;

    @Override
    public void addToBlacklist(Long userId, Long blockedUserId) {
        // The self check runs first, so a user never lands on their own list; equals compares Long
        // values, not references.
        if (userId.equals(blockedUserId)) {
            throw new BusinessException("不能将自己加入黑名单");
        }
        
        // This lookup makes a repeated add fail with a message instead of inserting a second row
        // for the same pair.
        Blacklist existing = blacklistMapper.findByUserAndBlocked(userId, blockedUserId);
        if (existing != null) {
            throw new BusinessException("该用户已在黑名单中");
        }
        
        Blacklist blacklist = new Blacklist();
        blacklist.setUserId(userId);
        blacklist.setBlockedUserId(blockedUserId);
        blacklistMapper.insert(blacklist);
        
        log.info("用户 {} 将用户 {} 加入黑名单", userId, blockedUserId);
    }

    @Override
    public void removeFromBlacklist(Long userId, Long blockedUserId) {
        // The delete count serves as the existence check, so removal needs one mapper call rather
        // than a lookup plus a delete.
        int deleted = blacklistMapper.deleteByUserAndBlocked(userId, blockedUserId);
        if (deleted == 0) {
            throw new BusinessException("该用户不在黑名单中");
        }
        log.info("用户 {} 将用户 {} 移出黑名单", userId, blockedUserId);
    }

    @Override
    public List<Long> getBlacklist(Long userId) {
        return blacklistMapper.findBlockedUserIds(userId);
    }

    @Override
    public boolean isBlocked(Long userId1, Long userId2) {
        // Arguments are passed through in their given order; the mapper decides which side counts
        // as the blocker.
        return blacklistMapper.isBlocked(userId1, userId2);
    }
}
