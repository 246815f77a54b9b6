/*
 * Stand-in for the Taltator SDK server (the SDK's backend, not the real service): a small
 * in-memory HTTP server on loopback. Every call is POST <path> with a JSON body and answers
 * {"code":0|error,"msg":...,"data":...}. It keeps accounts per platform and token (an unknown one
 * gets the bind-fail code 100110 unless the call asks to create it), checks session tokens,
 * validates birthdays (refused: 100133), serves the app config and a plain page for each web page, echoes push acknowledgements,
 * checks texts against a word list, numbers orders and answers them unpaid, and records (and
 * prints) every report it receives.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SdkServer {
    public static final int CODE_BIND_FAIL = 100110;
    public static final int CODE_TOKEN_INVALID = 100120;
    public static final int CODE_BIRTHDAY_REFUSED = 100133;

    private final HttpServer server;
    private final List<String> records = new CopyOnWriteArrayList<>();
    private final Map<String, JsonObject> accounts = new ConcurrentHashMap<>(); // platform:token -> account
    private final Map<String, JsonObject> sessions = new ConcurrentHashMap<>(); // session token -> account
    private final Map<String, String> trackingIds = new ConcurrentHashMap<>();
    private final AtomicInteger uids = new AtomicInteger(10000000);
    private final AtomicInteger orders = new AtomicInteger();
    private final List<String> forbiddenWords = List.of("badword", "cheat");
    private final JsonObject appConfig = new JsonObject();

    public SdkServer(int port) throws IOException {
        JsonObject rechargeLimit = new JsonObject();
        rechargeLimit.addProperty("Enable", true);
        appConfig.add("RECHARGE_LIMIT", rechargeLimit);
        appConfig.add("REMOTE_CONFIG", new JsonObject());
        appConfig.add("AGREEMENT", new JsonObject());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** "path body" of every call received, oldest first. */
    public List<String> records() {
        return records;
    }

    public void setRechargeLimit(boolean enable) {
        appConfig.getAsJsonObject("RECHARGE_LIMIT").addProperty("Enable", enable);
    }

    public void setRemoteConfig(String key, String value) {
        appConfig.getAsJsonObject("REMOTE_CONFIG").addProperty(key, value);
    }

    public void setAgreementVersion(String type, int version) {
        appConfig.getAsJsonObject("AGREEMENT").addProperty(type, version);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod())) {
            // the SDK's web pages (agreements, survey, account, user center, help): a page naming them
            String query = exchange.getRequestURI().getQuery();
            byte[] page = ("<html><body><h1>" + path + "</h1><p>" + (query == null ? "" : query.replace("<", "&lt;"))
                    + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, page.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(page);
            }
            return;
        }
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        records.add(path + " " + body);
        System.out.println("SdkServer " + path + " " + body);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 0);
        answer.addProperty("msg", "");
        try {
            answer.add("data", answer(path, body));
        } catch (Refused refused) {
            answer.addProperty("code", refused.code);
            answer.addProperty("msg", refused.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class Refused extends Exception {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static String str(JsonObject body, String key) {
        JsonElement element = body.get(key);
        return element == null || element.isJsonNull() ? "" : element.getAsString();
    }

    private JsonObject session(JsonObject body) throws Refused {
        JsonObject account = sessions.get(str(body, "token"));
        if (account == null || (body.has("uid") && !str(account, "uid").equals(str(body, "uid")))) {
            throw new Refused(CODE_TOKEN_INVALID, "login expired");
        }
        return account;
    }

    private JsonElement answer(String path, JsonObject body) throws Refused {
        JsonObject data = new JsonObject();
        switch (path) {
            case "/app/config":
                return appConfig;
            case "/push/callback":
                data.add("notification_id", body.get("notification_id"));
                return data;
            case "/text/check": {
                String text = str(body, "text").toLowerCase();
                data.addProperty("legal", forbiddenWords.stream().noneMatch(text::contains));
                return data;
            }
            case "/device/tracking":
                data.addProperty("tracking_id", trackingIds.computeIfAbsent(str(body, "device_id"), id -> UUID.randomUUID().toString()));
                return data;
            case "/user/login": {
                String key = str(body, "platform") + ":" + str(body, "token");
                JsonObject account = accounts.get(key);
                if (account == null) {
                    if (!body.has("create") || !body.get("create").getAsBoolean()) {
                        throw new Refused(CODE_BIND_FAIL, "this account is not bound yet");
                    }
                    account = new JsonObject();
                    account.addProperty("uid", String.valueOf(uids.incrementAndGet()));
                    account.addProperty("platform", str(body, "platform"));
                    account.addProperty("pass_name", "player" + uids.get());
                    account.addProperty("birth", "");
                    accounts.put(key, account);
                }
                String token = UUID.randomUUID().toString();
                account.addProperty("token", token);
                sessions.put(token, account);
                return account;
            }
            case "/user/detail":
                return session(body);
            case "/user/birthday": {
                JsonObject account = session(body);
                try {
                    LocalDate birth = LocalDate.parse(str(body, "birth"), DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
                    if (birth.isAfter(LocalDate.now()) || birth.getYear() < 1900 || birth.isAfter(LocalDate.now().minusYears(3))) {
                        throw new Refused(CODE_BIRTHDAY_REFUSED, "this birthday cannot be accepted");
                    }
                } catch (java.time.format.DateTimeParseException e) {
                    throw new Refused(CODE_BIRTHDAY_REFUSED, "this birthday cannot be accepted");
                }
                account.addProperty("birth", str(body, "birth"));
                return data;
            }
            case "/order/create":
            case "/order/online": {
                session(body);
                data.addProperty("order_id", "ORD" + String.format("%06d", orders.incrementAndGet()));
                data.addProperty("status", "unpaid");
                return data;
            }
            default:
                // reports (/push/commit, /role/upload, /event/upload, /google/s2s): recorded above
                return data;
        }
    }
}
