/*
 * Checks over HTTP that the seeded admin can log in, that the credit score endpoint needs a valid
 * token, that a new user starts at 100 credit with one logged LOGIN, and that login and
 * registration refuse bad credentials and duplicates.
 */
package com.campus;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * 启动、登录与注册
 */
class StartupTest extends ApiTestSupport {

    @Test
    void adminExistsAndLogsIn_andTokenIsRequired() {
        assertThat(admin().token()).isNotBlank();
        assertThat(call(HttpMethod.GET, "/api/credit/score", null, null).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        // A missing token and a malformed one must both end in HTTP 401, not in a normal response
        // carrying an error code.
        assertThat(call(HttpMethod.GET, "/api/credit/score", null, "not-a-token").getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
    }

    @Test
    void registerThenLogin_defaultCredit() {
        Account user = newUser();
        assertThat((Integer) data(HttpMethod.GET, "/api/credit/score", null, user.token())).isEqualTo(100);
        assertThat(count("SELECT COUNT(*) FROM operation_log WHERE user_id = ? AND operation_type = 'LOGIN'", user.id())).isEqualTo(1);
    }

    @Test
    void loginAndRegisterRules() {
        Map<String, Object> wrong = result(HttpMethod.POST, "/api/user/login", Map.of("username", "admin", "password", "bad"), null);
        // Business failures come back as code 500 in the result body, and messages are compared
        // exactly, so rewording them breaks this test.
        assertThat(wrong.get("code")).isEqualTo(500);
        assertThat(wrong.get("message")).isEqualTo("用户名或密码错误");

        Account user = newUser();
        Map<String, Object> again = result(HttpMethod.POST, "/api/user/register",
                Map.of("username", user.username(), "password", "x"), null);
        assertThat(again.get("message")).isEqualTo("用户名已存在");
        // The username is fresh but studentId equals the first user's username, so the only
        // rejection left to trigger is the student ID check.
        Map<String, Object> sameStudent = result(HttpMethod.POST, "/api/user/register",
                Map.of("username", unique("u"), "password", "x", "studentId", user.username()), null);
        assertThat(sameStudent.get("message")).isEqualTo("学号已被注册");
    }
}
