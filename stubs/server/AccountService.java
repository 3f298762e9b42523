// Stand-in for the maker's account and banner service (a sign-in service): users held while it runs.
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class AccountService {

    static class User {
        String mobile, password, userId, nick, token;
    }

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Random random = new Random();
    private int nextId = 1;
    private volatile boolean adDown;

    void register(HttpServer server) {
        server.createContext("/user/", this::handle);
        server.createContext("/files/", ex -> {
            if (ex.getRequestURI().getPath().equals("/files/ad") && adDown) {
                adDown = false;
                StubServer.send(ex, 503, "{}");
            } else if (ex.getRequestURI().getPath().equals("/files/ad")) {
                handle(ex);
            } else {
                StubServer.serveFile(ex);
            }
        });
        // a run makes the next banner request fail, as when the ad service is down
        server.createContext("/stub/ad-down", ex -> {
            adDown = true;
            StubServer.send(ex, 200, "");
        });
        // a run reads the SMS code it asked for, as the user reads the message
        server.createContext("/stub/code", ex -> {
            Map<String, String> p = StubServer.params(ex);
            String code = codes.get(p.get("mobile") + "/" + p.get("type"));
            StubServer.send(ex, code == null ? 404 : 200, code == null ? "" : code);
        });
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String path = ex.getRequestURI().getPath();
        String mobile = p.get("mobile");
        User user = mobile == null ? byId(p.get("userId")) : users.get(mobile);
        JsonObject reply = new JsonObject();
        int ret = 0;
        String msg = "ok";
        switch (path) {
            case "/user/checkCode":
                if ("1".equals(p.get("type")) && user != null) {
                    ret = -4;
                    msg = "该号码已注册";
                } else if ("2".equals(p.get("type")) && user == null) {
                    ret = -1;
                    msg = "该号码未注册";
                } else {
                    // The code is only stored here and printed to the console, while a real
                    // sign-in service sends it to the phone by SMS.
                    String code = String.format("%06d", random.nextInt(1000000));
                    codes.put(mobile + "/" + p.get("type"), code);
                    System.out.println("sms code for " + mobile + " type " + p.get("type") + ": " + code);
                }
                break;
            case "/user/register":
                if (user != null) {
                    ret = -1;
                    msg = "该号码已注册";
                } else if (!codeMatches(mobile, "1", p.get("checkCode"))) {
                    ret = -1;
                    msg = "验证码错误";
                } else {
                    user = new User();
                    user.mobile = mobile;
                    user.password = p.get("password");
                    user.userId = "u" + nextId++;
                    user.nick = "用户" + mobile.substring(Math.max(0, mobile.length() - 4));
                    users.put(mobile, user);
                }
                break;
            case "/user/login":
                if (user == null || !user.password.equals(p.get("password"))) {
                    ret = -1;
                    msg = "账号或密码错误";
                } else {
                    reply.add("content", content(user));
                }
                break;
            case "/user/password/verify":
                if (user != null && codeMatches(mobile, "2", p.get("checkCode"))) {
                    verified.add(mobile);
                } else {
                    ret = -1;
                    msg = "验证码错误";
                }
                break;
            case "/user/password/reset":
                if (user != null && verified.remove(mobile)) {
                    user.password = p.get("password");
                } else {
                    ret = -1;
                    msg = "请先验证手机号";
                }
                break;
            case "/user/password/modify":
                if (user == null || !user.password.equals(p.get("oldPassword"))) {
                    ret = -1;
                    msg = "原密码错误";
                } else {
                    user.password = p.get("password");
                }
                break;
            case "/user/logout":
                if (user == null || !user.token.equals(ex.getRequestHeaders().getFirst("token"))) {
                    ret = -1;
                    msg = "登录已失效";
                } else {
                    reply.add("content", content(user));
                }
                break;
            case "/user/refreshToken":
                if (user == null) {
                    ret = -1;
                    msg = "用户不存在";
                } else {
                    reply.add("content", content(user));
                }
                break;
            case "/files/ad":
                JsonArray urls = new JsonArray();
                int num = Integer.parseInt(p.getOrDefault("num", "1"));
                for (int i = 1; i <= num; i++) {
                    urls.add("http://server.example:6699/files/banner" + i + ".png");
                }
                reply.add("content", urls);
                break;
            default:
                StubServer.send(ex, 404, "{}");
                return;
        }
        reply.addProperty("ret", ret);
        reply.addProperty("msg", msg);
        StubServer.send(ex, 200, reply.toString());
    }

    private boolean codeMatches(String mobile, String type, String code) {
        return code != null && code.equals(codes.get(mobile + "/" + type));
    }

    private User byId(String userId) {
        for (User u : users.values()) {
            if (u.userId.equals(userId)) {
                return u;
            }
        }
        return null;
    }

    /** The session content; each call hands out a new token. */
    private JsonObject content(User user) {
        user.token = "t" + Long.toHexString(random.nextLong());
        JsonObject c = new JsonObject();
        c.addProperty("userId", user.userId);
        c.addProperty("userNick", user.nick);
        c.addProperty("token", user.token);
        c.addProperty("avatarUrl", "http://server.example:6699/files/avatar.png");
        return c;
    }
}
