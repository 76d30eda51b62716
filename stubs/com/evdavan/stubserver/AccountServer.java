package com.evdavan.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SDK's account and pay server (a game's server, not rebuilt here): a JDK
 * HttpServer on the port of the configured evdavan_server_url, started in-process by the tests and
 * the example. Each path answers {code, message, data} as JSON; the areas register their paths in
 * LoginEndpoints, AccountEndpoints, FloatEndpoints, AuthEndpoints and PayEndpoints (constructed here, each calling route()).
 */
public class AccountServer {

    /** An endpoint: reads the form parameters, returns the data or throws ApiError. */
    public interface Handler {
        Object handle(Map<String, String> params) throws ApiError;
    }

    /** A refused call: its code and message go back to the SDK. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Gson GSON = new Gson();

    private final HttpServer httpServer;
    private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
    private final AtomicLong nextUid = new AtomicLong(100001);

    /** Registered apps: appId to appKey. */
    public final Map<Integer, String> apps = new ConcurrentHashMap<Integer, String>();
    /** Players by uid. */
    public final Map<Long, Player> players = new ConcurrentHashMap<Long, Player>();

    /** Each area's paths and the state only it keeps (codes, QR sessions, orders...). */
    public final LoginEndpoints login;
    public final AccountEndpoints account;
    public final FloatEndpoints floatWindow;
    public final AuthEndpoints auth;
    public final PayEndpoints pay;

    public AccountServer(int port) throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        httpServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        login = new LoginEndpoints(this);
        account = new AccountEndpoints(this);
        floatWindow = new FloatEndpoints(this);
        auth = new AuthEndpoints(this);
        pay = new PayEndpoints(this);
    }

    /** Starts a server on the port of evdavan_server_url in /assets/evdavan_game_sdk_opt.properties. */
    public static AccountServer startConfigured() throws IOException {
        Properties props = new Properties();
        InputStream is = AccountServer.class.getResourceAsStream("/assets/evdavan_game_sdk_opt.properties");
        if (is == null) {
            throw new IOException("no assets/evdavan_game_sdk_opt.properties on the class path");
        }
        props.load(is);
        is.close();
        URI uri = URI.create(props.getProperty("evdavan_server_url").trim());
        AccountServer server = new AccountServer(uri.getPort());
        server.start();
        return server;
    }

    public void start() {
        httpServer.start();
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** The base address, e.g. http://127.0.0.1:18765 */
    public String baseUrl() {
        return "http://127.0.0.1:" + httpServer.getAddress().getPort();
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    public void registerApp(int appId, String appKey) {
        apps.put(appId, appKey);
    }

    /** Adds a player with a password; its token is made at login. */
    public Player addPlayer(String name, String password) {
        Player player = new Player();
        player.uid = nextUid.getAndIncrement();
        player.name = name;
        player.password = password;
        player.nick = name;
        players.put(player.uid, player);
        return player;
    }

    public Player findByName(String name) {
        for (Player player : players.values()) {
            if (name != null && name.equals(player.name)) {
                return player;
            }
        }
        return null;
    }

    /** The player that uid and token name, or ApiError 10004 (an invalid login). */
    public Player authorized(Map<String, String> params) throws ApiError {
        Player player = null;
        try {
            player = players.get(Long.parseLong(params.get("userId")));
        } catch (RuntimeException e) {
            // no or unreadable uid
        }
        if (player == null || player.token == null || !player.token.equals(params.get("token"))) {
            throw new ApiError(10004, "登录已过期，请重新登录");
        }
        return player;
    }

    /** The app the request names, or ApiError 1001. */
    public void checkApp(Map<String, String> params) throws ApiError {
        try {
            if (apps.containsKey(Integer.parseInt(params.get("appId")))) {
                return;
            }
        } catch (RuntimeException e) {
            // no or unreadable appId
        }
        throw new ApiError(1001, "未知应用");
    }

    private void serve(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        int status = 200;
        Handler handler = routes.get(exchange.getRequestURI().getPath());
        if (handler == null) {
            status = 404;
            answer.put("code", 404);
            answer.put("message", "没有此接口：" + exchange.getRequestURI().getPath());
        } else {
            try {
                Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
                params.putAll(parse(new String(readAll(exchange.getRequestBody()), "UTF-8")));
                Object data = handler.handle(params);
                if (data instanceof byte[]) {
                    // a page or an image (avatar) goes out as it is, not wrapped in JSON
                    byte[] raw = (byte[]) data;
                    boolean png = raw.length > 1 && raw[0] == (byte) 0x89 && raw[1] == 'P';
                    exchange.getResponseHeaders().set("Content-Type", png ? "image/png" : "text/html; charset=UTF-8");
                    exchange.sendResponseHeaders(200, raw.length);
                    OutputStream rawOut = exchange.getResponseBody();
                    rawOut.write(raw);
                    rawOut.close();
                    return;
                }
                answer.put("code", 0);
                answer.put("message", "ok");
                answer.put("data", data);
            } catch (ApiError e) {
                answer.put("code", e.code);
                answer.put("message", e.getMessage());
            } catch (RuntimeException e) {
                answer.put("code", 500);
                answer.put("message", "服务器错误：" + e);
            }
        }
        byte[] body = GSON.toJson(answer).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
