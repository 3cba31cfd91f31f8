/*
 * Tests chat over real WebSocket connections to the running server, together with the chat REST
 * endpoints and notification push. connect opens a socket whose listener puts every text frame,
 * and a "closed:code" marker on close, into that client's queue; next takes one entry from the
 * queue and parses it as JSON. send writes a message frame and then reads the sender's own
 * confirmation. Session registration and removal happen asynchronously on the server, so online
 * polls the REST status endpoint until it shows the expected state. Each test closes its sockets
 * at the end.
 */
package com.campus;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.HttpMethod;

/**
 * WebSocket 聊天、聊天 REST 接口与通知推送
 */
class ChatTest extends ApiTestSupport {

    @LocalServerPort
    private int port;

    @Autowired
    private ObjectMapper objectMapper;

    /** 连接到聊天端点，收到的文本放入队列 */
    private record Client(WebSocket socket, BlockingQueue<String> received) {

        @SuppressWarnings("unchecked")
        Map<String, Object> next(ObjectMapper mapper) throws Exception {
            // Waits at most 5 seconds; a null result means nothing arrived, and the assertion
            // fails instead of blocking the test forever.
            String text = received.poll(5, TimeUnit.SECONDS);
            assertThat(text).isNotNull();
            // Parsed into a raw Map, so Jackson returns small JSON integers as Integer; that is
            // why ids are compared through intValue() later.
            return mapper.readValue(text, Map.class);
        }
    }

    /** 以 account 的令牌连接 userId 的聊天端点；服务端关闭连接时队列收到 "closed:状态码" */
    private Client connect(Long userId, Account account) throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // The token is sent as a query parameter, and get with a timeout limits the handshake to 5
        // seconds.
        WebSocket socket = HttpClient.newHttpClient().newWebSocketBuilder()
                .buildAsync(URI.create("ws://localhost:" + port + "/ws/chat/" + userId + "?token=" + account.token()),
                        new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket ws, CharSequence text, boolean last) {
                        // The last flag is ignored, so a message split across several frames would
                        // be queued as separate entries.
                        received.add(text.toString());
                        // The JDK WebSocket delivers one message per request; without asking for
                        // the next one here, only the first message would ever reach the queue.
                        ws.request(1);
                        return null;
                    }

