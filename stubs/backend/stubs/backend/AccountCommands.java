/*
 * Stand-in for the backend's account commands (not part of the app): login 2004, SMS codes 501,
 * register 2006, reset password 2007, change password 2005, feedback 3031 and user info 5017.
 * Accounts are db "users" (data/users.json, password in "password"); SMS codes the stand-in issues
 * are kept in db "smsCodes" (key mobile + ":" + type, value the 6-digit code; also printed), and
 * feedback in db "feedbacks".
 */
package stubs.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.UUID;

final class AccountCommands {

    private static final SecureRandom RANDOM = new SecureRandom();

    static void register(Backend b) {
        b.on(2004, req -> login(b, req));
        b.on(501, req -> smsCode(b, req));
        b.on(2006, req -> register(b, req));
        b.on(2007, req -> resetPassword(b, req));
        b.on(2005, req -> changePassword(b, req));
        b.on(3031, req -> feedback(b, req));
        b.on(5017, req -> {
            JsonObject user = b.userById(Backend.str(req, "userId"));
            return user == null ? Backend.fail(-1) : Backend.ok(shown(b, user));
        });
    }

    /**
     * True when code is the last code sent to mobile for type (the codes of other modules, e.g. a
     * CODE_DRAW_MONEY safeCode, are checked here too).
     */
    static boolean checkSmsCode(Backend b, String mobile, String type, String code) {
        synchronized (b.db) {
            JsonObject codes = codes(b);
            String sent = Backend.str(codes, mobile + ":" + type);
            return sent != null && sent.equals(code);
        }
    }

    private static Backend.Reply login(Backend b, JsonObject req) {
        String name = Backend.str(req, "username");
        String password = Backend.str(req, "password");
        synchronized (b.db) {
            JsonObject u = byName(b, name);
            if (u != null && password != null && password.equals(Backend.str(u, "password"))) {
                return Backend.ok(shown(b, u));
            }
        }
        return Backend.fail(-2004);
    }

    /**
     * A register code only for a mobile without an account, any other type only for one with.
     */
    private static Backend.Reply smsCode(Backend b, JsonObject req) {
        String mobile = Backend.str(req, "mobile");
        String type = Backend.str(req, "sendType");
        if (mobile == null || !mobile.matches("1\\d{10}") || type == null || !type.startsWith("CODE_")) {
            return Backend.fail(-1);
        }
        synchronized (b.db) {
            boolean known = byMobile(b, mobile) != null;
            if (known == "CODE_REGIST".equals(type)) {
                return Backend.fail(-1);
            }
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            codes(b).addProperty(mobile + ":" + type, code);
            System.out.println("[sms] " + mobile + " " + type + " " + code);
        }
        return Backend.ok(Backend.result(true));
    }

    private static Backend.Reply register(Backend b, JsonObject req) {
        String mobile = Backend.str(req, "mobile");
        String password = Backend.str(req, "password");
        synchronized (b.db) {
            if (byMobile(b, mobile) != null || password == null || password.length() < 6) {
                return Backend.fail(-1);
            }
            if (!checkSmsCode(b, mobile, "CODE_REGIST", Backend.str(req, "smsCode"))) {
                return Backend.fail(-2006);
            }
            codes(b).remove(mobile + ":CODE_REGIST");
            long id = 10000;
            for (JsonElement e : b.array("users")) {
                id = Math.max(id, Long.parseLong(Backend.str(e.getAsJsonObject(), "userId")));
            }
            JsonObject u = new JsonObject();
            u.addProperty("userId", String.valueOf(id + 1));
            u.addProperty("userName", mobile);
            u.addProperty("password", password);
            u.addProperty("mobile", mobile);
            u.addProperty("realName", "");
            u.addProperty("isAudit", 0);
            u.addProperty("freeze", 0);
            u.addProperty("earnestMoney", 0);
            u.addProperty("earnestStatus", 0);
            u.addProperty("registTime", String.valueOf(System.currentTimeMillis()));
            u.addProperty("safeToken", UUID.randomUUID().toString());
            u.addProperty("pictureUrl", "");
            u.addProperty("workStatus", "0");
            u.addProperty("propertyTypes", "0");
            u.add("serviceAreaBeans", new com.google.gson.JsonArray());
            u.addProperty("amount", 0);
            u.addProperty("income", 0);
            u.addProperty("usedIncome", 0);
            u.addProperty("yesterdayIncome", 0);
            b.array("users").add(u);
        }
        return Backend.ok(Backend.result(true));
    }

    private static Backend.Reply resetPassword(Backend b, JsonObject req) {
        String mobile = Backend.str(req, "mobile");
        String password = Backend.str(req, "password");
        synchronized (b.db) {
            JsonObject u = byMobile(b, mobile);
            if (u == null || password == null || password.length() < 6) {
                return Backend.fail(-1);
            }
            if (!checkSmsCode(b, mobile, "CODE_RESET_PWD", Backend.str(req, "smsCode"))) {
                return Backend.fail(-2006);
            }
            codes(b).remove(mobile + ":CODE_RESET_PWD");
            u.addProperty("password", password);
        }
        return Backend.ok(Backend.result(true));
    }

    private static Backend.Reply changePassword(Backend b, JsonObject req) {
        JsonObject u = b.self(req);
        String password = Backend.str(req, "newPassword");
        if (u == null || password == null) {
            return Backend.fail(-1);
        }
        synchronized (b.db) {
            if (!Backend.str(u, "password").equals(Backend.str(req, "oldPassword"))) {
                return Backend.fail(-2005);
            }
            u.addProperty("password", password);
        }
        return Backend.ok(Backend.result(true));
    }

    private static Backend.Reply feedback(Backend b, JsonObject req) {
        JsonObject u = b.user(req);
        String content = Backend.str(req, "content");
        if (u == null || content == null || content.trim().isEmpty()) {
            return Backend.fail(-1);
        }
        JsonObject f = new JsonObject();
        f.addProperty("userId", Backend.str(u, "userId"));
        f.addProperty("content", content);
        f.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        synchronized (b.db) {
            b.array("feedbacks").add(f);
        }
        return Backend.ok(Backend.result(true));
    }

    /** The user as the app gets it: everything but the password. */
    private static JsonObject shown(Backend b, JsonObject user) {
        synchronized (b.db) {
            JsonObject copy = user.deepCopy();
            copy.remove("password");
            return copy;
        }
    }

    /** The account whose user name or mobile is name, or null; inside synchronized (db). */
    static JsonObject byName(Backend b, String name) {
        for (JsonElement e : b.array("users")) {
            JsonObject u = e.getAsJsonObject();
            if (name != null && (name.equals(Backend.str(u, "userName")) || name.equals(Backend.str(u, "mobile")))) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject byMobile(Backend b, String mobile) {
        for (JsonElement e : b.array("users")) {
            if (mobile != null && mobile.equals(Backend.str(e.getAsJsonObject(), "mobile"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject codes(Backend b) {
        JsonElement e = b.db.get("smsCodes");
        if (e == null || !e.isJsonObject()) {
            e = new JsonObject();
            b.db.add("smsCodes", e);
        }
        return e.getAsJsonObject();
    }
}
