/*
 * Guards handler methods marked @AdminRequired, whether the annotation sits on the method or on
 * its class. It reads the principal that the JWT filter put in the security context and lets the
 * call through only when Admin.isAdmin accepts the user's role. A refused call gets a 403 status
 * with a JSON Result.error body and never reaches the controller.
 */
package com.campus.interceptor;

import com.campus.config.Admin;
import com.campus.security.AdminRequired;
import com.campus.security.LoginUser;
import com.campus.utils.Result;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.MediaType;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 管理员权限拦截器：带 @AdminRequired 的接口仅允许管理员访问
 */
@Component
public class AdminInterceptor implements HandlerInterceptor {

    @Autowired
    private ObjectMapper objectMapper;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Handlers that are not controller methods, such as static resource handlers, pass
        // straight through, as do unannotated methods. The class-level check also finds
        // @AdminRequired when it is applied as a meta-annotation.
        if (!(handler instanceof HandlerMethod method)
                || (!method.hasMethodAnnotation(AdminRequired.class)
                && !AnnotatedElementUtils.hasAnnotation(method.getBeanType(), AdminRequired.class))) {
            return true;
        }
        Authentication auth = SecurityContextHolder.getContext().getAuthentication();
        if (auth != null && auth.getPrincipal() instanceof LoginUser loginUser
                && Admin.isAdmin(loginUser.getUser().getRole())) {
            return true;
        }
        // Returning false after the body is written stops the handler chain, so this JSON is the
        // whole response.
        response.setStatus(HttpServletResponse.SC_FORBIDDEN);
        response.setContentType(MediaType.APPLICATION_JSON_VALUE);
        response.setCharacterEncoding("UTF-8");
        response.getWriter().write(objectMapper.writeValueAsString(Result.error("需要管理员权限")));
        return false;
    }
}
