/*
 * Declares per-user block lists keyed by pairs of user ids: adding, removing, listing the blocked
 * ids, and checking one pair.
 */
package com.campus.service;

import java.util.List;

public interface BlacklistService {
    void addToBlacklist(Long userId, Long blockedUserId);
    void removeFromBlacklist(Long userId, Long blockedUserId);
    List<Long> getBlacklist(Long userId);
    boolean isBlocked(Long userId, Long blockedUserId);
}