                    @Override
                    public CompletionStage<?> onClose(WebSocket ws, int statusCode, String reason) {
                        // Server-side closes go into the same queue, so tests read them with poll;
                        // 1008 is the policy-violation status and 1000 is normal closure.
                        received.add("closed:" + statusCode);
                        return null;
                    }
                }).get(5, TimeUnit.SECONDS);
        return new Client(socket, received);
    }

    private Client connect(Account account) throws Exception {
        return connect(account.id(), account);
    }

    private Map<String, Object> send(Client from, Long to, String content) throws Exception {
        // get waits until the frame is sent; the first entry queued afterwards is taken as the
        // server's echo of the saved message.
        from.socket().sendText(objectMapper.writeValueAsString(Map.of("receiverId", to, "content", content)), true).get();
        return from.next(objectMapper);
    }

    /** 等待在线状态变为 expected（连接建立与断开是异步的） */
    private boolean online(Long userId, String token, boolean expected) throws InterruptedException {
        // Starts at the opposite of expected so the loop runs at least once; it tries up to 50
        // times with 100 ms pauses, about 5 seconds in all, and skips the pause once the state
        // matches. For example, with expected false the value starts at true and the loop polls
        // until the server reports false.
        boolean online = !expected;
        for (int i = 0; i < 50 && online != expected; i++) {
            online = (Boolean) data(HttpMethod.GET, "/api/chat/online/" + userId, null, token);
            Thread.sleep(online == expected ? 0 : 100);
        }
        return online;
    }

    @Test
    void chatOverWebSocket() throws Exception {
        Account a = newUser();
        Account b = newUser();
        Client ca = connect(a);
        Client cb = connect(b);
        // b's token checks a's status, which shows any logged-in user can query another user's
        // online state.
        assertThat(online(a.id(), b.token(), true)).isTrue();
        assertThat(online(b.id(), a.token(), true)).isTrue();
        // 令牌与路径中的用户不符：连接被关闭
        assertThat(connect(b.id(), a).received().poll(5, TimeUnit.SECONDS)).isEqualTo("closed:1008");

        Map<String, Object> confirmation = send(ca, b.id(), "你好，还在卖吗");
        Map<String, Object> delivered = cb.next(objectMapper);
        // The receiver gets exactly the same map as the sender's confirmation, including id and
        // createTime.
        assertThat(delivered).isEqualTo(confirmation);
        assertThat(delivered).containsEntry("senderId", a.id().intValue()).containsEntry("receiverId", b.id().intValue())
                .containsEntry("content", "你好，还在卖吗").containsKeys("id", "createTime");
        // The id in the pushed message matches the stored row, which shows the message was saved
        // before it was delivered.
        assertThat(count("SELECT COUNT(*) FROM chat_message WHERE id = ? AND sender_id = ? AND content = '你好，还在卖吗'",
                delivered.get("id"), a.id())).isEqualTo(1);

        // b 开了新连接后关闭旧连接：仍在线，新连接收到消息
        Client cb2 = connect(b);
        // The pause lets the server register the second session before the first one closes;
        // closing the old socket must not mark b offline or stop delivery to the new one.
        Thread.sleep(500);
        cb.socket().sendClose(WebSocket.NORMAL_CLOSURE, "bye").get();
        assertThat(cb.received().poll(5, TimeUnit.SECONDS)).isEqualTo("closed:1000");
        Thread.sleep(500);
        Map<String, Object> resent = send(ca, b.id(), "换了手机");
        assertThat(cb2.next(objectMapper)).isEqualTo(resent);

        ca.socket().sendClose(WebSocket.NORMAL_CLOSURE, "bye").get();
        assertThat(online(a.id(), b.token(), false)).isFalse();
        cb2.socket().sendClose(WebSocket.NORMAL_CLOSURE, "bye").get();
    }

    @Test
    void historyContactsUnreadAndDelete() throws Exception {
        Account a = newUser();
        Account b = newUser();
        Client ca = connect(a);
        Client cb = connect(b);
        assertThat(online(b.id(), a.token(), true)).isTrue();
        send(ca, b.id(), "第一条");
        // The pause makes the two messages differ in createTime even at one-second resolution,
        // which keeps the history order and the afterTime filter below deterministic.
        Thread.sleep(1100);
        send(cb, a.id(), "第二条");

        // 其他用户带上 a 的 ID 也只能看到、删除自己的聊天
        String history = "/api/chat/history/" + b.id() + "?currentUserId=" + a.id();
        Account c = newUser();
        assertThat((List<?>) data(HttpMethod.GET, history, null, c.token())).isEmpty();
        assertThat((List<?>) data(HttpMethod.GET, "/api/chat/contacts?userId=" + a.id(), null, c.token())).isEmpty();
        assertThat((Integer) data(HttpMethod.GET, "/api/chat/unread/count?userId=" + a.id(), null, c.token())).isZero();
        data(HttpMethod.DELETE, history, null, c.token());

        // Only b's reply counts as unread for a; a's own sent message does not.
        assertThat((Integer) data(HttpMethod.GET, "/api/chat/unread/count?userId=" + a.id(), null, a.token())).isEqualTo(1);
        List<Map<String, Object>> contacts = data(HttpMethod.GET, "/api/chat/contacts?userId=" + a.id(), null, a.token());
        assertThat(contacts).hasSize(1);
        assertThat(contacts.get(0)).containsEntry("id", b.id().intValue()).containsEntry("username", b.username())
                .containsEntry("lastMessage", "第二条").containsEntry("unreadCount", 1).containsEntry("isOnline", true)
                .containsKey("lastMessageTime");

        // Reading the history marks the messages as read, which is why a's unread count drops to
        // zero on the next line.
        List<Map<String, Object>> messages = data(HttpMethod.GET, history, null, a.token());
        assertThat(messages).extracting(m -> m.get("content")).containsExactly("第一条", "第二条");
        assertThat((Integer) data(HttpMethod.GET, "/api/chat/unread/count?userId=" + a.id(), null, a.token())).isZero();
        // a 读过不影响 b 的未读
        assertThat((Integer) data(HttpMethod.GET, "/api/chat/unread/count?userId=" + b.id(), null, b.token())).isEqualTo(1);

        // Passing the first message's createTime as afterTime returns only messages strictly later
        // than it.
        List<Map<String, Object>> newer = data(HttpMethod.GET,
                history + "&afterTime=" + messages.get(0).get("createTime"), null, a.token());
        assertThat(newer).extracting(m -> m.get("content")).containsExactly("第二条");

        // After a deletes the conversation, b's contact list is empty as well, so the delete
        // applies to both sides.
        data(HttpMethod.DELETE, history, null, a.token());
        assertThat((List<?>) data(HttpMethod.GET, history, null, a.token())).isEmpty();
        assertThat((List<?>) data(HttpMethod.GET, "/api/chat/contacts?userId=" + b.id(), null, b.token())).isEmpty();
        ca.socket().sendClose(WebSocket.NORMAL_CLOSURE, "bye").get();
        cb.socket().sendClose(WebSocket.NORMAL_CLOSURE, "bye").get();
    }

    @Test
    void notificationIsPushedToConnectedSeller() throws Exception {
        Account seller = newUser();
        Account buyer = newVerifiedUser();
        // A fresh product owned by seller; checking it out is what triggers the order
        // notification.
        Long product = newProduct(seller.id(), 1, 1, "50");
        Client client = connect(seller);
        // The seller polls their own status so the socket is registered before checkout; otherwise
        // the push could go out before the session exists.
        assertThat(online(seller.id(), seller.token(), true)).isTrue();

        data(HttpMethod.POST, "/api/cart/checkout", List.of(product), buyer.token());
        // The notification arrives as JSON on the chat socket, and its id matches a stored
        // notification row for the seller.
        Map<String, Object> pushed = client.next(objectMapper);
        assertThat(pushed).containsEntry("userId", seller.id().intValue()).containsEntry("type", "ORDER")
                .containsEntry("title", "您有新订单");
        assertThat(count("SELECT COUNT(*) FROM notification WHERE id = ? AND user_id = ?", pushed.get("id"), seller.id())).isEqualTo(1);
        client.socket().sendClose(WebSocket.NORMAL_CLOSURE, "bye").get();
    }
}
