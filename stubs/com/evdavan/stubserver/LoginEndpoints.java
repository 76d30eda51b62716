package com.evdavan.stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The server stand-in's init, login, token, user-info, WeChat and sdk-config paths; an unknown name registers. */
public class LoginEndpoints {

    private final AccountServer server;
    private volatile Map<String, Object> terms;
    private int initCount;

    /** What /config/sdk answers; tests may put entries. */
    public final Map<String, Object> sdkConfig = new ConcurrentHashMap<String, Object>();

    LoginEndpoints(final AccountServer server) {
        this.server = server;
        server.route("/app/init", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                return init(params);
            }
        });
        server.route("/login/account", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                return login(params.get("userName"), params.get("password"), 0);
            }
        });
        server.route("/login/token", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                server.authorized(params);
                return null;
            }
        });
        server.route("/login/userInfo", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                return account(server.authorized(params));
            }
        });
        server.route("/login/wechat", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                // the code's part before the dot names the WeChat user
                String code = params.get("code");
                int dot = code == null ? -1 : code.indexOf('.');
                if (dot <= 0) {
                    throw new AccountServer.ApiError(10003, "微信授权码无效");
                }
                return login("wechat_" + code.substring(0, dot), null, 13);
            }
        });
        server.route("/config/sdk", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) {
                return sdkConfig;
            }
        });
    }

    /** Puts the terms page's title and subtitle into the init answer. */
    public void setTerms(String title, String subtitle) {
        Map<String, Object> terms = new LinkedHashMap<String, Object>();
        terms.put("title", title);
        terms.put("subtitle", subtitle);
        this.terms = terms;
    }

    /** A player as the SDK's Account reads it. */
    public static Map<String, Object> account(Player player) {
        Map<String, Object> account = new LinkedHashMap<String, Object>();
        account.put("userId", player.uid);
        account.put("userName", player.name);
        account.put("token", player.token);
        account.put("nick", player.nick);
        account.put("avatar", player.avatar);
        account.put("phone", player.phone);
        account.put("showCellphone", mask(player.phone));
        account.put("email", player.email);
        account.put("platform", player.temp ? -1 : player.platform);
        account.put("gmAccount", player.gm);
        account.put("newAccount", player.newAccount);
        account.put("qrCodeAccountPlatform", player.qrCodePlatform);
        account.put("loginTip", player.loginTip);
        if (player.realName != null) {
            Map<String, Object> identification = new LinkedHashMap<String, Object>();
            identification.put("realName", player.realName);
            identification.put("age", player.age);
            identification.put("sex", player.sex);
            identification.put("civicType", player.civicType);
            account.put("identification", identification);
        }
        return account;
    }

    private static String mask(String phone) {
        return phone == null || phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    private Map<String, Object> init(Map<String, String> params) throws AccountServer.ApiError {
        server.checkApp(params);
        if (!server.apps.get(Integer.parseInt(params.get("appId"))).equals(params.get("appKey"))) {
            throw new AccountServer.ApiError(1001, "应用密钥错误");
        }
        Map<String, Object> deviceInfo = new LinkedHashMap<String, Object>();
        deviceInfo.put("type", Integer.parseInt(params.get("channelId")));
        deviceInfo.put("text", "android");
        synchronized (this) {
            deviceInfo.put("count", ++initCount);
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("deviceInfo", deviceInfo);
        answer.put("callbackInfo", terms);
        return answer;
    }

    /** The named player, registered on first use (newAccount), with a new token. */
    private synchronized Map<String, Object> login(String name, String password, int platform) throws AccountServer.ApiError {
        Player player = server.findByName(name);
        if (player == null) {
            player = server.addPlayer(name, password);
            player.platform = platform;
            player.newAccount = true;
        } else if (player.platform != platform || player.password != null && !player.password.equals(password)) {
            // an account login never opens a WeChat player, nor a WeChat sign-in an account player
            throw new AccountServer.ApiError(10002, "账号或密码错误");
        } else {
            player.newAccount = false;
        }
        player.token = UUID.randomUUID().toString();
        return account(player);
    }
}
