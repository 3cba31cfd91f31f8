/*
 * Handles login, registration and basic user lookups and updates. login checks the password hash
 * and ban status, records a LOGIN operation log and returns a signed token with the user. register
 * validates input and uniqueness, stores a new user with default role, status and credit score,
 * and returns the stored row. Both clear the password on the returned user so the hash does not
 * leave the service.
 */
package com.campus.service.impl;

import com.campus.config.Admin;
import com.campus.dto.LoginDTO;
import com.campus.dto.RegisterDTO;
import com.campus.entity.OperationLog;
import com.campus.entity.User;
import com.campus.exception.BusinessException;
import com.campus.mapper.UserMapper;
import com.campus.service.OperationLogService;
import com.campus.service.UserService;
import com.campus.utils.JwtUtils;
import com.campus.vo.LoginVO;

import java.time.LocalDateTime;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
 * 用户服务实现
 */
@Slf4j
@Service
public class UserServiceImpl implements UserService {

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Autowired
    private JwtUtils jwtUtils;

    @Autowired
    private OperationLogService operationLogService;

    @Override
    public LoginVO login(LoginDTO dto) {
        User user = userMapper.findByUsername(dto.getUsername());
        // An unknown user, a missing password and a wrong password all give the same message, so
        // the response does not reveal which usernames exist.
        if (user == null || dto.getPassword() == null || !passwordEncoder.matches(dto.getPassword(), user.getPassword())) {
            throw new BusinessException("用户名或密码错误");
        }
        // The ban check runs only after the password matches, so a banned user with a wrong
        // password sees the credential error; a null status counts as not banned.
        if (user.getStatus() != null && user.getStatus() == Admin.STATUS_BANNED) {
            throw new BusinessException("账号已被封禁");
        }

        OperationLog operationLog = new OperationLog();
        operationLog.setUserId(user.getId());
        operationLog.setOperationType("LOGIN");
        operationLog.setContent("用户 " + user.getUsername() + " 登录");
        operationLogService.recordLog(operationLog);

        // Cleared after the log is written and before the user goes into the response.
        user.setPassword(null);
        LoginVO vo = new LoginVO();
        // The token subject is the user's id, which JwtUtils.getUserId later reads back.
        vo.setToken(jwtUtils.generateToken(user.getId()));
        vo.setUser(user);
        log.info("用户 {} 登录成功", user.getUsername());
        return vo;
    }

    @Override
    public User register(RegisterDTO dto) {
        if (isBlank(dto.getUsername()) || isBlank(dto.getPassword())) {
            throw new BusinessException("用户名和密码不能为空");
        }
        if (userMapper.findByUsername(dto.getUsername()) != null) {
            throw new BusinessException("用户名已存在");
        }
        // Student ID and email are checked for uniqueness only when given; blank values are stored
        // as null, so many users may have neither.
        if (!isBlank(dto.getStudentId()) && userMapper.findByStudentId(dto.getStudentId()) != null) {
            throw new BusinessException("学号已被注册");
        }
        if (!isBlank(dto.getEmail()) && userMapper.findByEmail(dto.getEmail()) != null) {
            throw new BusinessException("邮箱已被注册");
        }

        User user = new User();
        user.setUsername(dto.getUsername());
        user.setPassword(passwordEncoder.encode(dto.getPassword()));
        user.setStudentId(isBlank(dto.getStudentId()) ? null : dto.getStudentId());
        user.setEmail(isBlank(dto.getEmail()) ? null : dto.getEmail());
        user.setCreditScore(Admin.DEFAULT_CREDIT_SCORE);
        user.setRole(Admin.ROLE_USER);
        user.setStatus(Admin.STATUS_NORMAL);
        user.setCreateTime(LocalDateTime.now());
        userMapper.insert(user);

        log.info("新用户注册: {}", user.getUsername());
        // Reads the stored row back by user.getId(), so the insert must fill in the generated id.
        User saved = userMapper.findById(user.getId());
        saved.setPassword(null);
        return saved;
    }

    @Override
    public User findById(Long id) {
        return userMapper.findById(id);
    }

    @Override
    public User findByUsername(String username) {
        return userMapper.findByUsername(username);
    }

    @Override
    public List<User> findAll() {
        return userMapper.findAll();
    }

    @Override
    public User update(User user) {
        userMapper.update(user);
        return userMapper.findById(user.getId());
    }

    @Override
    public void deleteById(Long id) {
        userMapper.deleteById(id);
    }

    private boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
