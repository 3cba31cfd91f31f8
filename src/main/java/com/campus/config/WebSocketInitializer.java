package com.campus.config;

import com.campus.mapper.ChatMessageMapper;
import com.campus.websocket.WebSocketServer;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * WebSocket 初始化配置
 * 将 ChatMessageMapper 注入到 WebSocketServer
 */
@Component
public class WebSocketInitializer {

    @Autowired
    private ChatMessageMapper chatMessageMapper;

    @PostConstruct
    public void init() {
        WebSocketServer.setChatMessageMapper(chatMessageMapper);
    }
}
