/*
 * Hands the Spring-managed chat message mapper and JWT helper to WebSocketServer through its
 * static setters.
 */
package com.campus.config;

import com.campus.mapper.ChatMessageMapper;
import com.campus.utils.JwtUtils;
import com.campus.websocket.WebSocketServer;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * WebSocket 初始化配置
 * 将 ChatMessageMapper 与 JwtUtils 注入到 WebSocketServer
 */
@Component
public class WebSocketInitializer {

    @Autowired
    private ChatMessageMapper chatMessageMapper;

    @Autowired
    private JwtUtils jwtUtils;

    /**
     * Runs after field injection, so both values passed on are already set, and WebSocketServer
     * holds them only once this bean has been initialized.
     */
    @PostConstruct
    public void init() {
        WebSocketServer.setChatMessageMapper(chatMessageMapper);
        WebSocketServer.setJwtUtils(jwtUtils);
    }
}
