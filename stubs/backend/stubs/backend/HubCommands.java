/*
 * Stand-in for the backend's rent-treasure (富租宝) account commands (not part of the app):
 * account 4011, transfer-in order 4012, trade records 4000, withdraw 4013 and its record 4008, the
 * used-subsidy record 4040, rent pay plans 6033 / delete 6034.
 * The rent-treasure balance is the user's "richAmount" (the user's "amount" is the wallet that
 * balance pay 1003 takes from), the income fields are the user's "income", "usedIncome" and
 * "yesterdayIncome". Trade records are db "records" (logType 1 转入, 2 转出, 3 使用, 4 收益), withdraw
 * requests db "exports" (data/hub.json); plans and landlords are
 * RentCommands' db "plans" and "landlords".
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class HubCommands {

    private static final String[] EXPORT_FIELDS = {"userId", "mobile", "drawMoney", "realName", "alipayAccount",
            "cardNumber", "bankName", "branchBankName", "provinceId", "provinceName", "cityId", "cityName"};

    static void register(Backend b) {
        b.on(4011, req -> account(b, req));
        b.on(4012, req -> transferIn(b, req));
        b.on(4000, req -> records(b, req));
        b.on(4013, req -> withdraw(b, req));
        b.on(4008, req -> exportDetail(b, req));
        b.on(4040, req -> usedDetail(b, req));
        b.on(6033, req -> plans(b, req));
        b.on(6034, req -> deletePlan(b, req));
        b.onPaid("rich", order -> {
            synchronized (b.db) {
                JsonObject u = b.userById(Backend.str(order, "userId"));
                BigDecimal price = new BigDecimal(Backend.str(order, "price"));
                u.addProperty("richAmount", money(u, "richAmount").add(price));
                addRecord(b, u, 1, 1, price, "富租宝转入", 3, Backend.str(order, "orderNo"));
            }
        });
    }

    /** 4011 {withTradeQuery}: UserAccount; with trades, the newest 5 transfer-in and out records. */
    private static Backend.Reply account(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        if (u == null) {
            return Backend.fail(-1);
        }
        synchronized (b.db) {
            JsonObject a = new JsonObject();
            a.addProperty("amount", money(u, "richAmount"));
            a.addProperty("income", money(u, "income"));
            a.addProperty("usedIncome", money(u, "usedIncome"));
            a.addProperty("yesterdayIncome", money(u, "yesterdayIncome"));
            if (req.has("withTradeQuery") && req.get("withTradeQuery").getAsBoolean()) {
                JsonArray trades = new JsonArray();
                for (JsonObject r : records(b, u, 0)) {
                    int type = r.get("logType").getAsInt();
                    if ((type == 1 || type == 2) && trades.size() < 5) {
                        trades.add(r);
                    }
                }
                a.add("tradeList", trades);
            }
            return Backend.ok(a);
        }
    }

    /** 4012 {price}: an order for a whole-yuan transfer-in of 10..100000; paying it adds to richAmount. */
    private static Backend.Reply transferIn(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        int price;
        try {
            price = Integer.parseInt(Backend.str(req, "price"));
        } catch (RuntimeException e) {
            return Backend.fail(-1);
        }
        if (u == null || price < 10 || price > 100000) {
            return Backend.fail(-1);
        }
        JsonObject r = Backend.result(true);
        r.addProperty("orderNo", b.newOrder("rich", u, String.valueOf(price), "富租宝转入"));
        r.addProperty("price", String.valueOf(price));
        return Backend.ok(r);
    }

    /** 4000 {logType, start (page from 1), rows}: Page of the user's records of that type, newest first. */
    private static Backend.Reply records(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        if (u == null) {
            return Backend.fail(-1);
        }
        int start = Integer.parseInt(Backend.str(req, "start"));
        int rows = Integer.parseInt(Backend.str(req, "rows"));
        List<JsonObject> mine;
        synchronized (b.db) {
            mine = records(b, u, Integer.parseInt(Backend.str(req, "logType")));
        }
        return Backend.ok(Backend.page(mine, start, rows));
    }

    /**
     * 4013: -2006 when safeCode is not the CODE_DRAW_MONEY code last sent to the user's mobile, -2
     * when drawMoney is above richAmount. To the app's own account (receiveType 2) the money goes to
     * the wallet at once; to Alipay or a bank card the request stays 处理中.
     */
    private static Backend.Reply withdraw(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        if (u == null) {
            return Backend.fail(-1);
        }
        if (!AccountCommands.checkSmsCode(b, Backend.str(u, "mobile"), "CODE_DRAW_MONEY", Backend.str(req, "safeCode"))) {
            return Backend.fail(-2006);
        }
        BigDecimal draw;
        int receiveType;
        try {
            draw = new BigDecimal(Backend.str(req, "drawMoney"));
            receiveType = Integer.parseInt(Backend.str(req, "receiveType"));
        } catch (RuntimeException e) {
            return Backend.fail(-1);
        }
        if (draw.signum() <= 0 || receiveType < 0 || receiveType > 2) {
            return Backend.fail(-1);
        }
        synchronized (b.db) {
            if (draw.compareTo(money(u, "richAmount")) > 0) {
                return Backend.fail(-2);
            }
            u.addProperty("richAmount", money(u, "richAmount").subtract(draw));
            boolean toWallet = receiveType == 2;
            if (toWallet) {
                u.addProperty("amount", money(u, "amount").add(draw));
            }
            JsonObject record = addRecord(b, u, 2, toWallet ? 12 : 2, draw, toWallet ? "转出到快有家账户" : "提现", toWallet ? 3 : 1, null);
            JsonObject export = new JsonObject();
            for (String key : EXPORT_FIELDS) {
                export.addProperty(key, Backend.str(req, key));
            }
            export.addProperty("userId", Backend.str(u, "userId"));
            export.addProperty("userName", Backend.str(u, "userName"));
            export.addProperty("receiveType", receiveType);
            export.add("tradeLogId", record.get("tradeLogId"));
            export.add("createTime", record.get("createTime"));
            export.addProperty("desc", toWallet ? "转出成功" : "处理中");
            b.array("exports").add(export);
        }
        return Backend.ok(Backend.result(true));
    }

    /** 4008 {tradeLogId}: the user's withdraw request (UserExportCoupons). */
    private static Backend.Reply exportDetail(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        synchronized (b.db) {
            for (JsonElement e : b.array("exports")) {
                JsonObject x = e.getAsJsonObject();
                if (u != null && Backend.str(u, "userId").equals(Backend.str(x, "userId"))
                        && Backend.str(x, "tradeLogId").equals(Backend.str(req, "tradeLogId"))) {
                    return Backend.ok(x);
                }
            }
        }
        return Backend.fail(-1);
    }

    /**
     * 4040 {bankId, tradeLogId, orderNo}: the used-subsidy record as a LandlordEntity: the landlord
     * it paid, with the record's order, time, amount (payPrice) and state (payStatus).
     */
    private static Backend.Reply usedDetail(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        if (u == null) {
            return Backend.fail(-1);
        }
        synchronized (b.db) {
            for (JsonObject r : records(b, u, 3)) {
                if (Backend.str(r, "tradeLogId").equals(Backend.str(req, "tradeLogId"))) {
                    JsonObject landlord = null;
                    for (JsonElement e : b.array("landlords")) {
                        JsonObject l = e.getAsJsonObject();
                        if (Backend.str(u, "userId").equals(Backend.str(l, "userId"))
                                && Backend.str(l, "id").equals(Backend.str(req, "bankId"))) {
                            landlord = l.deepCopy();
                        }
                    }
                    if (landlord == null) {
                        return Backend.fail(-7);
                    }
                    landlord.add("orderNo", r.get("orderNo"));
                    landlord.add("tradeLogId", r.get("tradeLogId"));
                    landlord.add("createTime", r.get("createTime"));
                    landlord.add("payPrice", r.get("amount"));
                    landlord.add("payStatus", r.get("state"));
                    return Backend.ok(landlord);
                }
            }
        }
        return Backend.fail(-1);
    }

    /** 6033: the user's rent pay plans. */
    private static Backend.Reply plans(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        if (u == null) {
            return Backend.fail(-1);
        }
        JsonArray out = new JsonArray();
        synchronized (b.db) {
            for (JsonElement e : b.array("plans")) {
                if (Backend.str(u, "userId").equals(Backend.str(e.getAsJsonObject(), "userId"))) {
                    out.add(e.deepCopy());
                }
            }
        }
        return Backend.ok(out);
    }

    /** 6034 {planId}: deletes one of the user's plans. */
    private static Backend.Reply deletePlan(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        synchronized (b.db) {
            for (Iterator<JsonElement> it = b.array("plans").iterator(); u != null && it.hasNext(); ) {
                JsonObject p = it.next().getAsJsonObject();
                if (Backend.str(u, "userId").equals(Backend.str(p, "userId"))
                        && Backend.str(p, "planId").equals(Backend.str(req, "planId"))) {
                    it.remove();
                    return Backend.ok(Backend.result(true));
                }
            }
        }
        return Backend.fail(-1);
    }

    /** The user's records, newest first; logType 0 for all types. Call inside synchronized (db). */
    private static List<JsonObject> records(Backend b, JsonObject u, int logType) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : b.array("records")) {
            JsonObject r = e.getAsJsonObject();
            if (Backend.str(u, "userId").equals(Backend.str(r, "userId"))
                    && (logType == 0 || r.get("logType").getAsInt() == logType)) {
                mine.add(0, r.deepCopy());
            }
        }
        return mine;
    }

    /** Call inside synchronized (db). */
    static JsonObject addRecord(Backend b, JsonObject u, int logType, int tradeId, BigDecimal amount,
                                        String desc, int state, String orderNo) {
        JsonObject record = new JsonObject();
        record.addProperty("userId", Backend.str(u, "userId"));
        record.addProperty("logType", logType);
        record.addProperty("tradeId", tradeId);
        record.addProperty("amount", amount);
        record.addProperty("desc", desc);
        record.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        record.addProperty("state", state);
        record.addProperty("tradeLogId", b.array("records").size() + 1);
        record.addProperty("orderNo", orderNo);
        record.addProperty("ownerUserId", "");
        b.array("records").add(record);
        return record;
    }

    private static BigDecimal money(JsonObject u, String key) {
        return u.has(key) ? u.get(key).getAsBigDecimal() : BigDecimal.ZERO;
    }
}
