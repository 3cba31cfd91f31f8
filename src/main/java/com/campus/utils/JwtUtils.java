/*
 * Issues and verifies HMAC-signed JWTs whose subject is a user id. Both methods derive the key
 * from jwt.secret, so a token only verifies under the same secret it was signed with.
 */
package com.campus.utils;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.security.Keys;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import javax.crypto.SecretKey;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * JWT 工具类：生成与解析登录令牌
 */
@Component
public class JwtUtils {

    /** 签名密钥（至少 32 字节） */
    @Value("${jwt.secret}")
    private String secret;

    /** 令牌有效期（毫秒） */
    @Value("${jwt.expiration:86400000}")
    private long expiration;

    private SecretKey key() {
        // Keys.hmacShaKeyFor rejects keys shorter than 256 bits, so the secret's UTF-8 form must
        // be at least 32 bytes.
        return Keys.hmacShaKeyFor(secret.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 为用户生成令牌
     */
    public String generateToken(Long userId) {
        Date now = new Date();
        // With the default expiration of 86400000 ms, a token lasts 24 hours from issue.
        return Jwts.builder()
                .subject(String.valueOf(userId))
                .issuedAt(now)
                .expiration(new Date(now.getTime() + expiration))
                .signWith(key())
                .compact();
    }

    /**
     * 解析令牌中的用户ID，令牌无效或过期时抛出 JwtException
     */
    public Long getUserId(String token) {
        // Signature and expiry are checked during parsing, so a returned id always comes from a
        // valid token signed with this secret.
        String subject = Jwts.parser().verifyWith(key()).build()
                .parseSignedClaims(token).getPayload().getSubject();
        return Long.valueOf(subject);
    }
}
