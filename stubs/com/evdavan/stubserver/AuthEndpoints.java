package com.evdavan.stubserver;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the account server's auth and scan-code calls: the auth config, phone codes (voice
 * and SMS), one-click tokens, identity and face checks, who authorised which QR value, and the QR
 * sessions a PC shows (PC login, auth, charge), which a test's call creates in the PC's place.
 */
public class AuthEndpoints {

    /** QR session types, as the SDK's ScanCodeInfo reads them; any other is unsupported there. */
    public static final int QR_PC_LOGIN = 1;
    public static final int QR_AUTH = 2;
    public static final int QR_CHARGE = 3;

    public static final long QR_LIFETIME_MS = 10 * 60 * 1000L;

    private final AccountServer server;
    private final Random random = new Random();
    private final AtomicLong nextId = new AtomicLong(900001);

    private volatile int[] authSteps = {101, 103, 102};
    private volatile int[] identitySteps = {201, 202};

    /** The last code sent to each phone. */
    private final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    /** SMS tickets not yet verified: ticket to uid. */
    private final Map<String, Long> tickets = new ConcurrentHashMap<String, Long>();
    private final Set<String> usedTokens = ConcurrentHashMap.newKeySet();
    /** Face verify orders: orderNo to "uid faceId". */
    private final Map<String, String> faceOrders = new ConcurrentHashMap<String, String>();
    /** QR value to the player that authorised it, and how (1 mobile, 2 identity). */
    private final Map<String, Player> authorisers = new ConcurrentHashMap<String, Player>();
    private final Map<String, Integer> authTypes = new ConcurrentHashMap<String, Integer>();
    private final Map<String, QrSession> sessions = new ConcurrentHashMap<String, QrSession>();
    private final Map<Long, Map<String, Object>> chargeOrders = new ConcurrentHashMap<Long, Map<String, Object>>();

    private static class QrSession {
        int type;
        String gameName;
        String pcAppId;
        long orderId;
        long created = System.currentTimeMillis();
        boolean expired;
        Long loggedInBy;
    }

