/*
 * Stand-in for the backend's broker-order commands (not part of the app): the broker's service
 * orders 6005, deleting an order record 6004, answering a refund / uploading the rent contract 6001,
 * adding a service record 6006 and listing them 6007, plus the house-picture HTTP upload and delete
 * (Host.HOUSE_PICTURE_UPLOAD_URL / HOUSE_PICTURE_DELET_URL) and the serving of uploaded pictures.
 * State: db "brokerServices" (orders, BrokerEntry fields plus userId and logoPicture),
 * "brokerServiceRecords" and "housePictures" ({id, guid, pictureType, data: base64}), seeded
 * from data/broker.json.
 */
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class BrokerCommands {

    /** Orders still running show on the first tab (type "0"); the others on the second (type "1"). */
    private static final int[] FINISHED = {4, 5, 6, 9, 10, 11};
    private static final String PICTURE_PATH = "/tximages/renthouse/pic.ashx";

    static void register(Backend b) {
        b.on(6005, req -> orders(b, req));
        b.on(6004, req -> delete(b, req));
        b.on(6001, req -> answer(b, req));
        b.on(6006, req -> addRecord(b, req));
        b.on(6007, req -> records(b, req));
        b.onHttp("/tximages/renthouse/upload.ashx", (method, query, body, type) -> upload(b, body, type));
        b.onHttp("/tximages/RentHouse/delete.ashx", (method, query, body, type) -> deletePicture(b, query));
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

    private static JsonObject page(List<JsonObject> all, int start, int rows) {
        JsonArray list = new JsonArray();
        for (int i = (start - 1) * rows; i >= 0 && i < all.size() && i < start * rows; i++) {
            list.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("rows", String.valueOf(rows));
        page.addProperty("start", String.valueOf(start));
        page.addProperty("sum", String.valueOf(all.size()));
        return page;
    }

    static String pictureUrl(Backend b, String id) {
        return "http://" + b.host + PICTURE_PATH + "?id=" + id;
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
                    row.addProperty("logoUrl", pictureUrl(b, Backend.str(o, "logoPicture")));
                    all.add(row);
                }
            }
        }
        all.sort((x, y) -> Long.compare(y.get("createTime").getAsLong(), x.get("createTime").getAsLong()));
        return Backend.ok(page(all, Backend.intOf(req, "start", 1), Backend.intOf(req, "rows", 10)));
    }

    private static JsonObject simpleResult(boolean ok) {
        JsonObject r = new JsonObject();
        r.addProperty("result", String.valueOf(ok));
        return r;
    }

    /** 6004: the broker removes a finished order from his list. */
    private static Backend.Reply delete(Backend b, JsonObject req) {
        synchronized (b.db) {
            JsonObject o = ownOrder(b, req);
            if (o == null || !"1".equals(Backend.str(req, "fromAgent")) || !finished(o.get("state").getAsInt())) {
                return Backend.ok(simpleResult(false));
            }
            o.addProperty("agentDeleted", true);
            return Backend.ok(simpleResult(true));
        }
    }

    private static int countPictures(Backend b, String guid, String type) {
        int n = 0;
        if (guid == null) {
            return 0;
        }
        for (JsonElement e : b.array("housePictures")) {
            JsonObject p = e.getAsJsonObject();
            if (guid.equals(Backend.str(p, "guid")) && (type == null || type.equals(Backend.str(p, "pictureType")))) {
                n++;
            }
        }
        return n;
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
                if (reason == null || reason.trim().isEmpty() || countPictures(b, guid, "BROKERPACT") == 0) {
                    return Backend.fail(-2);
                }
                o.addProperty("state", 3);
                o.addProperty("refuseReason", reason);
                o.addProperty("guid", guid);
            } else if ("UPLOAD_CONTRACT".equals(state) && current == 1) {
                if (countPictures(b, guid, "BROKERPACT") == 0) {
                    return Backend.fail(-2);
                }
                o.addProperty("state", 7);
                o.addProperty("hasContract", 1);
                o.addProperty("guid", guid);
            } else {
                return Backend.fail(-1);
            }
            return Backend.ok(simpleResult(true));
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
                    || countPictures(b, guid, "BROKERSCENESERVER") == 0) {
                return Backend.fail(-2);
            }
            JsonObject r = new JsonObject();
            r.addProperty("serviceId", Backend.str(o, "serviceId"));
            r.addProperty("serviceTime", time);
            r.addProperty("serviceContent", content);
            r.addProperty("guid", guid);
            b.array("brokerServiceRecords").add(r);
            JsonObject result = new JsonObject();
            result.addProperty("result", true);
            return Backend.ok(result);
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
                            pic.addProperty("url", pictureUrl(b, Backend.str(p, "id")));
                            pic.addProperty("thumUrl", pictureUrl(b, Backend.str(p, "id")));
                            pictures.add(pic);
                        }
                    }
                    row.add("pictureList", pictures);
                    all.add(0, row);
                }
            }
        }
        return Backend.ok(page(all, Backend.intOf(req, "start", 1), Backend.intOf(req, "rows", 10)));
    }

    /** Multipart upload: guid, maxnum, pictureType and the file; answers "thumbUrl,id". */
    private static Backend.HttpReply upload(Backend b, byte[] body, String contentType) {
        Map<String, byte[]> parts = multipart(body, contentType);
        String guid = Backend.text(parts.get("guid"));
        String type = Backend.text(parts.get("pictureType"));
        byte[] file = parts.get("file");
        if (guid == null || guid.isEmpty() || type == null || file == null || file.length == 0) {
            return Backend.text(200, "error");
        }
        int max = 5;
        try {
            max = Integer.parseInt(Backend.text(parts.get("maxnum")));
        } catch (RuntimeException ignored) {
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        synchronized (b.db) {
            if (countPictures(b, guid, type) >= max) {
                return Backend.text(200, "exceedmaxnum");
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("guid", guid);
            p.addProperty("pictureType", type);
            p.addProperty("data", Base64.getEncoder().encodeToString(file));
            b.array("housePictures").add(p);
        }
        return Backend.text(200, pictureUrl(b, id) + "," + id);
    }

    private static Backend.HttpReply deletePicture(Backend b, Map<String, String> query) {
        String guid = query.get("guid");
        String id = query.get("id");
        synchronized (b.db) {
            JsonArray pictures = b.array("housePictures");
            for (int i = 0; i < pictures.size(); i++) {
                JsonObject p = pictures.get(i).getAsJsonObject();
                if (id != null && id.equals(Backend.str(p, "id")) && guid != null && guid.equals(Backend.str(p, "guid"))) {
                    pictures.remove(i);
                    return Backend.text(200, "true");
                }
            }
        }
        return Backend.text(200, "error");
    }

    /** Splits a multipart/form-data body into its parts by name. */
    static Map<String, byte[]> multipart(byte[] body, String contentType) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        byte[] delimiter = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            int h = indexOf(body, headEnd, start);
            if (h > 0 && h < next) {
                String head = new String(body, start, h - start, StandardCharsets.UTF_8);
                int n = head.indexOf("name=\"");
                if (n >= 0) {
                    String name = head.substring(n + 6, head.indexOf('"', n + 6));
                    int end = next - 2; // the CRLF before the delimiter
                    byte[] value = new byte[Math.max(0, end - (h + 4))];
                    System.arraycopy(body, h + 4, value, 0, value.length);
                    parts.put(name, value);
                }
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
