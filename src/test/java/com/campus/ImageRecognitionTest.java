package com.campus;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * 图片识别推荐分类：测试自己在设置指向的端口上提供识别服务的回答
 */
class ImageRecognitionTest extends ApiTestSupport {

    private static final String RECOGNIZE = "/api/image-recognition/recognize";

    @Test
    void suggestsMatchingCategoriesBestFirst() throws Exception {
        // The handler runs on the server's own thread; the body it records is read only after the
        // request has finished.
        StringBuilder requested = new StringBuilder();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18765), 0);
        server.createContext("/recognize", exchange -> {
            requested.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Expected mapping: "书籍" 0.9 becomes category 2, "书籍教材". "数码" 0.6 and "数码产品" 0.3 both
            // map to category 1, and only 0.6 is kept. "banana" is dropped despite scoring 0.99.
            byte[] answer = ("{\"keywords\":[{\"keyword\":\"数码\",\"score\":0.6},{\"keyword\":\"banana\",\"score\":0.99},"
                    + "{\"keyword\":\"书籍\",\"score\":0.9},{\"keyword\":\"数码产品\",\"score\":0.3}]}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The exact body length is sent, so the client knows where the response ends.
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        String token = newUser().token();
        try {
            List<Map<String, Object>> suggestions = data(HttpMethod.POST, RECOGNIZE, Map.of("imageUrl", "/uploads/数码_书籍.jpg"), token);
            assertThat(suggestions).containsExactly(
                    Map.of("categoryId", 2, "categoryName", "书籍教材", "confidence", 0.9),
                    Map.of("categoryId", 1, "categoryName", "数码产品", "confidence", 0.6));
            assertThat(requested.toString()).contains("/uploads/数码_书籍.jpg");
        } finally {
            // Stopped in finally so the port is freed even if an assertion fails; the next call
            // then finds no service and gets code 500.
            server.stop(0);
        }
        // 识别服务不可达
        assertThat(result(HttpMethod.POST, RECOGNIZE, Map.of("imageUrl", "/uploads/a.jpg"), token).get("code")).isEqualTo(500);
        // A blank URL and a missing URL both get the same validation message.
        assertThat(result(HttpMethod.POST, RECOGNIZE, Map.of("imageUrl", " "), token).get("message")).isEqualTo("图片URL不能为空");
        assertThat(result(HttpMethod.POST, RECOGNIZE, Map.of(), token).get("message")).isEqualTo("图片URL不能为空");
    }
}
