/*
 * Wraps the User entity as the Spring Security principal and exposes its username and stored
 * password. The role maps to exactly one authority: ROLE_ADMIN when Admin.isAdmin accepts it,
 * otherwise ROLE_USER.
 */
package com.campus.security;

import com.campus.config.Admin;
import com.campus.entity.User;

import java.util.Collection;
import java.util.List;

import lombok.Data;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 当前登录用户（Spring Security 主体）
 */
@Data
public class LoginUser implements UserDetails {

    private final User user;

    @Override
    public Collection<? extends GrantedAuthority> getAuthorities() {
        return List.of(new SimpleGrantedAuthority(Admin.isAdmin(user.getRole()) ? "ROLE_ADMIN" : "ROLE_USER"));
    }

    @Override
    public String getPassword() {
        return user.getPassword();
    }

    @Override
    public String getUsername() {
        return user.getUsername();
    }
}
