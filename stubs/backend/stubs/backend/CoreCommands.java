package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the backend's core commands: the upgrade notice (4509) sent in place of any reply
 * to an out-of-date client, the package download it names, subway data (2009), the start-up
 * message detail (2011) and message push (2013). Data: data/core.json ("app", "subway",
 * "messages").
 */
final class CoreCommands {

    static void register(Backend b) {
        // 2009 地铁线路站点: data only when the server's version is newer than the client's
        b.on(2009, request -> {
            synchronized (b.db) {
                JsonObject subway = b.db.getAsJsonObject("subway");
                int version = request.has("version") ? request.get("version").getAsInt() : 0;
                if (subway.get("v").getAsInt() > version) {
                    return Backend.ok(subway.deepCopy());
                }
                JsonObject none = new JsonObject();
                none.addProperty("v", version);
                return Backend.ok(none);
            }
        });
        // 2011 用户消息详情: the newest message of the logged-in user, or none
        b.on(2011, request -> {
            JsonObject user = b.user(request);
            if (user == null) {
                return Backend.ok(null);
            }
            if (request.has("id")) {
                // one message opened in the message list (ProfileCommands)
                return ProfileCommands.messageDetail(b, user, request.get("id").getAsInt());
            }
            List<JsonObject> messages = messagesOf(b, Backend.str(user, "userId"), null, null);
            return Backend.ok(messages.isEmpty() ? null : messages.get(0));
        });
        // 2013 用户消息推送: the user's messages created in [startDate, endDate], newest first
        b.on(2013, request -> {
            String userId = Backend.str(request, "userId");
            if (b.userById(userId) == null) {
                return Backend.fail(-1);
            }
            List<JsonObject> messages = messagesOf(b, userId, Backend.str(request, "startDate"), Backend.str(request, "endDate"));
            int maxNum = request.has("maxNum") ? request.get("maxNum").getAsInt() : messages.size();
            return Backend.ok(messages.subList(0, Math.min(maxNum, messages.size())));
        });
        // the package that the upgrade notice's downUrl names
        String downPath;
        synchronized (b.db) {
            downPath = Backend.str(b.db.getAsJsonObject("app"), "downPath");
        }
        b.onHttp(downPath, (method, query, body, contentType) -> {
            synchronized (b.db) {
                JsonObject app = b.db.getAsJsonObject("app");
                String apk = Backend.str(app, "packageId") + " " + Backend.str(app, "versionName") + " " + Backend.str(app, "versionCode");
                return Backend.http(200, "application/vnd.android.package-archive", apk.getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    /**
     * 4509 with the current release when the request's extra.version_code is older than it, else null.
     */
    static Backend.Reply upgradeNotice(Backend b, JsonObject request) {
        JsonElement extra = request.get("extra");
        if (extra == null || !extra.isJsonObject() || !extra.getAsJsonObject().has("version_code")) {
            return null;
        }
        int clientVersion = extra.getAsJsonObject().get("version_code").getAsInt();
        synchronized (b.db) {
            JsonObject app = b.db.getAsJsonObject("app");
            if (clientVersion >= app.get("versionCode").getAsInt()) {
                return null;
            }
            JsonObject info = new JsonObject();
            for (String key : new String[]{"versionCode", "versionName", "packageId", "description", "platform"}) {
                info.addProperty(key, Backend.str(app, key));
            }
            info.addProperty("downUrl", "http://" + b.host + ":" + Backend.HTTP_PORT + Backend.str(app, "downPath"));
            return Backend.notice(4509, info);
        }
    }

    private static List<JsonObject> messagesOf(Backend b, String userId, String from, String to) {
        List<JsonObject> list = new ArrayList<>();
        synchronized (b.db) {
            JsonArray messages = b.array("messages");
            for (JsonElement e : messages) {
                JsonObject m = e.getAsJsonObject();
                String time = Backend.str(m, "createTime");
                if (userId != null && userId.equals(Backend.str(m, "receiveUserId"))
                        && (from == null || time.compareTo(from) >= 0) && (to == null || time.compareTo(to) <= 0)) {
                    list.add(m.deepCopy());
                }
            }
        }
        list.sort((x, y) -> Backend.str(y, "createTime").compareTo(Backend.str(x, "createTime")));
        return list;
    }
}
