/*
 * Drives the email-verification and password-reset endpoints end to end. An in-process GreenMail
 * SMTP server catches the outgoing mail, and a regex pulls the code or token out of the message
 * body. Each flow checks the success path, that the code or token works only once, and the error
 * replies for malformed or unknown input. The last test stops the mail server to check the failure
 * reply.
 */
package com.campus;

import static org.assertj.core.api.Assertions.assertThat;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.http.HttpMethod;

/**
 * 邮箱验证与密码重置（GreenMail 作为 SMTP 服务器）
 */
class AccountMailTest extends ApiTestSupport {

    /**
     * The replies asserted below only hold if the application's outgoing mail is delivered to this
     * server.
     */
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    /** 取最后一封发往 to 的邮件正文中匹配 regex 的第一组 */
    private String fromLastMail(String to, String regex) throws Exception {
        // Waits up to 5000 ms for at least one received message in total, counting mail to any
        // address; the last message for this recipient is then taken as the newest.
        assertThat(greenMail.waitForIncomingEmail(5000, 1)).isTrue();
        MimeMessage[] messages = greenMail.getReceivedMessagesForDomain(to);
        // The cast assumes a single-part plain-text body, because getContent returns a String only
        // in that case.
        Matcher matcher = Pattern.compile(regex).matcher((String) messages[messages.length - 1].getContent());
        assertThat(matcher.find()).isTrue();
        return matcher.group(1);
    }

    @Test
    void emailVerification() throws Exception {
        Account user = newUser();
        String email = unique("v") + "@campus.example";
        assertThat(result(HttpMethod.POST, "/api/email/send", Map.of("email", email), null).get("code")).isEqualTo(200);
        String code = fromLastMail(email, "验证码是：(\\d{6})");

        // Picks a code that is sure to differ from the real one: 111111 if the mailed code happens
        // to be 000000, otherwise 000000.
        Map<String, Object> wrong = result(HttpMethod.POST, "/api/email/verify",
                Map.of("email", email, "code", code.equals("000000") ? "111111" : "000000", "userId", user.id()), null);
        assertThat(wrong.get("message")).isEqualTo("验证失败，验证码错误或已过期");

        Map<String, Object> body = Map.of("email", email, "code", code, "userId", user.id());
        assertThat(result(HttpMethod.POST, "/api/email/verify", body, null).get("code")).isEqualTo(200);
        // A successful verify both sets email_verified and stores this new address on the user
        // row, which was registered with a different email.
        assertThat(count("SELECT COUNT(*) FROM sys_user WHERE id = ? AND email_verified = 1 AND email = ?", user.id(), email)).isEqualTo(1);
        // 验证码只能使用一次
        assertThat(result(HttpMethod.POST, "/api/email/verify", body, null).get("code")).isEqualTo(500);

        assertThat(result(HttpMethod.GET, "/api/email/check?email=not-an-email", null, null).get("message")).isEqualTo("请输入有效的邮箱地址");
        assertThat(result(HttpMethod.POST, "/api/email/send", Map.of("email", "not-an-email"), null).get("code")).isEqualTo(500);
    }

    @Test
    void passwordReset() throws Exception {
        Account user = newUser();
        String email = user.username() + "@campus.example";
        assertThat(result(HttpMethod.POST, "/api/password/forgot", Map.of("email", email), null).get("code")).isEqualTo(200);
        String token = fromLastMail(email, "reset-password\\?token=(\\w+)");

        assertThat(result(HttpMethod.GET, "/api/password/validate?token=" + token, null, null).get("code")).isEqualTo(200);
        Map<String, Object> body = Map.of("token", token, "newPassword", "changed789");
        assertThat(result(HttpMethod.POST, "/api/password/reset", body, null).get("code")).isEqualTo(200);
        // The old password pw123456 from newUser must stop working once the reset succeeds.
        assertThat(result(HttpMethod.POST, "/api/user/login", Map.of("username", user.username(), "password", "pw123456"), null)
                .get("code")).isEqualTo(500);
        assertThat(login(user.username(), "changed789")).isNotBlank();

        // 令牌只能使用一次
        assertThat(result(HttpMethod.POST, "/api/password/reset", body, null).get("message")).isEqualTo("密码重置失败，令牌无效或已过期");
        assertThat(result(HttpMethod.GET, "/api/password/validate?token=" + token, null, null).get("code")).isEqualTo(500);
        assertThat(result(HttpMethod.POST, "/api/password/forgot", Map.of("email", unique("none") + "@campus.example"), null)
                .get("message")).isEqualTo("发送失败，请检查邮箱是否正确");
    }

    @Test
    void forgotPasswordWhenMailServerIsDown() {
        Account user = newUser();
        // With SMTP stopped, sending fails and the endpoint must answer with code 500.
        greenMail.stop();
        Map<String, Object> answer = result(HttpMethod.POST, "/api/password/forgot",
                Map.of("email", user.username() + "@campus.example"), null);
        assertThat(answer.get("code")).isEqualTo(500);
    }
}
