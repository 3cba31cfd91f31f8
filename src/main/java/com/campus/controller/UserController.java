/*
 * Exposes login and registration as JSON POST endpoints. Each one hands the request body to
 * UserService and wraps the service's result in Result.success. Both paths are on SecurityConfig's
 * public list, so they run without a token.
 */
package com.campus.controller;

import com.campus.dto.LoginDTO;
import com.campus.dto.RegisterDTO;
import com.campus.entity.User;
import com.campus.service.UserService;
import com.campus.utils.Result;
import com.campus.vo.LoginVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户登录注册接口
 */
@Tag(name = "用户", description = "登录与注册")
@RestController
@RequestMapping("/api/user")
public class UserController {

    @Autowired
    private UserService userService;

    /**
     * 用户登录
     */
    @Operation(summary = "用户登录")
    @PostMapping("/login")
    public Result<LoginVO> login(@RequestBody LoginDTO dto) {
        // No checks happen in this method: whatever the service returns is wrapped as success. A
        // BusinessException thrown by the service is turned into Result.error by
        // GlobalExceptionHandler.
        return Result.success(userService.login(dto));
    }

    /**
     * 用户注册
     */
    @Operation(summary = "用户注册")
    @PostMapping("/register")
    public Result<User> register(@RequestBody RegisterDTO dto) {
        return Result.success(userService.register(dto));
    }
}
