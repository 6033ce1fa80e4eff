/*
 * Stand-in for the backend's broker-certification side (not part of the app): the broker profile
 * submission 5003 (opens a 500 deposit order of kind "deposit"; paying it records the deposit on
 * the user), the estate / shop / office-building autocomplete 3012 / 6009 / 6010, and on HTTP the
 * user-picture upload (Host.PICTURE_TYPE_USER_URL) and the serving of those pictures.
 * State: db "villages" (villages and villa estates, searched by 3012), "shops", "officeBuildings"
 * (SearchAutoCompleteInfo fields) and "userPictures" ({id, guid, pictureType, data: base64}),
 * seeded from data/certify.json; the profile is written on the user object of data/users.json.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Set;

final class CertifyCommands {

    static final String PICTURE_PATH = "/TXImages/User/pic.ashx";
    /** The four photos of a profile and the user fields that show them. */
    private static final String[][] PHOTOS = {{"BROKERPHOTO", "pictureUrl"}, {"BROKERCARDIDPOSITIVE", "idcardAUrl"},
            {"BROKERCARDIDCOUNTER", "idcardBUrl"}, {"BROKERHANDCARDID", "handIdcardUrl"}};
    private static final String[] PROFILE = {"realName", "birthday", "workTime", "emergencyContact",
            "emergencyContactTel", "introduction", "sex", "guid"};
    private static final String DEPOSIT = "500";

    static void register(Backend b) {
        b.on(5003, req -> perfectData(b, req));
        b.on(3012, req -> search(b, req, "villages", "villageName"));
        b.on(6009, req -> search(b, req, "shops", "shopName"));
        b.on(6010, req -> search(b, req, "officeBuildings", "officeBuidingName"));
        b.onPaid("deposit", order -> {
            synchronized (b.db) {
                JsonObject user = b.userById(Backend.str(order, "userId"));
                if (user != null) {
                    user.addProperty("earnestMoney", Integer.parseInt(Backend.str(order, "price")));
                    user.addProperty("earnestStatus", 1);
                }
            }
        });
        b.onHttp("/TXImages/User/Upload.ashx", (method, query, body, type) -> b.upload("userPictures", PICTURE_PATH, body, type));
        b.onHttp(PICTURE_PATH, (method, query, body, type) -> b.picture("userPictures", "image/jpeg", query));
    }

    /** The id of the newest picture of this guid and type, or null; inside synchronized (db). */
    private static String latestPicture(Backend b, String guid, String type) {
        String id = null;
        for (JsonElement e : b.array("userPictures")) {
            JsonObject p = e.getAsJsonObject();
            if (guid != null && guid.equals(Backend.str(p, "guid")) && type.equals(Backend.str(p, "pictureType"))) {
                id = Backend.str(p, "id");
            }
        }
        return id;
    }

    /**
     * 5003: stores the profile on the logged-in user, links the four photos uploaded under guid
     * (-2 when one is missing), marks the user as under review and opens the deposit order.
     */
    private static Backend.Reply perfectData(Backend b, JsonObject req) {
        JsonObject user = b.self(req);
        if (user == null) {
            return Backend.fail(-1);
        }
        synchronized (b.db) {
            String[] urls = new String[PHOTOS.length];
            for (int i = 0; i < PHOTOS.length; i++) {
                String id = latestPicture(b, Backend.str(req, "guid"), PHOTOS[i][0]);
                if (id == null) {
                    return Backend.fail(-2);
                }
                urls[i] = b.pictureUrl(PICTURE_PATH, id);
            }
            for (String key : PROFILE) {
                user.addProperty(key, Backend.str(req, key));
            }
            user.addProperty("relName", Backend.str(req, "realName"));
            for (int i = 0; i < PHOTOS.length; i++) {
                user.addProperty(PHOTOS[i][1], urls[i]);
            }
            JsonArray areas = new JsonArray();
            Set<String> types = new LinkedHashSet<>();
            JsonElement list = req.get("serviceAreas");
            if (list != null && list.isJsonArray()) {
                for (JsonElement e : list.getAsJsonArray()) {
                    JsonObject item = e.getAsJsonObject();
                    JsonObject area = new JsonObject();
                    for (String key : new String[]{"businessId", "businessName", "villageId", "villageName",
                            "distinctId", "distinctName", "cityId", "cityName"}) {
                        area.addProperty(key, Backend.str(item, key));
                    }
                    String type = Backend.str(item, "propertyType");
                    area.addProperty("propertyType", Integer.parseInt(type));
                    types.add(type);
                    areas.add(area);
                }
            }
            user.add("serviceAreaBeans", areas);
            user.addProperty("propertyTypes", types.isEmpty() ? "0" : String.join(",", types));
            user.addProperty("isAudit", 1);
        }
        JsonObject result = Backend.result(true);
        result.addProperty("orderNo", b.newOrder("deposit", user, DEPOSIT, "经纪人保证金"));
        return Backend.ok(result);
    }

    /**
     * 3012 / 6009 / 6010: the items of db[key] in the request's city whose name holds the keyword;
     * no list when nothing matches.
     */
    private static Backend.Reply search(Backend b, JsonObject req, String key, String nameField) {
        String cityId = Backend.str(req, "cityId");
        String keyword = Backend.str(req, "keyword");
        keyword = keyword == null ? "" : keyword.trim();
        JsonArray list = new JsonArray();
        synchronized (b.db) {
            for (JsonElement e : b.array(key)) {
                JsonObject item = e.getAsJsonObject();
                String name = Backend.str(item, nameField);
                if (cityId != null && cityId.equals(Backend.str(item, "cityId")) && !keyword.isEmpty()
                        && name != null && name.contains(keyword)) {
                    list.add(item.deepCopy());
                }
            }
        }
        JsonObject result = new JsonObject();
        if (list.size() > 0) {
            result.add("list", list);
        }
        return Backend.ok(result);
    }
}
