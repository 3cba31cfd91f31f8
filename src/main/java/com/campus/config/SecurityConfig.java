/*
 * Sets up stateless token authentication, in which no HTTP session is created. A JWT filter runs
 * before the username/password filter and places the caller in the security context, and every
 * path outside a fixed public list needs that authentication. Unauthenticated calls to protected
 * paths get a bare 401 from the entry point. It also exposes a BCrypt password encoder and turns
 * on method-level security annotations.
 */
package com.campus.config;

import com.campus.mapper.UserMapper;
import com.campus.security.JwtAuthenticationFilter;
import com.campus.utils.JwtUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.HttpStatus;
import org.springframework.security.config.annotation.method.configuration.EnableMethodSecurity;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.web.SecurityFilterChain;
import org.springframework.security.web.authentication.HttpStatusEntryPoint;
import org.springframework.security.web.authentication.UsernamePasswordAuthenticationFilter;

/**
 * Spring Security 配置：无状态 JWT 认证
 */
@Configuration
@EnableMethodSecurity
public class SecurityConfig {

    /**
     * Both injected dependencies are handed to the JWT filter, which is built below with new
     * rather than taken from the application context.
     */
    @Autowired
    private JwtUtils jwtUtils;

    @Autowired
    private UserMapper userMapper;

    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity http) throws Exception {
        // The public list covers login, register, the email and password flows, WebSocket,
        // uploaded files, API docs and the error page. Any other request needs the authentication
        // that the JWT filter sets.
        http.csrf(csrf -> csrf.disable())
                .sessionManagement(session -> session.sessionCreationPolicy(SessionCreationPolicy.STATELESS))
                .authorizeHttpRequests(auth -> auth
                        .requestMatchers("/api/user/login", "/api/user/register", "/api/email/**", "/api/password/**",
                                "/ws/**", "/uploads/**", "/v3/api-docs/**", "/swagger-ui/**", "/swagger-ui.html", "/error")
                        .permitAll()
                        .anyRequest().authenticated())
                // 未登录返回 401
                .exceptionHandling(ex -> ex.authenticationEntryPoint(new HttpStatusEntryPoint(HttpStatus.UNAUTHORIZED)))
                .addFilterBefore(new JwtAuthenticationFilter(jwtUtils, userMapper), UsernamePasswordAuthenticationFilter.class);
        return http.build();
    }
}
