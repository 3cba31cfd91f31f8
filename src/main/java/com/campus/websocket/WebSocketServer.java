/*
 * Chat endpoint at /ws/chat/{userId}; a connection must carry a token query parameter whose user
 * matches the path. Open sessions live in a static map keyed by user id, where a later connection
 * for the same user replaces the earlier entry. Each incoming JSON message is stored, then pushed
 * to the receiver if online and echoed to the sender. The mapper and JWT helper are static and set
 * through setters, because the container creates an endpoint instance per connection; they must be
 * set before the first connection. Static helpers broadcast, notify one user or report presence,
 * and every write goes through sendText, which serializes sends per session.
 */
package com.campus.websocket;

import com.campus.entity.ChatMessage;
import com.campus.mapper.ChatMessageMapper;
import com.campus.utils.JwtUtils;
import com.campus.vo.ChatMessageVO;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import io.jsonwebtoken.JwtException;

import jakarta.websocket.CloseReason;
import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.server.PathParam;
import jakarta.websocket.server.ServerEndpoint;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Component;

@ServerEndpoint("/ws/chat/{userId}")
@Component
@Slf4j
public class WebSocketServer {

    /**
     * Static so that every per-connection instance and the static helpers share one registry.
     */
    private static final ConcurrentHashMap<Long, Session> onlineUsers = new ConcurrentHashMap<>();

    private static ChatMessageMapper chatMessageMapper;

    private static JwtUtils jwtUtils;

    /**
     * Configured once at class load so that LocalDateTime values serialize as ISO-8601 text
     * instead of numeric timestamps.
     */
    private static ObjectMapper objectMapper = new ObjectMapper();

    static {
        objectMapper.registerModule(new JavaTimeModule());
        objectMapper.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    }

    /**
     * Per-connection state, set only after authentication succeeds; it stays null for rejected
     * connections, which onClose relies on.
     */
    private Long userId;

    public static void setChatMessageMapper(ChatMessageMapper mapper) {
        chatMessageMapper = mapper;
    }

    public static void setJwtUtils(JwtUtils utils) {
        jwtUtils = utils;
    }

    @OnOpen
    public void onOpen(Session session, @PathParam("userId") Long userId) throws IOException {
        // 连接须带登录令牌（?token=），且令牌中的用户与路径中的用户一致
        try {
            List<String> token = session.getRequestParameterMap().get("token");
            // Only the first token value is used. A missing token or a user id that differs from
            // the path is turned into a JwtException so that it shares the rejection path below.
            if (token == null || !userId.equals(jwtUtils.getUserId(token.get(0)))) {
                throw new JwtException("令牌与用户不符");
            }
        } catch (JwtException | IllegalArgumentException e) {
            log.warn("用户 {} 连接被拒绝: {}", userId, e.getMessage());
            // Closing with a policy-violation code and returning keeps an unauthenticated session
            // out of the map and leaves userId null.
            session.close(new CloseReason(CloseReason.CloseCodes.VIOLATED_POLICY, "未登录"));
            return;
        }
        this.userId = userId;
        // Put replaces any earlier session for this user; the earlier session is not closed here.
        onlineUsers.put(userId, session);
        log.info("用户 {} 连接成功，当前在线人数: {}", userId, onlineUsers.size());
    }

    @OnMessage
    public void onMessage(String message, Session session) {
        try {
            // 解析消息 JSON
            ChatMessageDTO dto = objectMapper.readValue(message, ChatMessageDTO.class);

            // 持久化消息到数据库
            ChatMessage chatMessage = new ChatMessage();
            // The sender id comes from the authenticated connection, not from the message body, so
            // a client cannot send as another user.
            chatMessage.setSenderId(userId);
            chatMessage.setReceiverId(dto.getReceiverId());
            chatMessage.setContent(dto.getContent());
            chatMessage.setIsRead(0);
            chatMessage.setCreateTime(LocalDateTime.now());
            // The message is stored as unread (0) before any delivery, so it is kept even when the
            // receiver is offline.
            chatMessageMapper.insert(chatMessage);

            // 构建响应 VO
            ChatMessageVO vo = new ChatMessageVO();
            vo.setId(chatMessage.getId());
            vo.setSenderId(userId);
            vo.setReceiverId(dto.getReceiverId());
            vo.setContent(dto.getContent());
            vo.setCreateTime(chatMessage.getCreateTime());

            // The same JSON, including the stored id and time, goes to both the receiver and the
            // sender.
            String responseJson = objectMapper.writeValueAsString(vo);

            // 推送给接收者
            Session receiverSession = onlineUsers.get(dto.getReceiverId());
            // An offline receiver gets nothing now and only has the stored row. The sender's echo
            // follows even when the receiver is offline.
            if (receiverSession != null && receiverSession.isOpen()) {
                sendText(receiverSession, responseJson);
            }

            // 同时推送给发送者（用于确认消息已发送）
            sendText(session, responseJson);

        } catch (Exception e) {
            // Any parse, database or send failure is logged and dropped. If it happens before the
            // echo, the sender receives no reply.
            log.error("消息处理失败: {}", e.getMessage());
        }
    }

    @OnClose
    public void onClose(Session session) {
        // A null userId means the connection was rejected in onOpen and never registered, so there
        // is nothing to remove.
        if (userId != null) {
            // 只移除本连接，用户的新连接保持在线
            onlineUsers.remove(userId, session);
            log.info("用户 {} 断开连接，当前在线人数: {}", userId, onlineUsers.size());
        }
    }

    @OnError
    public void onError(Session session, Throwable error) {
        log.error("WebSocket 错误: {}", error.getMessage());
    }

    /**
     * 检查用户是否在线。
     *
     * @param userId 用户ID
     * @return 用户是否在线
     */
    public static boolean isOnline(Long userId) {
        // Presence means the user has a map entry; it does not check whether that session is still
        // open.
        return onlineUsers.containsKey(userId);
    }

    /**
     * 获取当前在线用户数量。
     *
     * @return 在线用户数
     */
    public static int getOnlineCount() {
        return onlineUsers.size();
    }

    /**
     * 发送文本消息；同一连接的发送逐个进行，避免并发写入
     */
    private static void sendText(Session session, String text) throws IOException {
        // The lock is the session object itself, so chat, broadcast and notification sends to one
        // session all wait on the same lock.
        synchronized (session) {
            session.getBasicRemote().sendText(text);
        }
    }

    @Data
    private static class ChatMessageDTO {
        private Long receiverId;
        private String content;
    }

    public static void broadcast(String message) {
        // Each send failure is caught per user, so one broken session does not stop delivery to
        // the rest.
        onlineUsers.forEach((userId, session) -> {
            if (session != null && session.isOpen()) {
                try {
                    sendText(session, message);
                } catch (Exception e) {
                    log.error("广播消息失败 (用户ID: {}): {}", userId, e.getMessage());
                }
            }
        });
    }

    /**
     * 向指定用户发送通知
     */
    public static void sendNotification(Long userId, String message) {
        Session session = onlineUsers.get(userId);
        // An offline user is skipped silently, and the message is not stored anywhere.
        if (session != null && session.isOpen()) {
            try {
                sendText(session, message);
            } catch (Exception e) {
                log.error("发送通知失败: {}", e.getMessage());
            }
        }
    }
}
