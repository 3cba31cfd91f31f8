package com.campus.service;

import com.campus.dto.LoginDTO;
import com.campus.dto.RegisterDTO;
import com.campus.entity.User;
import com.campus.vo.LoginVO;

import java.util.List;

/**
 * 用户 Service 接口
 */
public interface UserService {

    /**
     * 用户登录
     * @param dto 登录参数
     * @return 登录信息
     */
    LoginVO login(LoginDTO dto);

    /**
     * 用户注册
     * @param dto 注册参数
     * @return 注册成功的用户信息
     */
    User register(RegisterDTO dto);

    /**
     * 根据ID查询用户
     */
    User findById(Long id);

    /**
     * 根据用户名查询用户
     */
    User findByUsername(String username);

    /**
     * 查询所有用户
     */
    List<User> findAll();

    /**
     * 更新用户信息
     */
    User update(User user);

    /**
     * 根据ID删除用户
     */
    void deleteById(Long id);
}
