/*
 * Stand-in for the backend's pay-rent-with-subsidy commands (not part of the app): landlord list
 * 4003, add 4005 / edit 3999, delete 4004; pay rent 4001 and the order for the uncovered part
 * 4002; the pay result of such an order 6014.
 * Landlords are db "landlords" and plans db "plans" (data/rent.json), each kept per user by
 * "userId"; a plan is its landlord's record plus planId, payPrice, payDate, payStatus. The subsidy
 * is the user's income - usedIncome. A rent order (kind "rent") records what was paid from the
 * subsidy (subsidyPay) and what is left to pay (price); a paid one adds a used-subsidy trade record
 * (logType 3) to db "records".
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

final class RentCommands {

    private static final String[] LANDLORD_FIELDS = {"friendName", "friendMobile", "friendAddress",
            "friendProvinceId", "friendProvinceName", "friendCityId", "friendCityName", "friendAreaId",
            "friendAreaName", "houseApart", "rentPrice", "accountName", "accountId", "provinceId",
            "provinceName", "cityId", "cityName", "bankName", "subBankName"};

    static void register(Backend b) {
        b.on(4003, req -> list(b, req));
        b.on(4005, req -> save(b, req, false));
        b.on(3999, req -> save(b, req, true));
        b.on(4004, req -> delete(b, req));
        b.on(4001, req -> payRent(b, req));
        b.on(4002, req -> orderForRest(b, req));
        b.on(6014, req -> payResult(b, req));
        b.onPaid("rent", order -> rentPaid(b, order));
    }

    private static Backend.Reply list(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        if (u == null) {
            return Backend.fail(-1);
        }
        synchronized (b.db) {
            JsonArray out = new JsonArray();
            for (JsonElement e : b.array("landlords")) {
                if (Backend.str(u, "userId").equals(Backend.str(e.getAsJsonObject(), "userId"))) {
                    out.add(e);
                }
            }
            return Backend.ok(out);
        }
    }

    /** 4005 creates, 3999 updates by id; -8 own account, -7 unknown account, -9 more than 3 tenants. */
    private static Backend.Reply save(Backend b, JsonObject req, boolean edit) {
        JsonObject u = b.user(req);
        if (u == null) {
            return Backend.fail(-1);
        }
        String userId = Backend.str(u, "userId");
        int accountType = Integer.parseInt(Backend.str(req, "accountType"));
        String accountName = Backend.str(req, "accountName");
        String accountId = Backend.str(req, "accountId");
        synchronized (b.db) {
            if (accountType == 2) {
                if (accountName.equals(Backend.str(u, "userName")) || accountName.equals(Backend.str(u, "mobile"))) {
                    return Backend.fail(-8);
                }
                if (AccountCommands.byName(b, accountName) == null) {
                    return Backend.fail(-7);
                }
            }
            // other tenants paying rent to the same account
            Set<String> tenants = new HashSet<>();
            for (JsonElement e : b.array("landlords")) {
                JsonObject l = e.getAsJsonObject();
                if (!userId.equals(Backend.str(l, "userId")) && l.get("accountType").getAsInt() == accountType
                        && (accountType == 2 ? accountName : accountId).equals(Backend.str(l, accountType == 2 ? "accountName" : "accountId"))) {
                    tenants.add(Backend.str(l, "userId"));
                }
            }
            if (tenants.size() >= 3) {
                return Backend.fail(-9);
            }
            JsonObject landlord;
            if (edit) {
                landlord = find(b, "landlords", "id", Backend.str(req, "id"), userId);
                if (landlord == null) {
                    return Backend.fail(-1);
                }
            } else {
                landlord = new JsonObject();
                int id = 1;
                for (JsonElement e : b.array("landlords")) {
                    id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
                }
                landlord.addProperty("id", String.valueOf(id));
                landlord.addProperty("userId", userId);
                landlord.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
                b.array("landlords").add(landlord);
            }
            for (String key : LANDLORD_FIELDS) {
                landlord.addProperty(key, Backend.str(req, key));
            }
            landlord.addProperty("accountType", accountType);
            return Backend.ok(Backend.result(true));
        }
    }

    private static Backend.Reply delete(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        if (u == null || !req.has("idList") || !req.get("idList").isJsonArray()) {
            return Backend.fail(-1);
        }
        Set<String> ids = new HashSet<>();
        for (JsonElement e : req.getAsJsonArray("idList")) {
            ids.add(e.getAsString());
        }
        synchronized (b.db) {
            for (Iterator<JsonElement> it = b.array("landlords").iterator(); it.hasNext(); ) {
                JsonObject l = it.next().getAsJsonObject();
                if (Backend.str(u, "userId").equals(Backend.str(l, "userId")) && ids.contains(Backend.str(l, "id"))) {
                    it.remove();
                }
            }
        }
        return Backend.ok(Backend.result(true));
    }

    /** 0 when the subsidy covers price (paid at once), -1002 when the rest must be paid (4002). */
    private static Backend.Reply payRent(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        if (u == null) {
            return Backend.fail(-1);
        }
        if (!AccountCommands.checkSmsCode(b, Backend.str(u, "mobile"), "CODE_DRAW_MONEY", Backend.str(req, "safeCode"))) {
            return Backend.fail(-2006);
        }
        BigDecimal price = new BigDecimal(Backend.str(req, "price"));
        synchronized (b.db) {
            JsonObject target = target(b, req, u);
            Backend.Reply refused = refused(u, target);
            if (refused != null) {
                return refused;
            }
            if (subsidy(u).compareTo(price) < 0) {
                return Backend.fail(-1002);
            }
            String orderNo = b.newOrder("rent", u, "0", "支付房租");
            fillOrder(b.order("orderNo", orderNo), target, price, price);
            b.pay(orderNo);
            JsonObject result = Backend.result(true);
            result.addProperty("orderNo", orderNo);
            return Backend.ok(result);
        }
    }

    /** The order for the part the subsidy does not cover; its price is what the payment screen charges. */
    private static Backend.Reply orderForRest(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        if (u == null) {
            return Backend.fail(-1);
        }
        BigDecimal price = new BigDecimal(Backend.str(req, "willPayPrice"));
        synchronized (b.db) {
            JsonObject target = target(b, req, u);
            Backend.Reply refused = refused(u, target);
            if (refused != null) {
                return refused;
            }
            BigDecimal subsidy = subsidy(u).max(BigDecimal.ZERO);
            BigDecimal rest = price.subtract(subsidy);
            if (rest.signum() <= 0) {
                return Backend.fail(-1);
            }
            String orderNo = b.newOrder("rent", u, rest.toPlainString(), "支付房租");
            fillOrder(b.order("orderNo", orderNo), target, price, subsidy);
            JsonObject result = Backend.result(true);
            result.addProperty("orderNo", orderNo);
            result.addProperty("price", rest.toPlainString());
            return Backend.ok(result);
        }
    }

    private static Backend.Reply payResult(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        if (u == null) {
            return Backend.fail(-1);
        }
        synchronized (b.db) {
            JsonObject order = b.order("orderNo", Backend.str(req, "orderNo"));
            if (order == null || !"rent".equals(Backend.str(order, "kind"))
                    || !Backend.str(u, "userId").equals(Backend.str(order, "userId"))) {
                return Backend.fail(-1);
            }
            boolean paid = order.get("paid").getAsBoolean();
            JsonObject r = new JsonObject();
            r.addProperty("payStatus", paid);
            r.addProperty("payStatusDesc", paid ? "支付成功" : "未支付");
            r.addProperty("tradeStatus", paid);
            r.addProperty("tradeStatusDesc", paid ? "房租支付成功" : "房租尚未支付");
            r.add("tradePrice", order.get("willPayPrice"));
            r.add("rechargePrice", order.get("price"));
            return Backend.ok(r);
        }
    }

    /** A rent order is paid: the subsidy part becomes used income, the plan is paid, a record is kept. */
    private static void rentPaid(Backend b, JsonObject order) {
        synchronized (b.db) {
            JsonObject u = b.userById(Backend.str(order, "userId"));
            BigDecimal used = new BigDecimal(u.get("usedIncome").getAsString()).add(new BigDecimal(Backend.str(order, "subsidyPay")));
            u.addProperty("usedIncome", used);
            if (order.has("planId")) {
                JsonObject plan = find(b, "plans", "planId", Backend.str(order, "planId"), Backend.str(u, "userId"));
                if (plan != null) {
                    plan.addProperty("payStatus", 3);
                }
            }
            JsonObject record = HubCommands.addRecord(b, u, 3, 100, order.get("willPayPrice").getAsBigDecimal(), "支付房租", 3,
                    Backend.str(order, "orderNo"));
            record.addProperty("bankId", Integer.parseInt(Backend.str(order, "bankId")));
        }
    }

    private static void fillOrder(JsonObject order, JsonObject target, BigDecimal willPay, BigDecimal subsidyPay) {
        order.addProperty("willPayPrice", willPay);
        order.addProperty("subsidyPay", subsidyPay.toPlainString());
        if (target.has("planId")) {
            order.addProperty("planId", Backend.str(target, "planId"));
        }
        order.addProperty("bankId", Backend.str(target, "id"));
    }

    /** The landlord named by bankId, or the plan named by planId, of user u. */
    private static JsonObject target(Backend b, JsonObject req, JsonObject u) {
        String planId = Backend.str(req, "planId");
        if (planId != null) {
            return find(b, "plans", "planId", planId, Backend.str(u, "userId"));
        }
        return find(b, "landlords", "id", Backend.str(req, "bankId"), Backend.str(u, "userId"));
    }

    /** -7 when the request names no landlord or plan of u, -8 when it pays u's own account, else null. */
    private static Backend.Reply refused(JsonObject u, JsonObject target) {
        if (target == null) {
            return Backend.fail(-7);
        }
        String name = Backend.str(target, "accountName");
        boolean own = target.get("accountType").getAsInt() == 2
                && (Backend.str(u, "userName").equals(name) || Backend.str(u, "mobile").equals(name));
        return own ? Backend.fail(-8) : null;
    }

    private static BigDecimal subsidy(JsonObject u) {
        return new BigDecimal(u.get("income").getAsString()).subtract(new BigDecimal(u.get("usedIncome").getAsString()));
    }

    private static JsonObject find(Backend b, String key, String idKey, String id, String userId) {
        for (JsonElement e : b.array(key)) {
            JsonObject o = e.getAsJsonObject();
            if (id != null && id.equals(Backend.str(o, idKey)) && userId.equals(Backend.str(o, "userId"))) {
                return o;
            }
        }
        return null;
    }
}
