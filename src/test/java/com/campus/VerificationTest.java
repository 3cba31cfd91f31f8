/*
 * Runs real-name verification end to end: a user submits a request and reads its status, and an
 * admin lists and reviews it. Approval must set real_name_verified and the real name on the user
 * row and write a notification. Rejection must store the reason and leave the user unverified.
 * Both tests also cover the guard rules: one pending request per user, a blank name, a second
 * review of the same request, and non-admins calling admin endpoints.
 */
package com.campus;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * 实名认证：提交、查询、管理员审核
 */
class VerificationTest extends ApiTestSupport {

    private Long submit(Account user, String realName) {
        // The payload is cast to Number first, so this works whatever numeric type the parsed JSON
        // holds.
        return ((Number) data(HttpMethod.POST, "/api/verification/submit",
                Map.of("realName", realName, "idPhotoUrl", "/uploads/id.jpg"), user.token())).longValue();
    }

    @Test
    void submitAndApprove() {
        Account user = newUser();
        Long id = submit(user, "张三");
        // Status 0 is the state awaiting review, and 2 is used for a rejection below. The id is
        // compared as int because a Long never equals an Integer.
        assertThat((Map<String, Object>) data(HttpMethod.GET, "/api/verification/status", null, user.token()))
                .containsEntry("id", id.intValue()).containsEntry("status", 0);
        assertThat(result(HttpMethod.POST, "/api/verification/submit", Map.of("realName", "张三", "idPhotoUrl", "/u.jpg"), user.token())
                .get("message")).isEqualTo("您有待审核的认证申请，请耐心等待");

        String admin = admin().token();
        assertThat((List<Map<String, Object>>) data(HttpMethod.GET, "/api/verification/pending", null, admin))
                .extracting(v -> v.get("id")).contains(id.intValue());
        assertThat((List<Map<String, Object>>) data(HttpMethod.GET, "/api/verification/list", null, admin))
                .extracting(v -> v.get("id")).contains(id.intValue());
        Map<String, Object> approve = Map.of("verificationId", id, "approved", true);
        assertThat(result(HttpMethod.POST, "/api/verification/review", approve, admin).get("code")).isEqualTo(200);
        assertThat(count("SELECT COUNT(*) FROM sys_user WHERE id = ? AND real_name_verified = 1 AND real_name = '张三'", user.id())).isEqualTo(1);
        assertThat(count("SELECT COUNT(*) FROM notification WHERE user_id = ? AND title = '实名认证已通过'", user.id())).isEqualTo(1);
        // Once a request has been approved, it is no longer pending, so a second review is
        // refused.
        assertThat(result(HttpMethod.POST, "/api/verification/review", approve, admin).get("message")).isEqualTo("该申请已处理");
    }

    @Test
    void rejectAndRules() {
        Account user = newUser();
        assertThat(result(HttpMethod.POST, "/api/verification/submit", Map.of("realName", "", "idPhotoUrl", "/u.jpg"), user.token())
                .get("message")).isEqualTo("真实姓名不能为空");
        Long id = submit(user, "李四");
        data(HttpMethod.POST, "/api/verification/review", Map.of("verificationId", id, "approved", false, "reason", "照片模糊"), admin().token());
        assertThat((Map<String, Object>) data(HttpMethod.GET, "/api/verification/status", null, user.token()))
                .containsEntry("status", 2).containsEntry("rejectReason", "照片模糊");
        // A rejection must leave the verified flag unset.
        assertThat(count("SELECT COUNT(*) FROM sys_user WHERE id = ? AND real_name_verified = 1", user.id())).isZero();

        // A plain user's token gets 403 on both admin list endpoints and on review.
        for (String url : List.of("/api/verification/pending", "/api/verification/list")) {
            assertThat(call(HttpMethod.GET, url, null, user.token()).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        }
        assertThat(call(HttpMethod.POST, "/api/verification/review", Map.of("verificationId", id, "approved", true), user.token())
                .getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
    }
}
