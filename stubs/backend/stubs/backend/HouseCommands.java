/*
 * Stand-in for the backend's published-house commands (not part of the app): the user's houses
 * 3020 (paged, online or offline), publishing a house 6008, updating it 3016 and taking it offline
 * or back online 3017. State: db "houses" (House fields plus userId and guid; state "3" 已审核 is
 * online, "5" 已撤销 is offline), seeded from data/house.json. A house's photos are the
 * "housePictures" uploaded under its guid (BrokerCommands serves them).
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class HouseCommands {

    private static final String ONLINE = "3";
    private static final String OFFLINE = "5";
    private static final String[] FIELDS = {"title", "villageName", "address", "room", "hall", "toilet",
            "buildingArea", "price", "rentType", "description", "guid"};

    static void register(Backend b) {
        b.on(3020, req -> houses(b, req));
        b.on(6008, req -> publish(b, req));
        b.on(3016, req -> update(b, req));
        b.on(3017, req -> onlineOffline(b, req));
    }

    /** The house houseId of userId, or null; inside synchronized (db). */
    private static JsonObject ownHouse(Backend b, String userId, String houseId) {
        for (JsonElement e : b.array("houses")) {
            JsonObject h = e.getAsJsonObject();
            if (houseId != null && houseId.equals(Backend.str(h, "houseId")) && userId.equals(Backend.str(h, "userId"))) {
                return h;
            }
        }
        return null;
    }

    /** 3020: state "0" lists the online houses, "1" the offline ones; start is the page number. */
    private static Backend.Reply houses(Backend b, JsonObject req) {
        JsonObject user = b.self(req);
        if (user == null) {
            return Backend.fail(-1);
        }
        boolean offline = "1".equals(Backend.str(req, "state"));
        List<JsonObject> all = new ArrayList<>();
        synchronized (b.db) {
            for (JsonElement e : b.array("houses")) {
                JsonObject h = e.getAsJsonObject();
                if (Backend.str(user, "userId").equals(Backend.str(h, "userId")) && OFFLINE.equals(Backend.str(h, "state")) == offline) {
                    JsonObject row = h.deepCopy();
                    JsonArray pictures = new JsonArray();
                    for (JsonElement pe : b.array("housePictures")) {
                        JsonObject p = pe.getAsJsonObject();
                        String guid = Backend.str(h, "guid");
                        if (guid != null && !guid.isEmpty() && guid.equals(Backend.str(p, "guid"))) {
                            JsonObject pic = new JsonObject();
                            pic.addProperty("url", b.pictureUrl(BrokerCommands.PICTURE_PATH, Backend.str(p, "id")));
                            pictures.add(pic);
                        }
                    }
                    row.add("pictureList", pictures);
                    if (pictures.size() > 0) {
                        row.addProperty("pictureUrl", pictures.get(0).getAsJsonObject().get("url").getAsString());
                    }
                    all.add(row);
                }
            }
        }
        all.sort((x, y) -> Long.compare(y.get("createTime").getAsLong(), x.get("createTime").getAsLong()));
        return Backend.ok(Backend.page(all, Backend.intOf(req, "start", 1), Backend.intOf(req, "rows", 10)));
    }

    /** Title, village and a positive whole rent are required. */
    private static boolean valid(JsonObject req) {
        String title = Backend.str(req, "title");
        String village = Backend.str(req, "villageName");
        if (title == null || title.trim().isEmpty() || village == null || village.trim().isEmpty()) {
            return false;
        }
        return Backend.intOf(req, "price", 0) > 0;
    }

    private static void copyFields(JsonObject req, JsonObject house) {
        for (String f : FIELDS) {
            String v = Backend.str(req, f);
            if (v != null) {
                house.addProperty(f, v);
            }
        }
    }

    /** 6008: a new house of the user, online at once. */
    private static Backend.Reply publish(Backend b, JsonObject req) {
        JsonObject user = b.self(req);
        if (user == null) {
            return Backend.fail(-1);
        }
        if (!valid(req)) {
            return Backend.ok(Backend.result(false));
        }
        JsonObject house = new JsonObject();
        synchronized (b.db) {
            JsonArray houses = b.array("houses");
            house.addProperty("houseId", "H" + (101 + houses.size()));
            house.addProperty("userId", Backend.str(user, "userId"));
            house.addProperty("state", ONLINE);
            house.addProperty("createTime", System.currentTimeMillis());
            copyFields(req, house);
            houses.add(house);
            return Backend.ok(Backend.result(true));
        }
    }

    /** 3016: the user's own house takes the new values. */
    private static Backend.Reply update(Backend b, JsonObject req) {
        JsonObject user = b.self(req);
        if (user == null) {
            return Backend.fail(-1);
        }
        synchronized (b.db) {
            JsonObject house = ownHouse(b, Backend.str(user, "userId"), Backend.str(req, "houseId"));
            if (house == null || !valid(req)) {
                return Backend.ok(Backend.result(false));
            }
            copyFields(req, house);
            return Backend.ok(Backend.result(true));
        }
    }

    /** 3017: state "1" takes an online house offline, "0" puts an offline house back online. */
    private static Backend.Reply onlineOffline(Backend b, JsonObject req) {
        JsonObject user = b.self(req);
        if (user == null) {
            return Backend.fail(-1);
        }
        String state = Backend.str(req, "state");
        synchronized (b.db) {
            JsonObject house = ownHouse(b, Backend.str(user, "userId"), Backend.str(req, "houseId"));
            if (house == null || OFFLINE.equals(Backend.str(house, "state")) == "1".equals(state)) {
                return Backend.ok(Backend.result(false));
            }
            house.addProperty("state", "1".equals(state) ? OFFLINE : ONLINE);
            return Backend.ok(Backend.result(true));
        }
    }
}
