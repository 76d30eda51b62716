package com.evdavan.stubserver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the account server's account-center calls (password, phone, real name, WM
 * passport, charge records, big R, forum and customer-service pages, avatars) and the state they
 * keep (verification codes, passports, records, finished orders).
 */
public class AccountEndpoints {

    /** Phone code types: 3 bind, 2 verify. */
    static final int CODE_BIND = 3;
    static final int CODE_VERIFY = 2;
    /** A finished payment of at least this makes its player a big R. */
    static final double BIG_R_AMOUNT = 100;
    /** A 1x1 PNG. */
    static final byte[] AVATAR = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final AccountServer server;
    private final Random random = new Random();
    /** Codes sent, by phone: {uid, type, code} of the last one. */
    private final Map<String, String[]> phoneCodes = new ConcurrentHashMap<String, String[]>();
    /** WM passports: account to {password, uid}. */
    private final Map<String, String[]> passports = new ConcurrentHashMap<String, String[]>();
    /** Records: {uid, id, type, amount, description, time}. */
    private final List<Object[]> records = new CopyOnWriteArrayList<Object[]>();
    /** Finished payments by "uid_gameId_cpOrderId": their amount. */
    private final Map<String, Double> finishedOrders = new ConcurrentHashMap<String, Double>();

    AccountEndpoints(final AccountServer server) {
        this.server = server;
        server.route("/account/password/change", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                Player player = server.authorized(params);
                String newPassword = params.get("newPassword");
                if (!String.valueOf(player.password).equals(params.get("oldPassword"))) {
                    throw new AccountServer.ApiError(20002, "原密码错误");
                }
                if (newPassword == null || newPassword.length() < 6) {
                    throw new AccountServer.ApiError(20001, "新密码至少需要6位");
                }
                player.password = newPassword;
                return null;
            }
        });
        server.route("/account/phone/sendCode", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                Player player = server.authorized(params);
                String phone = String.valueOf(params.get("phone"));
                String type = params.get("type");
                boolean bind = String.valueOf(CODE_BIND).equals(type);
                if (bind ? player.phone != null : !phone.equals(player.phone)) {
                    throw new AccountServer.ApiError(20011, bind ? "已绑定手机" : "不是已绑定的手机");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                phoneCodes.put(phone, new String[]{String.valueOf(player.uid), type, code});
                System.out.println("[AccountEndpoints] code for " + phone + ": " + code);
                return null;
            }
        });
        server.route("/account/phone/bind", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                Player player = takeCode(params, CODE_BIND);
                player.phone = params.get("phone");
                return LoginEndpoints.account(player);
            }
        });
        server.route("/account/phone/verify", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                takeCode(params, CODE_VERIFY);
                return null;
            }
        });
        server.route("/account/realname", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                Player player = server.authorized(params);
                String name = String.valueOf(params.get("realName")).trim();
                String idNo = String.valueOf(params.get("idNo")).trim().toUpperCase();
                if (player.realName != null) {
                    throw new AccountServer.ApiError(20020, "该账号已实名认证");
                }
                if (name.isEmpty() || !idNo.matches("\\d{17}[\\dX]")) {
                    throw new AccountServer.ApiError(20021, "姓名或身份证号无效");
                }
                player.realName = name;
                player.idNo = idNo;
                player.age = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(idNo.substring(6, 10));
                player.sex = (idNo.charAt(16) - '0') % 2 == 1 ? 1 : 2;
                player.civicType = 1;
                return LoginEndpoints.account(player).get("identification");
            }
        });
        server.route("/account/wmpassport/query", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                return passportData(server.authorized(params));
            }
        });
        server.route("/account/wmpassport/bind", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                Player player = server.authorized(params);
                String[] passport = passports.get(String.valueOf(params.get("wmAccount")));
                if (passport == null || !passport[0].equals(params.get("wmPassword"))) {
                    throw new AccountServer.ApiError(20031, "通行证账号或密码错误");
                }
                player.wmAccount = params.get("wmAccount");
                player.wmUid = passport[1];
                return passportData(player);
            }
        });
        server.route("/account/records/sync", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                Player player = server.authorized(params);
                // each type from the newest record the SDK holds of it
                String[] since = {"", params.get("chargeTime"), params.get("consumptionTime"), params.get("giftTime")};
                List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
                for (Object[] record : records) {
                    if (record[0].equals(player.uid) && (Long) record[5] > Long.parseLong(since[(Integer) record[2]])) {
                        Map<String, Object> item = new LinkedHashMap<String, Object>();
                        item.put("id", record[1]);
                        item.put("type", record[2]);
                        item.put("amount", record[3]);
                        item.put("description", record[4]);
                        item.put("time", record[5]);
                        data.add(item);
                    }
                }
                return data;
            }
        });
        server.route("/account/bigr/query", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                Player player = server.authorized(params);
                Double amount = finishedOrders.get(player.uid + "_" + params.get("gameId") + "_" + params.get("cpOrderId"));
                Map<String, Object> data = new LinkedHashMap<String, Object>();
                data.put("status", amount != null && amount >= BIG_R_AMOUNT ? 1 : 0);
                data.put("url", pageUrl("bigr", player));
                return data;
            }
        });
        server.route("/account/forum/url", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                Player player = server.authorized(params);
                return pageUrl("forum", player) + "&type=" + ("forum_show_customer".equals(params.get("type")) ? "customer" : "normal");
            }
        });
        AccountServer.Handler page = new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                Player player = server.authorized(params);
                params.remove("token");
                return page("Player " + player.nick + ": " + params);
            }
        };
        server.route("/account/bigr/page", page);
        server.route("/account/forum/page", page);
        server.route("/account/kefu/page", page);
        server.route("/account/avatar", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) {
                return AVATAR;
            }
        });
    }

    /** The last code sent to phone (printed too), or null. */
    public String getCode(String phone) {
        String[] code = phoneCodes.get(phone);
        return code == null ? null : code[2];
    }

    /** Makes a WM passport that a player may bind. */
    public void addWmPassport(String account, String password) {
        passports.put(account, new String[]{password, String.valueOf(700001 + passports.size())});
    }

    /** The address of the player's avatar image on this server. */
    public String avatarUrl(long uid) {
        return server.baseUrl() + "/account/avatar?uid=" + uid;
    }

    /** Adds a record of the given type (1 charge, 2 consumption, 3 gift) for the player, dated now. */
    public void addRecord(long uid, int type, String id, String amount, String description) {
        records.add(new Object[]{uid, id, type, amount, description, System.currentTimeMillis()});
    }

    /** A payment finished: kept for the big-R query and added to the player's charge records. */
    public void recordFinishedOrder(long uid, int gameId, String cpOrderId, double amount) {
        finishedOrders.put(uid + "_" + gameId + "_" + cpOrderId, amount);
        addRecord(uid, 1, cpOrderId, String.format("%.2f", amount), "game " + gameId);
    }

    /** Checks and uses up the code sent to the phone for this player and type. */
    private Player takeCode(Map<String, String> params, int type) throws AccountServer.ApiError {
        Player player = server.authorized(params);
        String[] sent = phoneCodes.get(String.valueOf(params.get("phone")));
        if (sent == null || !sent[0].equals(String.valueOf(player.uid)) || !sent[1].equals(String.valueOf(type))
                || !sent[2].equals(params.get("code"))) {
            throw new AccountServer.ApiError(20014, "验证码错误");
        }
        phoneCodes.remove(params.get("phone"));
        return player;
    }

    private static Map<String, Object> passportData(Player player) {
        if (player.wmAccount == null && player.wmUid == null) {
            return null;
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("wmAccount", player.wmAccount);
        data.put("wmUid", player.wmUid);
        return data;
    }

    private String pageUrl(String name, Player player) {
        return server.baseUrl() + "/account/" + name + "/page?userId=" + player.uid + "&token=" + player.token;
    }

    private static byte[] page(String text) {
        return ("<html><body><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
