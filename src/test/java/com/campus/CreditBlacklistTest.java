/*
 * Tests the credit score and blacklist REST endpoints through ApiTestSupport helpers: data returns
 * the response payload, and result returns the whole envelope with code and message. The credit
 * test has an admin lower a new user's score step by step, then checks the score, the change log
 * and the derived trading status. The blacklist tests cover adding, the two-way check, removing,
 * and the rejection messages.
 */
package com.campus;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * 信用分与黑名单
 */
class CreditBlacklistTest extends ApiTestSupport {

    @Test
    void creditScoreLogsAndStatus() {
        Account user = newUser();
        Account admin = admin();
        // A new user starts at 100, and an admin can read any user's score by id in the path.
        assertThat((Integer) data(HttpMethod.GET, "/api/credit/score/" + user.id(), null, admin.token())).isEqualTo(100);

        // An admin change of -30 brings the score from 100 to 70; the single log entry records the
        // change, the balance after it, and the admin as operator.
        data(HttpMethod.POST, "/api/admin/users/" + user.id() + "/credit", Map.of("points", -30, "reason", "违规"), admin.token());
        assertThat((Integer) data(HttpMethod.GET, "/api/credit/score", null, user.token())).isEqualTo(70);
        List<Map<String, Object>> logs = data(HttpMethod.GET, "/api/credit/logs", null, user.token());
        assertThat(logs).hasSize(1);
        assertThat(logs.get(0)).containsEntry("changeValue", -30).containsEntry("balanceAfter", 70)
                .containsEntry("operatorId", admin.id().intValue());

        Map<String, Object> status = data(HttpMethod.GET, "/api/credit/status", null, user.token());
        // At 70 the user can still trade at level "较低"; a further -20 brings the score to 50,
        // which turns off canTrade and gives level "极低".
        assertThat(status).containsEntry("score", 70).containsEntry("canTrade", true).containsEntry("level", "较低");
        data(HttpMethod.POST, "/api/admin/users/" + user.id() + "/credit", Map.of("points", -20, "reason", "违规"), admin.token());
        assertThat((Map<String, Object>) data(HttpMethod.GET, "/api/credit/status", null, user.token()))
                .containsEntry("canTrade", false).containsEntry("level", "极低");
    }

    @Test
    void blacklist() {
        Account a = newUser();
        Account b = newUser();
        assertThat(result(HttpMethod.POST, "/api/blacklist/" + b.id(), null, a.token()).get("code")).isEqualTo(200);
        // The list holds the ids of users this user has blocked, returned as JSON integers.
        assertThat((List<Integer>) data(HttpMethod.GET, "/api/blacklist", null, a.token())).containsExactly(b.id().intValue());
        // 任意一方屏蔽即为屏蔽
        assertThat((Boolean) data(HttpMethod.GET, "/api/blacklist/check/" + a.id(), null, b.token())).isTrue();

        assertThat(result(HttpMethod.DELETE, "/api/blacklist/" + b.id(), null, a.token()).get("code")).isEqualTo(200);
        assertThat((Boolean) data(HttpMethod.GET, "/api/blacklist/check/" + b.id(), null, a.token())).isFalse();
        assertThat((List<?>) data(HttpMethod.GET, "/api/blacklist", null, a.token())).isEmpty();
    }

    @Test
    void blacklistRules() {
        Account a = newUser();
        Account b = newUser();
        // Blocking yourself, blocking the same user twice, and removing a user who is not on your
        // list are all rejected with their own messages.
        assertThat(result(HttpMethod.POST, "/api/blacklist/" + a.id(), null, a.token()).get("message")).isEqualTo("不能将自己加入黑名单");
        result(HttpMethod.POST, "/api/blacklist/" + b.id(), null, a.token());
        assertThat(result(HttpMethod.POST, "/api/blacklist/" + b.id(), null, a.token()).get("message")).isEqualTo("该用户已在黑名单中");
        // b never blocked a, so this removal is rejected.
        assertThat(result(HttpMethod.DELETE, "/api/blacklist/" + a.id(), null, b.token()).get("message")).isEqualTo("该用户不在黑名单中");
    }
}