    AuthEndpoints(AccountServer server) {
        this.server = server;
        for (final String path : new String[]{"/auth/config", "/auth/code/send", "/auth/code/verify", "/auth/token/verify",
                "/auth/identity/info", "/auth/face/submit", "/auth/face/info", "/auth/face/result", "/auth/result/query",
                "/scan/check", "/scan/pc_login", "/scan/charge"}) {
            server.route(path, new AccountServer.Handler() {
                @Override
                public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                    return serve(path, params);
                }
            });
        }
    }

    /** The mobile steps, tried in this order: 101 one-click, 102 voice-code page, 103 SMS code. */
    public void setAuthSteps(int... types) {
        authSteps = types;
    }

    /** The identity steps, taken in turn: 201 face capture, 202 face verify service. */
    public void setIdentitySteps(int... types) {
        identitySteps = types;
    }

    /** The last code sent to phone (voice or SMS), or null. */
    public String getCode(String phone) {
        return codes.get(phone);
    }

    /** A PC asks to be logged in to gameName: the QR value it shows. */
    public String createPcLoginSession(String gameName, String pcAppId) {
        QrSession session = new QrSession();
        session.gameName = gameName;
        session.pcAppId = pcAppId;
        return addSession(session, QR_PC_LOGIN);
    }

    /** A QR code of the given type (QR_AUTH, or one the SDK does not handle). */
    public String createSession(int type) {
        return addSession(new QrSession(), type);
    }

    /** A PC asks the player to pay an order of price for description: the QR value it shows. */
    public String createChargeSession(String description, int price) {
        long orderId = nextId.getAndIncrement();
        Map<String, Object> order = new LinkedHashMap<String, Object>();
        order.put("orderNo", String.valueOf(orderId));
        order.put("price", price);
        order.put("description", description);
        order.put("goodId", "charge_" + orderId);
        order.put("goodInfo", description);
        order.put("goodNum", 1);
        chargeOrders.put(orderId, order);
        QrSession session = new QrSession();
        session.orderId = orderId;
        return addSession(session, QR_CHARGE);
    }

    public long getChargeOrderId(String qrValue) {
        QrSession session = sessions.get(qrValue);
        return session == null ? 0 : session.orderId;
    }

    /** The PC stops showing the code (or its time ran out). */
    public void expireSession(String qrValue) {
        sessions.get(qrValue).expired = true;
    }

    /** The uid the PC session was logged in with, or null while it waits. */
    public Long getPcLoginUser(String qrValue) {
        return sessions.get(qrValue).loggedInBy;
    }

    private Object serve(String path, Map<String, String> params) throws AccountServer.ApiError {
        String qrValue = params.get("qr_value");
        if (path.equals("/auth/config")) {
            server.checkApp(params);
            Map<String, Object> steps = new LinkedHashMap<String, Object>();
            steps.put("authSteps", stepList(authSteps));
            steps.put("identityConfigs", stepList(identitySteps));
            return map("steps", steps);
        }
        if (path.equals("/auth/result/query")) {
            server.checkApp(params);
            Player player = qrValue == null ? null : authorisers.get(qrValue);
            if (player == null) {
                throw new AccountServer.ApiError(2201, "此二维码尚未授权");
            }
            Map<String, Object> result = map("qrValue", qrValue);
            result.put("userId", player.uid);
            result.put("authType", authTypes.get(qrValue));
            return result;
        }
        if (path.equals("/scan/charge")) {
            server.checkApp(params);
            Map<String, Object> order = chargeOrders.get(Long.parseLong(params.get("orderId")));
            if (order == null) {
                throw new AccountServer.ApiError(2301, "订单不存在");
            }
            return map("orderInfo", order);
        }
        Player player = server.authorized(params);
        if (path.startsWith("/auth/code/")) {
            String phone = params.get("phone");
            if (phone == null || !phone.equals(player.phone)) {
                throw new AccountServer.ApiError(2001, "该手机未绑定此账号");
            }
            if (path.endsWith("send")) {
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(phone, code);
                System.out.println("[AuthEndpoints] " + ("17".equals(params.get("type")) ? "voice" : "SMS") + " code for " + phone + ": " + code);
                return null;
            }
            // A right code is used up. auth "1" records the auth; otherwise the answer is a ticket
            // that /auth/token/verify takes once, as type 103.
            if (!params.get("code").equals(codes.get(phone))) {
                throw new AccountServer.ApiError(2002, "验证码错误");
            }
            codes.remove(phone);
            if ("1".equals(params.get("auth"))) {
                recordAuth(player, 1, qrValue);
                return null;
            }
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, player.uid);
            return ticket;
        }
        if (path.equals("/auth/token/verify")) {
            String token = String.valueOf(params.get("authToken"));
            String type = params.get("type");
            // A one-click token ("cmcc-<appId>-<line number>-<nonce>") is good once, for the player whose phone it names.
            String[] parts = token.split("-", 4);
            boolean good = "101".equals(type) ? parts.length == 4 && parts[0].equals("cmcc")
                    && parts[2].equals(player.phone) && usedTokens.add(token)
                    : "103".equals(type) && Long.valueOf(player.uid).equals(tickets.remove(token));
            if (!good) {
                throw new AccountServer.ApiError(2003, "认证令牌被拒绝");
            }
            recordAuth(player, 1, qrValue);
            return null;
        }
        if (path.equals("/scan/check")) {
            QrSession session = liveSession(qrValue);
            Map<String, Object> info = map("qrValue", qrValue);
            info.put("type", session.type);
            info.put("gameName", session.gameName);
            info.put("pcAppId", session.pcAppId);
            info.put("orderId", session.orderId);
            Player authoriser = authorisers.get(qrValue);
            if (session.type == QR_AUTH && authoriser != null) {
                info.put("authorized", true);
                info.put("userId", authoriser.uid);
                info.put("token", authoriser.token);
            }
            return info;
        }
        if (path.equals("/scan/pc_login")) {
            // The code is used up: the PC is logged in and the code shows nothing more.
            QrSession session = liveSession(qrValue);
            if (session.type != QR_PC_LOGIN) {
                throw new AccountServer.ApiError(101, "不是电脑登录二维码");
            }
            session.loggedInBy = player.uid;
            session.expired = true;
            return null;
        }
        if (player.realName == null || player.idNo == null) {
            throw new AccountServer.ApiError(2101, "该账号未实名认证");
        }
        if (path.equals("/auth/identity/info")) {
            return map("idNo", player.idNo);
        }
        if (path.equals("/auth/face/info")) {
            String orderNo = "face" + nextId.getAndIncrement();
            String faceId = UUID.randomUUID().toString();
            faceOrders.put(orderNo, player.uid + " " + faceId);
            Map<String, Object> info = map("orderNo", orderNo);
            info.put("keyLicence", "stand-in-licence");
            info.put("userId", String.valueOf(player.uid));
            info.put("faceId", faceId);
            info.put("nonce", Long.toHexString(random.nextLong()));
            info.put("token", UUID.randomUUID().toString());
            info.put("sign", Long.toHexString(random.nextLong()));
            return info;
        }
        if (path.equals("/auth/face/result")) {
            if (!(player.uid + " " + params.get("faceId")).equals(faceOrders.remove(String.valueOf(params.get("orderNo"))))) {
                throw new AccountServer.ApiError(2105, "未知的刷脸认证单");
            }
        } else {
            // /auth/face/submit: the agreed contract ("1"), the id number, and a JPEG (FF D8).
            byte[] image = Base64.getDecoder().decode(String.valueOf(params.get("image")));
            if (!player.idNo.equals(params.get("idNo")) || !"1".equals(params.get("code"))
                    || image.length < 2 || image[0] != (byte) 0xff || image[1] != (byte) 0xd8) {
                throw new AccountServer.ApiError(2104, "人脸照片未通过");
            }
        }
        recordAuth(player, 2, qrValue);
        return null;
    }

    private void recordAuth(Player player, int authType, String qrValue) {
        if (qrValue != null && !qrValue.isEmpty()) {
            authorisers.put(qrValue, player);
            authTypes.put(qrValue, authType);
        }
    }

    private QrSession liveSession(String qrValue) throws AccountServer.ApiError {
        QrSession session = qrValue == null ? null : sessions.get(qrValue);
        if (session == null) {
            throw new AccountServer.ApiError(101, "无效的二维码");
        }
        if (session.expired || System.currentTimeMillis() - session.created > QR_LIFETIME_MS) {
            throw new AccountServer.ApiError(102, "二维码已过期");
        }
        return session;
    }

    private String addSession(QrSession session, int type) {
        session.type = type;
        String qrValue = "qr_" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(qrValue, session);
        return qrValue;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put(key, value);
        return map;
    }

    private static List<Map<String, Object>> stepList(int[] types) {
        List<Map<String, Object>> steps = new ArrayList<Map<String, Object>>();
        for (int type : types) {
            steps.add(map("type", type));
        }
        return steps;
    }
}
