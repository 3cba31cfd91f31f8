/*
 * Base class for the API tests: starts the whole application on a random port and calls it over
 * HTTP with TestRestTemplate, unwrapping the Result JSON into maps. Helpers create users through
 * the register and login endpoints. Products, orders and the email-verified flag are written
 * straight to the database through the mappers or JdbcTemplate. Random names keep the data of
 * different tests apart in the shared database.
 */
package com.campus;

import com.campus.entity.Order;
import com.campus.entity.Product;
import com.campus.mapper.OrderMapper;
import com.campus.mapper.ProductMapper;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 测试基类：在随机端口启动程序，像客户端一样调用接口
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ApiTestSupport {

    /**
     * TestRestTemplate resolves relative URLs such as /api/cart against the random port. It
     * returns 4xx and 5xx responses instead of throwing, so tests can assert on them.
     */
    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected ProductMapper productMapper;

    @Autowired
    protected OrderMapper orderMapper;

    /** 测试账号 */
    protected record Account(Long id, String username, String token) { }

    /** 调用接口，返回 HTTP 响应（body 为 Result 的 JSON） */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected ResponseEntity<Map<String, Object>> call(HttpMethod method, String url, Object body, String token) {
        // Adds a Bearer Authorization header only when a token is given; null sends an anonymous
        // request.
        HttpHeaders headers = new HttpHeaders();
        if (token != null) {
            headers.setBearerAuth(token);
        }
        // Map.class can only give a raw Map, hence the raw type and unchecked return. JSON numbers
        // arrive as Integer or Double, which is why callers compare with intValue() and 99.5.
        ResponseEntity response = rest.exchange(url, method, new HttpEntity<>(body, headers), Map.class);
        return response;
    }

    /** 调用接口并返回 Result */
    protected Map<String, Object> result(HttpMethod method, String url, Object body, String token) {
        return call(method, url, body, token).getBody();
    }

    /** 调用接口并返回 Result.data */
    @SuppressWarnings("unchecked")
    protected <T> T data(HttpMethod method, String url, Object body, String token) {
        // The cast is unchecked; a wrong T shows up as a ClassCastException where the caller uses
        // the value.
        return (T) result(method, url, body, token).get("data");
    }

    protected static String unique(String prefix) {
        // Appends the first 8 hex characters of a random UUID, for example u3f9a1c2b.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    protected String login(String username, String password) {
        Map<String, Object> vo = data(HttpMethod.POST, "/api/user/login",
                Map.of("username", username, "password", password), null);
        // When login fails, data is null and this line throws NullPointerException rather than
        // returning null.
        return (String) vo.get("token");
    }

    /** 注册并登录一个新用户 */
    protected Account newUser() {
        String username = unique("u");
        Map<String, Object> user = data(HttpMethod.POST, "/api/user/register",
                Map.of("username", username, "password", "pw123456", "studentId", username,
                        "email", username + "@campus.example"), null);
        // The id is read through Number because JSON may deliver it as an Integer.
        return new Account(((Number) user.get("id")).longValue(), username, login(username, "pw123456"));
    }

    /** 注册一个邮箱已验证的新用户（可以下单） */
    protected Account newVerifiedUser() {
        Account account = newUser();
        // Set directly in the database, because checkout creates no orders for users whose email
        // is unverified.
        jdbc.update("UPDATE sys_user SET email_verified = 1 WHERE id = ?", account.id());
        return account;
    }

    protected Account admin() {
        // Needs the seeded admin row with the password admin123.
        Long id = jdbc.queryForObject("SELECT id FROM sys_user WHERE username = 'admin'", Long.class);
        return new Account(id, "admin", login("admin", "admin123"));
    }

    /** 发布一件商品（没有发布商品的接口，直接写入） */
    protected Long newProduct(Long sellerId, int status, int categoryId, String price) {
        Product product = new Product();
        product.setSellerId(sellerId);
        product.setTitle(unique("商品"));
        product.setPrice(new BigDecimal(price));
        product.setCategoryId(categoryId);
        product.setStatus(status);
        product.setViewCount(0);
        product.setCreateTime(LocalDateTime.now());
        productMapper.insert(product);
        return product.getId();
    }

    /** 直接写入一个订单（商品已被预订） */
    protected Order newOrder(Long buyerId, Long sellerId, int status, int minutesAgo) {
        // Status 2 marks the product as already reserved, matching the order written below.
        Long product = newProduct(sellerId, 2, 1, "12");
        Order order = new Order();
        order.setOrderNo(unique("T"));
        order.setProductId(product);
        order.setBuyerId(buyerId);
        order.setSellerId(sellerId);
        order.setAmount(new BigDecimal("12"));
        order.setStatus(status);
        // minutesAgo backdates creation; for example, 30 makes the order 30 minutes old, for tests
        // about unpaid timeouts.
        order.setCreateTime(LocalDateTime.now().minusMinutes(minutesAgo));
        // useGeneratedKeys fills order.id, so the returned order carries its database id.
        orderMapper.insert(order);
        return order;
    }

    protected int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }
}
