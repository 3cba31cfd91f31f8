/*
 * 图片识别服务的替身（stand-in），不是真正的图像识别。
 * 真实的识别服务在此环境中无法获得；本程序只用于本地试用与开发：
 * 它从请求中的图片 URL 取出文件名，按非字母数字字符拆成单词作为关键词，
 * 越靠前的单词得分越高，按后端期望的格式返回：
 *   POST /recognize  {"imageUrl":"/uploads/数码_书籍.jpg"}
 *   -> {"keywords":[{"keyword":"数码","score":1.0},{"keyword":"书籍","score":0.5}]}
 * 启动：java stubs/ImageRecognitionStub.java [端口，默认 5001]
 */

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageRecognitionStub {

    private static final Pattern IMAGE_URL = Pattern.compile("\"imageUrl\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 5001;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/recognize", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Matcher matcher = IMAGE_URL.matcher(body);
            String imageUrl = matcher.find() ? matcher.group(1) : "";
            byte[] answer = keywordsJson(imageUrl).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        System.out.println("图片识别替身服务已启动: http://127.0.0.1:" + port + "/recognize");
    }

    /** 文件名（去掉目录、查询串和扩展名）中的单词，第 i 个得分 1/(i+1) */
    static String keywordsJson(String imageUrl) {
        String name = URLDecoder.decode(imageUrl.replaceAll("[?#].*$", ""), StandardCharsets.UTF_8);
        name = name.substring(name.lastIndexOf('/') + 1).replaceAll("\\.[^.]*$", "");
        List<String> items = new ArrayList<>();
        for (String word : name.split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                double score = Math.round(100.0 / (items.size() + 1)) / 100.0;
                items.add("{\"keyword\":\"" + word + "\",\"score\":" + score + "}");
            }
        }
        return "{\"keywords\":[" + String.join(",", items) + "]}";
    }
}
