/*
 * Authenticates each request at most once from an Authorization: Bearer header. The token yields a
 * user id, the matching user row is loaded, and a LoginUser with its role authority goes into the
 * security context. The filter does not reject requests itself. Without a usable token the request
 * continues unauthenticated, and SecurityConfig answers 401 on protected paths.
 */
package com.campus.security;

import com.campus.entity.User;
import com.campus.mapper.UserMapper;
import com.campus.utils.JwtUtils;

import io.jsonwebtoken.JwtException;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import lombok.extern.slf4j.Slf4j;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * JWT 认证过滤器：将 Authorization: Bearer 令牌转换为 LoginUser 主体
 * 仅注册在 Spring Security 过滤器链中
 */
@Slf4j
public class JwtAuthenticationFilter extends OncePerRequestFilter {

    private final JwtUtils jwtUtils;

    private final UserMapper userMapper;

    public JwtAuthenticationFilter(JwtUtils jwtUtils, UserMapper userMapper) {
        this.jwtUtils = jwtUtils;
        this.userMapper = userMapper;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        String header = request.getHeader("Authorization");
        if (header != null && header.startsWith("Bearer ")) {
            try {
                // substring(7) drops the seven characters of "Bearer ". An id with no matching
                // user row loads null and leaves the context empty.
                User user = userMapper.findById(jwtUtils.getUserId(header.substring(7)));
                if (user != null) {
                    LoginUser loginUser = new LoginUser(user);
                    SecurityContextHolder.getContext().setAuthentication(
                            new UsernamePasswordAuthenticationToken(loginUser, null, loginUser.getAuthorities()));
                }
            } catch (JwtException | IllegalArgumentException e) {
                // Invalid or expired tokens and illegal arguments are only logged at debug level.
                // Other exceptions, such as database errors, propagate.
                log.debug("无效的令牌: {}", e.getMessage());
            }
        }
        chain.doFilter(request, response);
    }
}
