/*
 * Runs once after the Spring context starts and makes sure an administrator account exists. It
 * looks up a user by the fixed admin username. If none is found, it builds a new User with the
 * configured password hashed by the PasswordEncoder, the admin role, normal status and both
 * verification flags set, then inserts it. An existing account is only logged and never changed,
 * so changing the configured password has no effect once the account exists.
 */
package com.campus.config;

import com.campus.entity.User;
import com.campus.mapper.UserMapper;

import java.time.LocalDateTime;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.stereotype.Component;

/**
 * 初始化默认管理员账号
 */
@Slf4j
@Component
public class AdminInitializer implements CommandLineRunner {
    
    @Autowired
    private UserMapper userMapper;
    
    @Autowired
    private PasswordEncoder passwordEncoder;
    
    /** 默认管理员密码，可由配置 admin.default-password 指定 */
    @Value("${admin.default-password:" + Admin.DEFAULT_PASSWORD + "}")
    private String defaultPassword;
    
    @Override
    public void run(String... args) {
        // 检查是否已存在管理员账号
        User admin = userMapper.findByUsername(Admin.DEFAULT_USERNAME);
        
        // The check is by username alone, so any existing user with that name counts as the admin,
        // whatever its role.
        if (admin == null) {
            // 创建默认管理员账号
            User newAdmin = new User();
            newAdmin.setUsername(Admin.DEFAULT_USERNAME);
            // Only the encoder's hash is stored, never the plain password.
            newAdmin.setPassword(passwordEncoder.encode(defaultPassword));
            newAdmin.setStudentId("ADMIN001");
            newAdmin.setRealName("系统管理员");
            newAdmin.setEmail("admin@campus.example");
            newAdmin.setCreditScore(Admin.DEFAULT_CREDIT_SCORE);
            newAdmin.setRole(Admin.ROLE_ADMIN);
            newAdmin.setStatus(Admin.STATUS_NORMAL);
            newAdmin.setEmailVerified(true);
            newAdmin.setRealNameVerified(true);
            newAdmin.setCreateTime(LocalDateTime.now());
            
            userMapper.insert(newAdmin);
            log.info("已创建默认管理员账号 - 用户名: {}", Admin.DEFAULT_USERNAME);
        } else {
            log.info("管理员账号已存在");
        }
    }
}
