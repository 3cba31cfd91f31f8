/*
 * Declares user notifications: sending one tagged with a type and a related id, reading them in
 * pages, counting unread ones, and marking one or all as read.
 */
package com.campus.service;

import com.campus.entity.Notification;

import java.util.List;
import java.util.Map;

public interface NotificationService {
    void sendNotification(Long userId, String type, String title, String content, Long relatedId);
    List<Notification> getUserNotifications(Long userId, int page, int pageSize);
    /**
     * Unlike getUserNotifications, this takes a raw offset and limit instead of a page number and
     * returns a map instead of a plain list.
     */
    Map<String, Object> getUserNotificationsPage(Long userId, int offset, int limit);
    int getUnreadCount(Long userId);
    void markAsRead(Long notificationId);
    void markAllAsRead(Long userId);
}
