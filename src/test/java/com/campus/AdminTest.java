/*
 * Checks the admin API over HTTP, as an admin and as ordinary users. It covers access control on
 * admin URLs, user search, ban, unban and credit changes, product listing, audit and removal,
 * operation-log paging, and database backups being created, restored and deleted. Assertions read
 * both the JSON replies and the database, including the notifications and log rows each admin
 * action must leave behind.
 */
package com.campus;

import static org.assertj.core.api.Assertions.assertThat;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * 管理员：用户、商品、操作日志、数据库备份
 */
class AdminTest extends ApiTestSupport {

    /**
     * Returns only the Result message, which is "success" for the successful calls checked here
     * and the error text otherwise.
     */
    private String message(HttpMethod method, String url, Object body, String token) {
        return (String) result(method, url, body, token).get("message");
    }

    @Test
    void onlyAdminsPass() {
        Account user = newUser();
        for (String url : List.of("/api/admin/users", "/api/admin/products", "/api/admin/backups", "/api/operation-log/all")) {
            // For each of the four URLs, a logged-in non-admin must get 403 and a request without
            // a token must get 401.
            assertThat(call(HttpMethod.GET, url, null, user.token()).getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
            assertThat(call(HttpMethod.GET, url, null, null).getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        }
    }

    @Test
    void manageUsers() {
        String admin = admin().token();
        Account user = newUser();
        // The keyword is the fresh user's unique name and status=0 keeps only unbanned users, so
        // exactly one row must match.
        Map<String, Object> page = data(HttpMethod.GET, "/api/admin/users?keyword=" + user.username() + "&status=0", null, admin);
        assertThat(page).containsEntry("total", 1);
        Map<String, Object> listed = ((List<Map<String, Object>>) page.get("list")).get(0);
        // The password field must come back null in both the list entry and the detail view.
        assertThat(listed).containsEntry("username", user.username()).containsEntry("password", null);
        // studentId equals the username because newUser registers with the username as the student
        // number.
        assertThat((Map<String, Object>) data(HttpMethod.GET, "/api/admin/users/" + user.id(), null, admin))
                .containsEntry("studentId", user.username()).containsEntry("password", null);

        String ban = "/api/admin/users/" + user.id() + "/ban";
        // A ban notifies the user and makes login fail with the ban message; the lines after it
        // check that a second ban, banning an admin and an unknown id each get their own message.
        assertThat(message(HttpMethod.POST, ban, Map.of("reason", "发布违规商品"), admin)).isEqualTo("success");
        assertThat(message(HttpMethod.POST, "/api/user/login", Map.of("username", user.username(), "password", "pw123456"), null))
                .isEqualTo("账号已被封禁");
        assertThat(count("SELECT COUNT(*) FROM notification WHERE user_id = ? AND title = '账号封禁通知'", user.id())).isEqualTo(1);
        assertThat(message(HttpMethod.POST, ban, Map.of("reason", "x"), admin)).isEqualTo("用户已被封禁");
        assertThat(message(HttpMethod.POST, "/api/admin/users/" + admin().id() + "/ban", Map.of("reason", "x"), admin)).isEqualTo("不能封禁管理员");
        assertThat(message(HttpMethod.POST, "/api/admin/users/99999999/ban", Map.of("reason", "x"), admin)).isEqualTo("用户不存在");

        // After unbanning, the same password logs in again.
        data(HttpMethod.POST, "/api/admin/users/" + user.id() + "/unban", null, admin);
        assertThat(login(user.username(), "pw123456")).isNotBlank();

        // The request asks for 80 points, but the assertions expect the score to end at 150 with a
        // logged change of only 50, credited to the admin and followed by a notification.
        data(HttpMethod.POST, "/api/admin/users/" + user.id() + "/credit", Map.of("points", 80, "reason", "表现良好"), admin);
        assertThat((Integer) data(HttpMethod.GET, "/api/credit/score", null, user.token())).isEqualTo(150);
        assertThat(count("SELECT COUNT(*) FROM credit_log WHERE user_id = ? AND operator_id = ? AND change_value = 50 AND balance_after = 150",
                user.id(), admin().id())).isEqualTo(1);
        assertThat(count("SELECT COUNT(*) FROM notification WHERE user_id = ? AND title = '信用分变更通知'", user.id())).isEqualTo(1);
    }

    @Test
    void manageProducts() {
        String admin = admin().token();
        Account seller = newUser();
        // All three products sit in category 5; cheap and dear are on sale (status 1) and pending
        // awaits review (status 0).
        Long cheap = newProduct(seller.id(), 1, 5, "1.00");
        Long dear = newProduct(seller.id(), 1, 5, "900.00");
        Long pending = newProduct(seller.id(), 0, 5, "50.00");
        String title = productMapper.findById(cheap).getTitle();

        // size=1000 stops products left in category 5 by other tests from pushing these two off
        // the first page.
        Map<String, Object> page = data(HttpMethod.GET, "/api/admin/products?categoryId=5&status=1&sortBy=price&sortOrder=desc&size=1000", null, admin);
        List<Integer> ids = ((List<Map<String, Object>>) page.get("list")).stream().map(p -> (Integer) p.get("id")).toList();
        // Both ids must be present and dear must come before cheap when sorted by price
        // descending; a missing cheap would give -1 and fail the ordering check.
        assertThat(ids.indexOf(dear.intValue())).isLessThan(ids.indexOf(cheap.intValue())).isNotNegative();
        assertThat(ids).doesNotContain(pending.intValue());
        // The title is unique, so a keyword search on it must find exactly one product.
        Map<String, Object> byTitle = data(HttpMethod.GET, "/api/admin/products?keyword=" + title, null, admin);
        assertThat(byTitle).containsEntry("total", 1);

        List<Map<String, Object>> pendingList = data(HttpMethod.GET, "/api/admin/products/pending", null, admin);
        assertThat(pendingList).extracting(p -> p.get("id")).contains(pending.intValue());
        // A rejected product goes to status 3, and the next audit still approves it to status 1,
        // so a rejection can be reversed.
        data(HttpMethod.POST, "/api/admin/products/" + pending + "/audit", Map.of("approved", false, "reason", "图片不清晰"), admin);
        assertThat(productMapper.findById(pending).getStatus()).isEqualTo(3);
        data(HttpMethod.POST, "/api/admin/products/" + pending + "/audit", Map.of("approved", true), admin);
        assertThat(productMapper.findById(pending).getStatus()).isEqualTo(1);

        // Removal sets status 2 and notifies the seller; the unknown id 99999999 gets 商品不存在 from
        // both remove and audit.
        data(HttpMethod.POST, "/api/admin/products/" + cheap + "/remove", Map.of("reason", "违规"), admin);
        assertThat(productMapper.findById(cheap).getStatus()).isEqualTo(2);
        assertThat(count("SELECT COUNT(*) FROM notification WHERE user_id = ? AND title = '商品下架通知'", seller.id())).isEqualTo(1);
        assertThat(message(HttpMethod.POST, "/api/admin/products/99999999/remove", Map.of("reason", "x"), admin)).isEqualTo("商品不存在");
        assertThat(message(HttpMethod.POST, "/api/admin/products/99999999/audit", Map.of("approved", true), admin)).isEqualTo("商品不存在");
    }

    @Test
    void operationLogs() {
        Account user = newUser();
        // newUser already logged this user in once, so this second login makes exactly two LOGIN
        // records for the user.
        login(user.username(), "pw123456");
        String admin = admin().token();
        Map<String, Object> mine = data(HttpMethod.GET, "/api/operation-log/user/" + user.id() + "/type/LOGIN", null, admin);
        assertThat(mine).containsEntry("total", 2).containsEntry("page", 1);
        assertThat((List<Map<String, Object>>) mine.get("list")).allSatisfy(log ->
                assertThat(log).containsEntry("userId", user.id().intValue()).containsEntry("operationType", "LOGIN"));
        // Page 2 with page size 1 still reports total 2 and returns the single second record.
        assertThat((Map<String, Object>) data(HttpMethod.GET, "/api/operation-log/user/" + user.id() + "?page=2&pageSize=1", null, admin))
                .containsEntry("total", 2).containsEntry("size", 1).extracting("list").asList().hasSize(1);
        Map<String, Object> all = data(HttpMethod.GET, "/api/operation-log/all?pageSize=1", null, admin);
        Map<String, Object> logins = data(HttpMethod.GET, "/api/operation-log/type/LOGIN?pageSize=1", null, admin);
        // The unfiltered total must be at least the LOGIN total, and that total includes this
        // user's two records.
        assertThat((Integer) all.get("total")).isGreaterThanOrEqualTo((Integer) logins.get("total")).isGreaterThanOrEqualTo(2);
        // 最新的在前：管理员刚刚登录
        assertThat(((List<Map<String, Object>>) logins.get("list")).get(0)).containsEntry("content", "用户 admin 登录");
    }

    @Test
    void backupRestoreAndDelete() {
        String admin = admin().token();
        Long product = newProduct(newUser().id(), 1, 1, "10");
        String title = productMapper.findById(product).getTitle();
        assertThat(message(HttpMethod.POST, "/api/admin/backups", null, admin)).isEqualTo("success");
        List<Map<String, Object>> backups = data(HttpMethod.GET, "/api/admin/backups", null, admin);
        // Takes the first listed backup as the one just created.
        String name = (String) backups.get(0).get("name");
        assertThat(name).endsWith(".sql");
        assertThat((Integer) backups.get(0).get("size")).isPositive();

        // The title is changed directly in the database, so only a working restore can bring the
        // original back.
        jdbc.update("UPDATE t_product SET title = '改过的标题' WHERE id = ?", product);
        assertThat(message(HttpMethod.POST, "/api/admin/backups/" + name + "/restore", null, admin)).isEqualTo("success");
        assertThat(productMapper.findById(product).getTitle()).isEqualTo(title);

        data(HttpMethod.DELETE, "/api/admin/backups/" + name, null, admin);
        assertThat((List<Map<String, Object>>) data(HttpMethod.GET, "/api/admin/backups", null, admin))
                .extracting(b -> b.get("name")).doesNotContain(name);
        // Once the file is deleted, both a second delete and a restore of the same name must fail
        // with the missing-file message.
        assertThat(message(HttpMethod.DELETE, "/api/admin/backups/" + name, null, admin)).isEqualTo("备份文件不存在: " + name);
        assertThat(message(HttpMethod.POST, "/api/admin/backups/" + name + "/restore", null, admin)).isEqualTo("恢复失败: 备份文件不存在: " + name);
    }
}
