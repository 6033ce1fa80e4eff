/*
 * Stand-in for the backend's broker-profile commands (not part of the app): on/off duty 5022, the
 * broker's comments 5014, and the user's messages: list 2010, delete 2012, and one message by id
 * (2011 with an "id", reached through CoreCommands). State: db "comments" (data/profile.json:
 * brokerId, userName, comment, score, createTime in ms) and db "messages" (data/core.json).
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class ProfileCommands {

    static void register(Backend b) {
        b.on(5022, req -> workStatus(b, req));
        b.on(5014, req -> comments(b, req));
        b.on(2010, req -> messages(b, req));
        b.on(2012, req -> deleteMessage(b, req));
    }

    /** "1" on duty, "2" off duty; only an audited broker that is not frozen may switch. */
    private static Backend.Reply workStatus(Backend b, JsonObject req) {
        String status = Backend.str(req, "workStatus");
        synchronized (b.db) {
            JsonObject user = b.self(req);
            if (user == null || !("1".equals(status) || "2".equals(status))
                    || user.get("isAudit").getAsInt() != 2 || user.get("freeze").getAsInt() == 1) {
                return Backend.fail(-1);
            }
            user.addProperty("workStatus", status);
        }
        return Backend.ok(Backend.result(true));
    }

    /** Page start (from 1) of rows of the comments on broker userId, newest first, with the average score of all, rounded. */
    private static Backend.Reply comments(Backend b, JsonObject req) {
        String brokerId = Backend.str(req, "userId");
        List<JsonObject> list = new ArrayList<>();
        int sum = 0;
        synchronized (b.db) {
            for (JsonElement e : b.array("comments")) {
                JsonObject c = e.getAsJsonObject();
                if (brokerId != null && brokerId.equals(Backend.str(c, "brokerId"))) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"comment", "createTime", "score", "userName"}) {
                        item.addProperty(key, Backend.str(c, key));
                    }
                    list.add(item);
                    sum += Integer.parseInt(Backend.str(c, "score"));
                }
            }
        }
        list.sort((x, y) -> Long.compare(Long.parseLong(Backend.str(y, "createTime")), Long.parseLong(Backend.str(x, "createTime"))));
        JsonArray commentList = Backend.page(list, Backend.intOf(req, "start", 1), Backend.intOf(req, "rows", list.size())).getAsJsonArray("list");
        JsonObject result = new JsonObject();
        result.addProperty("avgScore", String.valueOf(list.isEmpty() ? 0 : Math.round((float) sum / list.size())));
        result.add("commentList", commentList);
        return Backend.ok(result);
    }

    /** The user's messages, newest first. */
    private static Backend.Reply messages(Backend b, JsonObject req) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (b.db) {
            JsonObject user = b.self(req);
            if (user == null) {
                return Backend.fail(-1);
            }
            for (JsonElement e : b.array("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (Backend.str(user, "userId").equals(Backend.str(m, "receiveUserId"))) {
                    list.add(m.deepCopy());
                }
            }
        }
        list.sort((x, y) -> Backend.str(y, "createTime").compareTo(Backend.str(x, "createTime")));
        return Backend.ok(list);
    }

    /** The user's message id, now marked read. */
    static Backend.Reply messageDetail(Backend b, JsonObject user, int id) {
        synchronized (b.db) {
            JsonObject m = message(b, user, id);
            if (m == null) {
                return Backend.fail(-1);
            }
            m.addProperty("isRead", "1");
            return Backend.ok(m.deepCopy());
        }
    }

    private static Backend.Reply deleteMessage(Backend b, JsonObject req) {
        JsonObject user = b.user(req);
        int id = req.has("id") ? req.get("id").getAsInt() : 0;
        synchronized (b.db) {
            JsonObject m = user == null ? null : message(b, user, id);
            if (m == null) {
                return Backend.fail(-1);
            }
            b.array("messages").remove(m);
        }
        return Backend.ok(Backend.result(true));
    }

    /** The message id sent to user, or null; inside synchronized (db). */
    private static JsonObject message(Backend b, JsonObject user, int id) {
        for (JsonElement e : b.array("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("id").getAsInt() == id && Backend.str(user, "userId").equals(Backend.str(m, "receiveUserId"))) {
                return m;
            }
        }
        return null;
    }
}
