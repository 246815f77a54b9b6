/*
 * Stand-in for the notification server (not the real service): a Java-WebSocket server on
 * loopback that speaks the protocol of com.quadavio.notification.http.HttpApi. It pongs a ping
 * with socket_id and heartbeat_interval, answers subscribe (1) and unsubscribe (2) requests with
 * 10002 and 10003 under the request's trace_id, and pushes what publish() is given as 10001 to
 * the connections subscribed to that app code and type, with a rising sequence.
 */
package server;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.framing.PongFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class NotificationServer extends WebSocketServer {

    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final AtomicInteger socketIds = new AtomicInteger();
    private final AtomicInteger pings = new AtomicInteger();
    private final long heartbeatInterval;

    public NotificationServer(int port, long heartbeatInterval) {
        super(new InetSocketAddress("127.0.0.1", port));
        this.heartbeatInterval = heartbeatInterval;
        setReuseAddr(true);
    }

    /** Starts on the port and waits until it listens. */
    public static NotificationServer launch(int port) throws InterruptedException {
        NotificationServer server = new NotificationServer(port, 60000);
        server.start();
        while (server.getPort() == 0 || !server.listening) {
            Thread.sleep(20);
        }
        return server;
    }

    private volatile boolean listening;

    @Override
    public void onStart() {
        listening = true;
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        subscriptions.put(conn, ConcurrentHashMap.newKeySet());
        conn.setAttachment("socket-" + socketIds.incrementAndGet());
    }

    /**
     * Java-WebSocket's default answers a ping with a pong that echoes the ping's payload. This
     * override instead counts the ping and sends a pong whose payload is a JSON object holding
     * this connection's socket id and the heartbeat interval given to the constructor (60000 when
     * started through launch).
     */
    @Override
    public void onWebsocketPing(WebSocket conn, Framedata f) {
        pings.incrementAndGet();
        PongFrame pong = new PongFrame();
        JsonObject body = new JsonObject();
        body.addProperty("socket_id", conn.<String>getAttachment());
        body.addProperty("heartbeat_interval", heartbeatInterval);
        pong.setPayload(ByteBuffer.wrap(body.toString().getBytes(StandardCharsets.UTF_8)));
        conn.sendFrame(pong);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject request = JsonParser.parseString(message).getAsJsonObject();
        JsonObject data = JsonParser.parseString(new String(Base64.getMimeDecoder().decode(request.get("data").getAsString()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        String key = data.get("app_code").getAsString() + data.get("type").getAsString();
        int type = request.get("type").getAsInt();
        if (type == 1) {
            subscriptions.get(conn).add(key);
        } else if (type == 2) {
            subscriptions.get(conn).remove(key);
        } else {
            return;
        }
        JsonObject result = new JsonObject();
        result.addProperty("code", 0);
        result.addProperty("key", key);
        send(conn, type == 1 ? 10002 : 10003, request.has("trace_id") ? request.get("trace_id").getAsString() : "", result);
        System.out.println("NotificationServer " + (type == 1 ? "subscribe " : "unsubscribe ") + key);
    }

    /** Whether a connection is subscribed to appCode + type. */
    public boolean hasSubscriber(String key) {
        for (Set<String> keys : subscriptions.values()) {
            if (keys.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /** How many pings have arrived. */
    public int pings() {
        return pings.get();
    }

    /** Pushes one notification to every connection subscribed to appCode + type; returns its sequence. */
    public int publish(String appCode, String type, String content) {
        int seq = sequence.incrementAndGet();
        push(appCode, type, seq, content);
        return seq;
    }

    /** Pushes a notification under a given sequence, as when a server sends one again. */
    public void push(String appCode, String type, int seq, String content) {
        JsonObject notification = new JsonObject();
        notification.addProperty("sequence", seq);
        notification.addProperty("data", content);
        JsonArray notifications = new JsonArray();
        notifications.add(notification);
        JsonObject ofType = new JsonObject();
        ofType.add("notifications", notifications);
        JsonObject current = new JsonObject();
        current.add(type, ofType);
        JsonObject payload = new JsonObject();
        payload.add("current", current);
        for (Map.Entry<WebSocket, Set<String>> entry : subscriptions.entrySet()) {
            if (entry.getValue().contains(appCode + type) && entry.getKey().isOpen()) {
                send(entry.getKey(), 10001, "", payload);
            }
        }
    }

    private void send(WebSocket conn, int type, String traceId, JsonObject data) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("type", type);
        envelope.addProperty("trace_id", traceId);
        envelope.addProperty("data", Base64.getEncoder().encodeToString(data.toString().getBytes(StandardCharsets.UTF_8)));
        conn.send(envelope.toString());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        subscriptions.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
