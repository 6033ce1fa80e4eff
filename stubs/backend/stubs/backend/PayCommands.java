package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the payment and wallet side of the backend: balance pay (1003), the broker wallet
 * (1505), recharge orders (5016), account statements (5013), and on HTTP 8080 the Alipay / WeChat
 * sign info, the JD wap cashier page and the trade query the SDK stand-ins (stubs/sdk) ask.
 * A user's balance is the user's "amount"; money moves are logged in db "accountSerials".
 * An order is paid only by balance pay here or by Backend.pay (a test's own call standing in for
 * the pay provider's notice); the SDK stand-ins and the wap page only report that state.
 */
final class PayCommands {

    static void register(Backend b) {
        b.on(1003, req -> balancePay(b, req));
        b.on(1505, req -> accountInfo(b, req));
        b.on(5016, req -> recharge(b, req));
        b.on(5013, req -> serials(b, req));
        b.onPaid("recharge", order -> {
            JsonObject user = b.userById(Backend.str(order, "userId"));
            if (user != null) {
                move(b, user, new BigDecimal(Backend.str(order, "price")), "账户充值");
            }
        });
        b.onHttp("/alipay/getSignInfo", (m, q, body, ct) -> {
            JsonObject order = order(b, q.get("orderNo"), q.get("userId"));
            if (order == null) {
                return Backend.text(404, "no such order");
            }
            String info = "partner=\"2088000000000000\"&seller_id=\"pay@example.com\"&out_trade_no=\""
                    + Backend.str(order, "orderNo") + "\"&subject=\"" + Backend.str(order, "title")
                    + "\"&body=\"" + Backend.str(order, "title") + "\"&total_fee=\"" + Backend.str(order, "price")
                    + "\"&service=\"mobile.securitypay.pay\""
                    + "&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\"";
            JsonObject reply = new JsonObject();
            // The sign here is a plain SHA-256 hex digest of the string, made with no key, and
            // sign_type is "SHA256". Alipay's own mobile.securitypay.pay service instead checks an
            // RSA signature made with the merchant's private key.
            reply.addProperty("inputInfo", info + "&sign=\"" + digest(info) + "\"&sign_type=\"SHA256\"");
            return json(reply);
        });
        b.onHttp("/weixin/getSignInfo", (m, q, body, ct) -> {
            JsonObject order = order(b, q.get("orderNo"), q.get("userId"));
            if (order == null) {
                return Backend.text(404, "no such order");
            }
            JsonObject reply = new JsonObject();
            synchronized (b.db) {
                order.addProperty("prepayId", "wx" + Backend.str(order, "orderNo"));
            }
            // This reply has no appid or package field, and its sign is a SHA-256 hex digest of
            // its JSON text. WeChat's app pay request also needs appid and package "Sign=WXPay",
            // and its sign is made over the sorted key=value pairs with the merchant's API key.
            reply.addProperty("partnerid", "1900000109");
            reply.addProperty("prepayid", Backend.str(order, "prepayId"));
            reply.addProperty("noncestr", Long.toHexString(System.nanoTime()));
            reply.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            reply.addProperty("sign", digest(reply.toString()));
            return json(reply);
        });
        // the trade query of the SDK stand-ins (stubs.sdk.PayServer): by orderNo (Alipay) or prepayId (WeChat)
        b.onHttp("/pay/query", (m, q, body, ct) -> {
            String key = q.containsKey("prepayId") ? "prepayId" : "orderNo";
            JsonObject order = b.order(key, q.get(key));
            return order == null ? Backend.text(404, "no such trade") : Backend.text(200, paid(b, order) ? "paid" : "unpaid");
        });
        b.onHttp("/wap/jd/toPay", (m, q, body, ct) -> {
            JsonObject order = order(b, q.get("orderNo"), q.get("userId"));
            if (order == null) {
                return Backend.text(404, "no such order");
            }
            String no = Backend.str(order, "orderNo");
            boolean paid = paid(b, order);
            String html = "<html><head><meta charset=\"utf-8\"><title>京东支付</title></head><body>"
                    + "<p>" + Backend.str(order, "title") + "</p><p>订单号：" + no + "</p>"
                    + "<p>金额：" + Backend.str(order, "price") + "元</p>"
                    + "<p>" + (paid ? "支付成功" : "未支付") + "</p>"
                    + "<button onclick=\"appWapPay.clickOnAndroid('" + no + "', " + paid + ", 4)\">返回商户</button>"
                    + "</body></html>";
            return Backend.http(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** 1003 {userId, orderNo}: pays the order from the balance; -1002 when the balance is short. */
    private static Backend.Reply balancePay(Backend b, JsonObject req) {
        JsonObject user = b.user(req);
        JsonObject order = user == null ? null : order(b, Backend.str(req, "orderNo"), Backend.str(user, "userId"));
        if (order == null || paid(b, order)) {
            return Backend.fail(-1);
        }
        BigDecimal price = new BigDecimal(Backend.str(order, "price"));
        synchronized (b.db) {
            if (balance(user).compareTo(price) < 0) {
                return Backend.fail(-1002);
            }
            move(b, user, price.negate(), Backend.str(order, "title"));
        }
        b.pay(Backend.str(order, "orderNo"));
        JsonObject result = Backend.result(true);
        result.addProperty("orderNo", Backend.str(order, "orderNo"));
        result.addProperty("price", Backend.str(order, "price"));
        return Backend.ok(result);
    }

    /** 1505 {userId}: UserAccountInfo. */
    private static Backend.Reply accountInfo(Backend b, JsonObject req) {
        JsonObject user = b.self(req);
        if (user == null) {
            return Backend.fail(-1);
        }
        JsonObject result = new JsonObject();
        synchronized (b.db) {
            int earnest = user.has("earnestMoney") ? user.get("earnestMoney").getAsInt() : 0;
            int earnestStatus = user.has("earnestStatus") ? user.get("earnestStatus").getAsInt() : 0;
            result.addProperty("currentMoney", balance(user).setScale(2, RoundingMode.HALF_UP).toPlainString());
            result.addProperty("earnestMoney", earnest);
            result.addProperty("canGiveBack", earnestStatus != 0 && earnest > 0);
            result.addProperty("userId", Backend.str(user, "userId"));
        }
        return Backend.ok(result);
    }

    /** 5016 {price, userId}: a recharge order; paying it adds price to the balance. */
    private static Backend.Reply recharge(Backend b, JsonObject req) {
        JsonObject user = b.self(req);
        BigDecimal price;
        try {
            price = new BigDecimal(Backend.str(req, "price"));
        } catch (RuntimeException e) {
            return Backend.fail(-1);
        }
        if (user == null || price.signum() <= 0) {
            return Backend.fail(-1);
        }
        JsonObject result = Backend.result(true);
        result.addProperty("orderNo", b.newOrder("recharge", user, price.toPlainString(), "账户充值"));
        result.addProperty("price", price.toPlainString());
        return Backend.ok(result);
    }

    /** 5013 {userId, start (page from 1), rows}: Page of the user's money moves, newest first. */
    private static Backend.Reply serials(Backend b, JsonObject req) {
        JsonObject user = b.self(req);
        if (user == null) {
            return Backend.fail(-1);
        }
        int start = Integer.parseInt(Backend.str(req, "start"));
        int rows = Integer.parseInt(Backend.str(req, "rows"));
        List<JsonElement> mine = new ArrayList<>();
        synchronized (b.db) {
            for (JsonElement e : b.array("accountSerials")) {
                if (Backend.str(user, "userId").equals(Backend.str(e.getAsJsonObject(), "userId"))) {
                    mine.add(0, e.deepCopy());
                }
            }
        }
        return Backend.ok(Backend.page(mine, start, rows));
    }

    private static BigDecimal balance(JsonObject user) {
        return user.has("amount") ? user.get("amount").getAsBigDecimal() : BigDecimal.ZERO;
    }

    /** Adds money (negative: takes it) to the user's balance and logs it. */
    private static void move(Backend b, JsonObject user, BigDecimal money, String desc) {
        synchronized (b.db) {
            user.addProperty("amount", balance(user).add(money));
            JsonObject serial = new JsonObject();
            serial.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
            serial.addProperty("desc", desc);
            serial.addProperty("logType", money.signum() >= 0 ? "1" : "2");
            serial.addProperty("money", money.abs().setScale(2, RoundingMode.HALF_UP).toPlainString());
            serial.addProperty("type", "0");
            serial.addProperty("userId", Backend.str(user, "userId"));
            b.array("accountSerials").add(serial);
        }
    }

    /** The order, if it is the user's. */
    private static JsonObject order(Backend b, String orderNo, String userId) {
        JsonObject order = b.order("orderNo", orderNo);
        return order != null && userId != null && userId.equals(Backend.str(order, "userId")) ? order : null;
    }

    private static boolean paid(Backend b, JsonObject order) {
        synchronized (b.db) {
            return order.get("paid").getAsBoolean();
        }
    }

    private static Backend.HttpReply json(JsonObject o) {
        return Backend.http(200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String digest(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
