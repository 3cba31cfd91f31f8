/*
 * Registers a ServerEndpointExporter bean, which makes the container's standard WebSocket support
 * deploy classes annotated with @ServerEndpoint.
 */
package com.campus.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

/**
 * WebSocket 配置
 */
@Configuration
public class WebSocketConfig {

    /**
     * 注入 ServerEndpointExporter
     * 这个 Bean 是为了使用 @ServerEndpoint 注解
     */
    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        return new ServerEndpointExporter();
    }
}
