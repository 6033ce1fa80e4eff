/*
 * Stand-in for the backend's broker-order commands (not part of the app): the broker's service
 * orders 6005, deleting an order record 6004, answering a refund / uploading the rent contract 6001,
 * adding a service record 6006 and listing them 6007, plus the house-picture HTTP upload
 * (Host.HOUSE_PICTURE_UPLOAD_URL) and the serving of uploaded pictures.
 * State: db "brokerServices" (orders, BrokerEntry fields plus userId and logoPicture),
 * "brokerServiceRecords" and "housePictures" ({id, guid, pictureType, data: base64}), seeded
 * from data/broker.json.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class BrokerCommands {

    /** Orders still running show on the first tab (type "0"); the others on the second (type "1"). */
    private static final int[] FINISHED = {4, 5, 6, 9, 10, 11};
    static final String PICTURE_PATH = "/tximages/renthouse/pic.ashx";

    static void register(Backend b) {
        b.on(6005, req -> orders(b, req));
        b.on(6004, req -> delete(b, req));
        b.on(6001, req -> answer(b, req));
        b.on(6006, req -> addRecord(b, req));
        b.on(6007, req -> records(b, req));
        b.onHttp("/tximages/renthouse/upload.ashx", (method, query, body, type) -> b.upload("housePictures", PICTURE_PATH, body, type));
        b.onHttp(PICTURE_PATH, (method, query, body, type) -> b.picture("housePictures", "image/png", query));
    }

    private static boolean finished(int state) {
        for (int s : FINISHED) {
            if (s == state) {
                return true;
            }
        }
        return false;
    }

    /** The order serviceId when it belongs to the logged-in broker, else null; inside synchronized (db). */
    private static JsonObject ownOrder(Backend b, JsonObject req) {
        JsonObject user = b.user(req);
        String serviceId = Backend.str(req, "serviceId");
        if (user == null || serviceId == null) {
            return null;
        }
        for (JsonElement e : b.array("brokerServices")) {
            JsonObject o = e.getAsJsonObject();
            if (serviceId.equals(Backend.str(o, "serviceId")) && Backend.str(user, "userId").equals(Backend.str(o, "agentId"))) {
                return o;
            }
        }
        return null;
    }

    private static Backend.Reply orders(Backend b, JsonObject req) {
        JsonObject user = b.user(req);
        String agentId = Backend.str(req, "agentId");
        if (user == null || agentId == null || !agentId.equals(Backend.str(user, "userId"))) {
            return Backend.fail(-1);
        }
        boolean second = "1".equals(Backend.str(req, "type"));
        List<JsonObject> all = new ArrayList<>();
        synchronized (b.db) {
            for (JsonElement e : b.array("brokerServices")) {
                JsonObject o = e.getAsJsonObject();
                if (agentId.equals(Backend.str(o, "agentId")) && !o.has("agentDeleted")
                        && finished(o.get("state").getAsInt()) == second) {
                    JsonObject row = o.deepCopy();
                    row.addProperty("logoUrl", b.pictureUrl(PICTURE_PATH, Backend.str(o, "logoPicture")));
                    all.add(row);
                }
            }
        }
        all.sort((x, y) -> Long.compare(y.get("createTime").getAsLong(), x.get("createTime").getAsLong()));
        return Backend.ok(Backend.page(all, Backend.intOf(req, "start", 1), Backend.intOf(req, "rows", 10)));
    }

    /** 6004: the broker removes a finished order from his list. */
    private static Backend.Reply delete(Backend b, JsonObject req) {
        synchronized (b.db) {
            JsonObject o = ownOrder(b, req);
            if (o == null || !"1".equals(Backend.str(req, "fromAgent")) || !finished(o.get("state").getAsInt())) {
                return Backend.ok(Backend.result(false));
            }
            o.addProperty("agentDeleted", true);
            return Backend.ok(Backend.result(true));
        }
    }

    /**
     * 6001: RETURN_SUCCESS (state 2 to 4, refund done), REFUSE_RETURN (2 to 3, with a reason and
     * contract photos), UPLOAD_CONTRACT (1 to 7, collecting payment, with contract photos).
     */
    private static Backend.Reply answer(Backend b, JsonObject req) {
        String state = Backend.str(req, "state");
        String guid = Backend.str(req, "guid");
        synchronized (b.db) {
            JsonObject o = ownOrder(b, req);
            if (o == null || !Backend.str(o, "agentId").equals(Backend.str(req, "agentId"))) {
                return Backend.fail(-1);
            }
            int current = o.get("state").getAsInt();
            if ("RETURN_SUCCESS".equals(state) && current == 2) {
                o.addProperty("state", 4);
            } else if ("REFUSE_RETURN".equals(state) && current == 2) {
                String reason = Backend.str(req, "reason");
                if (reason == null || reason.trim().isEmpty() || b.countPictures("housePictures", guid, "BROKERPACT") == 0) {
                    return Backend.fail(-2);
                }
                o.addProperty("state", 3);
                o.addProperty("refuseReason", reason);
                o.addProperty("guid", guid);
            } else if ("UPLOAD_CONTRACT".equals(state) && current == 1) {
                if (b.countPictures("housePictures", guid, "BROKERPACT") == 0) {
                    return Backend.fail(-2);
                }
                o.addProperty("state", 7);
                o.addProperty("hasContract", 1);
                o.addProperty("guid", guid);
            } else {
                return Backend.fail(-1);
            }
            return Backend.ok(Backend.result(true));
        }
    }

    /** 6006: a service record on a running order, with at least one service photo. */
    private static Backend.Reply addRecord(Backend b, JsonObject req) {
        String time = Backend.str(req, "serviceTime");
        String content = Backend.str(req, "serviceContent");
        String guid = Backend.str(req, "guid");
        synchronized (b.db) {
            JsonObject o = ownOrder(b, req);
            if (o == null || finished(o.get("state").getAsInt())) {
                return Backend.fail(-1);
            }
            if (time == null || time.isEmpty() || content == null || content.trim().isEmpty()
                    || b.countPictures("housePictures", guid, "BROKERSCENESERVER") == 0) {
                return Backend.fail(-2);
            }
            JsonObject r = new JsonObject();
            r.addProperty("serviceId", Backend.str(o, "serviceId"));
            r.addProperty("serviceTime", time);
            r.addProperty("serviceContent", content);
            r.addProperty("guid", guid);
            b.array("brokerServiceRecords").add(r);
            return Backend.ok(Backend.result(true));
        }
    }

    /** 6007: the records of one of the broker's orders, newest first, paged. */
    private static Backend.Reply records(Backend b, JsonObject req) {
        List<JsonObject> all = new ArrayList<>();
        synchronized (b.db) {
            if (ownOrder(b, req) == null) {
                return Backend.fail(-1);
            }
            String serviceId = Backend.str(req, "serviceId");
            for (JsonElement e : b.array("brokerServiceRecords")) {
                JsonObject r = e.getAsJsonObject();
                if (serviceId.equals(Backend.str(r, "serviceId"))) {
                    JsonObject row = r.deepCopy();
                    JsonArray pictures = new JsonArray();
                    for (JsonElement pe : b.array("housePictures")) {
                        JsonObject p = pe.getAsJsonObject();
                        if (Backend.str(r, "guid").equals(Backend.str(p, "guid"))) {
                            JsonObject pic = new JsonObject();
                            pic.addProperty("id", Backend.str(p, "id"));
                            pic.addProperty("guid", Backend.str(p, "guid"));
                            pic.addProperty("pictureType", Backend.str(p, "pictureType"));
                            pic.addProperty("url", b.pictureUrl(PICTURE_PATH, Backend.str(p, "id")));
                            pic.addProperty("thumUrl", b.pictureUrl(PICTURE_PATH, Backend.str(p, "id")));
                            pictures.add(pic);
                        }
                    }
                    row.add("pictureList", pictures);
                    all.add(0, row);
                }
            }
        }
        return Backend.ok(Backend.page(all, Backend.intOf(req, "start", 1), Backend.intOf(req, "rows", 10)));
    }
}
