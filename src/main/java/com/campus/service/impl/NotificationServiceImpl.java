/*
 * Stores in-site notifications and pushes each new one to its recipient over WebSocket.
 * sendNotification inserts the row first and then sends its JSON form, so the stored copy exists
 * even when the push cannot be made. The other methods read pages and counts or set read flags
 * through NotificationMapper.
 */
package com.campus.service.impl;

import com.campus.entity.Notification;
import com.campus.mapper.NotificationMapper;
import com.campus.service.NotificationService;
import com.campus.websocket.WebSocketServer;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 站内通知服务实现：保存通知并推送到用户的 WebSocket 连接
 */
@Slf4j
@Service
public class NotificationServiceImpl implements NotificationService {

    @Autowired
    private NotificationMapper notificationMapper;

    @Autowired
    private ObjectMapper objectMapper;

    @Override
    public void sendNotification(Long userId, String type, String title, String content, Long relatedId) {
        Notification notification = new Notification();
        notification.setUserId(userId);
        notification.setType(type);
        notification.setTitle(title);
        notification.setContent(content);
        notification.setRelatedId(relatedId);
        // New notifications start unread (0) and carry the server's current time.
        notification.setIsRead(0);
        notification.setCreateTime(LocalDateTime.now());
        // Inserted before serializing, so the pushed JSON reflects the object as it stands after
        // the insert.
        notificationMapper.insert(notification);

        try {
            WebSocketServer.sendNotification(userId, objectMapper.writeValueAsString(notification));
        } catch (JsonProcessingException e) {
            log.error("通知序列化失败: {}", e.getMessage());
        }
    }

    @Override
    public List<Notification> getUserNotifications(Long userId, int page, int pageSize) {
        // Pages are 1-based: page 2 with pageSize 20 gives offset 20.
        return notificationMapper.findByUserId(userId, (page - 1) * pageSize, pageSize);
    }

    @Override
    public Map<String, Object> getUserNotificationsPage(Long userId, int offset, int limit) {
        Map<String, Object> result = new HashMap<>();
        result.put("list", notificationMapper.findByUserId(userId, offset, limit));
        // The total counts all of the user's notifications, not just the returned slice, so
        // callers can work out how many pages exist.
        result.put("total", notificationMapper.countByUserId(userId));
        return result;
    }

    @Override
    public int getUnreadCount(Long userId) {
        return notificationMapper.countUnread(userId);
    }

    @Override
    public void markAsRead(Long notificationId) {
        notificationMapper.markAsRead(notificationId);
    }

    @Override
    public void markAllAsRead(Long userId) {
        notificationMapper.markAllAsRead(userId);
    }
}
