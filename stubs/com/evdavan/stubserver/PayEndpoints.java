package com.evdavan.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the pay server's calls: the pay types, coins (every player starts at 0 until a
 * test's credit), coins orders paid from the balance, third-party orders (unpaid; the stand-in
 * holds no signing key, so their signedData is empty), the order query and charge codes a
 * logged-in phone scans and pays. Amounts are in hundredths (1999 is 19.99); one coin pays 1.00.
 */
public class PayEndpoints {

    /** An order as the server keeps it. */
    public static class Order {
        public long id;
        public long uid;
        public int appId;
        /** 0 for a charge a PC shows as a QR code. */
        public int payType;
        /** The game's order number (for a phone paying a charge code: the charge's order id). */
        public String appOrder;
        public int amount;
        public String roleId;
        public volatile boolean paid;
    }

    private final AccountServer server;
    private final AtomicLong nextOrder = new AtomicLong(100000001);
    private final Map<Long, Order> orders = new ConcurrentHashMap<Long, Order>();

    private volatile boolean extraPayType;

    PayEndpoints(AccountServer server) {
        this.server = server;
        server.route("/pay/types", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                player(params);
                List<Map<String, Object>> types = new ArrayList<Map<String, Object>>();
                types.add(payType(1, "游戏币"));
                types.add(payType(6, "支付宝"));
                types.add(payType(9, "微信支付"));
                if (extraPayType) {
                    types.add(payType(8, "其他支付"));
                }
                return types;
            }
        });
        server.route("/pay/coins/order", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                return orderData(newOrder(player(params), params, 1, params.get("orderNo"), params.get("price"), 0));
            }
        });
        server.route("/pay/coins/balance", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                return player(params).coins;
            }
        });
        server.route("/pay/coins/pay", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                payWithCoins(player(params), ownOrder(params));
                return null;
            }
        });
        server.route("/pay/order/create", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                int payType = (int) parse(params.get("payType"));
                if (payType <= 1) {
                    throw new AccountServer.ApiError(3006, "不是第三方支付方式");
                }
                Map<String, Object> data = orderData(newOrder(player(params), params, payType, params.get("appOrder"),
                        params.get("amount"), 0));
                // Signing needs the key the SDK's public key belongs to, which only the real server has.
                data.put("signedData", "");
                return data;
            }
        });
        server.route("/pay/order/query", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                if (!ownOrder(params).paid) {
                    throw new AccountServer.ApiError(3002, "订单尚未支付");
                }
                return null;
            }
        });
        // The QR session comes from the auth endpoints; a phone paying its order (whose app order is the
        // session's order id) pays this charge.
        server.route("/pay/charge/create", new AccountServer.Handler() {
            @Override
            public Object handle(Map<String, String> params) throws AccountServer.ApiError {
                Player player = player(params);
                String qrValue = server.auth.createChargeSession(params.get("description"), (int) parse(params.get("price")));
                Map<String, Object> data = orderData(newOrder(player, params, 0, params.get("orderNo"), params.get("price"),
                        server.auth.getChargeOrderId(qrValue)));
                data.put("qrValue", qrValue);
                return data;
            }
        });
    }

    /** A test's call: adds whole coins to the player's balance. */
    public void credit(long uid, long coins) {
        server.players.get(uid).coins += coins * 100;
    }

    /** The player's balance in hundredths of a coin. */
    public long getBalance(long uid) {
        return server.players.get(uid).coins;
    }

    /** With it the pay types include type 8 (the SDK still hides it without its own config). */
    public void setExtraPayType(boolean offered) {
        extraPayType = offered;
    }

    /** The latest order made for the game's order number, or null. */
    public Order findByAppOrder(String appOrder) {
        Order found = null;
        for (Order order : orders.values()) {
            if (appOrder.equals(order.appOrder) && (found == null || order.id > found.id)) {
                found = order;
            }
        }
        return found;
    }

    private Player player(Map<String, String> params) throws AccountServer.ApiError {
        server.checkApp(params);
        return server.authorized(params);
    }

    private static Map<String, Object> payType(int type, String name) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("payType", type);
        data.put("name", name);
        return data;
    }

    private static Map<String, Object> orderData(Order order) {
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("orderId", order.id);
        return data;
    }

    /** Type 0 is a charge, whose id the QR session gave. */
    private Order newOrder(Player player, Map<String, String> params, int payType, String appOrder, String amount,
                           long chargeId) throws AccountServer.ApiError {
        Order order = new Order();
        order.amount = (int) parse(amount);
        if (order.amount <= 0) {
            throw new AccountServer.ApiError(3005, "订单没有价格");
        }
        order.id = payType == 0 ? chargeId : nextOrder.getAndIncrement();
        order.uid = player.uid;
        order.appId = (int) parse(params.get("appId"));
        order.payType = payType;
        order.appOrder = appOrder;
        order.roleId = params.get("roleId");
        orders.put(order.id, order);
        return order;
    }

    private Order ownOrder(Map<String, String> params) throws AccountServer.ApiError {
        Player player = player(params);
        Order order = orders.get(parse(params.get("orderId")));
        if (order == null || order.uid != player.uid) {
            throw new AccountServer.ApiError(3001, "订单不存在");
        }
        return order;
    }

    private synchronized void payWithCoins(Player player, Order order) throws AccountServer.ApiError {
        if (order.payType != 1 || order.paid) {
            throw new AccountServer.ApiError(3004, "不是未支付的游戏币订单");
        }
        if (player.coins < order.amount) {
            throw new AccountServer.ApiError(3003, String.format("游戏币余额不足：余额%.2f，价格%.2f",
                    player.coins / 100.0, order.amount / 100.0));
        }
        player.coins -= order.amount;
        paid(order);
    }

    // A finished payment goes to the account center's records; paying the order of a charge code pays the charge.
    private void paid(Order order) {
        order.paid = true;
        server.account.recordFinishedOrder(order.uid, order.appId, order.appOrder, order.amount / 100.0);
        Order charge = order.payType == 0 ? null : orders.get(parse(order.appOrder));
        if (charge != null && charge.payType == 0 && !charge.paid) {
            paid(charge);
        }
    }

    private static long parse(String value) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
