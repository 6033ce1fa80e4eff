/*
 * Stand-in for the app's backend servers (not part of the app): the socket API server (port 8801)
 * and the HTTP servers for pay sign info, wap pay pages and picture upload (ports 8080 and 80).
 * State lives in memory in `db`, seeded from stubs/backend/data/*.json; every reply is computed
 * from that state and the request. Each issue adds its commands in its own <Name>Commands module.
 * Start it by itself with `main` (host from the first argument or -Dtreasure.server, default
 * 127.0.0.1); tests start it in-process.
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;

public final class Backend {

    public interface Command {
        Reply run(JsonObject request) throws Exception;
    }

    public interface Page {
        HttpReply serve(String method, Map<String, String> query, byte[] body, String contentType) throws Exception;
    }

    public interface Paid {
        void paid(JsonObject order);
    }

    /** A socket reply: status for the frame header, result for {"result": ...}. */
    public static final class Reply {
        final int command;
        final int status;
        final Object result;

        Reply(int command, int status, Object result) {
            this.command = command;
            this.status = status;
            this.result = result;
        }
    }

    public static final class HttpReply {
        final int code;
        final String contentType;
        final byte[] body;

        HttpReply(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** Frame as in com.quavozo.treasure.soup.api.socket.Constants. */
    static final byte[] FLAG = {'F', 'Z'};
    static final int VERSION = 1;
    static final int SOCKET_PORT = 8801;
    static final int HTTP_PORT = 8080;
    static final int UPLOAD_PORT = 80;
    static final File DATA_DIR = new File("stubs/backend/data");

    private static final Gson GSON = new Gson();

    public final JsonObject db = new JsonObject();

    final String host;
    private final Map<Integer, Command> mCommands = new ConcurrentHashMap<>();
    private final Map<String, Page> mPages = new ConcurrentHashMap<>();
    private final Map<String, Paid> mPaid = new ConcurrentHashMap<>();
    private final AtomicLong mOrderSeq = new AtomicLong();
    private final List<HttpServer> mHttpServers = new ArrayList<>();
    private ServerSocket mServerSocket;
    private ExecutorService mPool;

    private Backend(String host) {
        this.host = host;
    }

    public static Backend start(String host) throws IOException {
        Backend b = new Backend(host);
        b.reset();
        CoreCommands.register(b);
        AccountCommands.register(b);
        HubCommands.register(b);
        RentCommands.register(b);
        PayCommands.register(b);
        BrokerCommands.register(b);
        ProfileCommands.register(b);
        CertifyCommands.register(b);
        HouseCommands.register(b);
        b.listen();
        return b;
    }

    public static void main(String[] args) throws IOException {
        String host = args.length > 0 ? args[0] : System.getProperty("treasure.server", "127.0.0.1");
        start(host);
        System.out.println("backend stand-in on " + host + ": socket " + SOCKET_PORT + ", http " + HTTP_PORT + " and " + UPLOAD_PORT);
    }

    public void stop() {
        try {
            mServerSocket.close();
        } catch (IOException ignored) {
        }
        for (HttpServer s : mHttpServers) {
            s.stop(0);
        }
        mHttpServers.clear();
        mPool.shutdownNow();
    }

    /** Reloads the data files into db. */
    public void reset() {
        File[] files = DATA_DIR.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) {
            throw new IllegalStateException("no data dir " + DATA_DIR.getAbsolutePath());
        }
        Arrays.sort(files);
        synchronized (db) {
            for (String key : new ArrayList<>(db.keySet())) {
                db.remove(key);
            }
            for (File f : files) {
                try {
                    JsonObject o = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                        db.add(e.getKey(), e.getValue());
                    }
                } catch (IOException e) {
                    throw new IllegalStateException(f.getPath(), e);
                }
            }
        }
    }

    public void on(int command, Command c) {
        mCommands.put(command, c);
    }

    public void onHttp(String path, Page p) {
        mPages.put(path, p);
    }

    public static Reply ok(Object result) {
        return new Reply(0, 0, result);
    }

    public static Reply fail(int status) {
        return new Reply(0, status, null);
    }

    /** A reply sent under another command than the request's (the upgrade notice 4509). */
    static Reply notice(int command, Object result) {
        return new Reply(command, 0, result);
    }

    public static HttpReply http(int code, String contentType, byte[] body) {
        return new HttpReply(code, contentType, body);
    }

    public static HttpReply text(int code, String s) {
        return new HttpReply(code, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** The logged-in user named by request.extra.safeToken, or null. */
    public JsonObject user(JsonObject request) {
        JsonElement extra = request.get("extra");
        if (extra == null || !extra.isJsonObject()) {
            return null;
        }
        String token = str(extra.getAsJsonObject(), "safeToken");
        if (token == null || token.isEmpty()) {
            return null;
        }
        synchronized (db) {
            for (JsonElement u : array("users")) {
                if (token.equals(str(u.getAsJsonObject(), "safeToken"))) {
                    return u.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The logged-in user when the request's userId names that user, else null. */
    public JsonObject self(JsonObject request) {
        JsonObject user = user(request);
        return user != null && str(user, "userId").equals(str(request, "userId")) ? user : null;
    }

    public JsonObject userById(String id) {
        if (id == null) {
            return null;
        }
        synchronized (db) {
            for (JsonElement u : array("users")) {
                if (id.equals(str(u.getAsJsonObject(), "userId"))) {
                    return u.getAsJsonObject();
                }
            }
        }
        return null;
    }

    public String newOrder(String kind, JsonObject user, String price, String title) {
        String orderNo = String.valueOf(System.currentTimeMillis()) + mOrderSeq.incrementAndGet();
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", orderNo);
        order.addProperty("kind", kind);
        order.addProperty("userId", user == null ? null : str(user, "userId"));
        order.addProperty("price", price);
        order.addProperty("title", title);
        order.addProperty("paid", false);
        order.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        synchronized (db) {
            array("orders").add(order);
        }
        return orderNo;
    }

    public void onPaid(String kind, Paid p) {
        mPaid.put(kind, p);
    }

    /** The order whose key is value, or null. */
    JsonObject order(String key, String value) {
        synchronized (db) {
            for (JsonElement o : array("orders")) {
                if (value != null && value.equals(str(o.getAsJsonObject(), key))) {
                    return o.getAsJsonObject();
                }
            }
        }
        return null;
    }

    public boolean pay(String orderNo) {
        JsonObject order;
        synchronized (db) {
            order = order("orderNo", orderNo);
            if (order == null || order.get("paid").getAsBoolean()) {
                return false;
            }
            order.addProperty("paid", true);
        }
        Paid p = mPaid.get(str(order, "kind"));
        if (p != null) {
            p.paid(order);
        }
        return true;
    }

    /** db[key] as an array, created when absent; call inside synchronized (db). */
    JsonArray array(String key) {
        JsonElement e = db.get(key);
        if (e == null || !e.isJsonArray()) {
            e = new JsonArray();
            db.add(key, e);
        }
        return e.getAsJsonArray();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** o[key] as an int, or def when it is absent or not a number. */
    static int intOf(JsonObject o, String key, int def) {
        try {
            return Integer.parseInt(str(o, key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** A SimpleResult {"result": "true"} or {"result": "false"}. */
    static JsonObject result(boolean ok) {
        JsonObject r = new JsonObject();
        r.addProperty("result", String.valueOf(ok));
        return r;
    }

    /** Page start (from 1) of rows items of all: {list, start, rows, sum}. */
    static JsonObject page(List<? extends JsonElement> all, int start, int rows) {
        JsonArray list = new JsonArray();
        for (int i = (start - 1) * rows; i >= 0 && i < all.size() && i < start * rows; i++) {
            list.add(all.get(i));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("start", String.valueOf(start));
        page.addProperty("rows", String.valueOf(rows));
        page.addProperty("sum", String.valueOf(all.size()));
        return page;
    }

    /** A multipart text part as a trimmed string, or null. */
    static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8).trim();
    }

    /** The address the picture id is served at under path. */
    String pictureUrl(String path, String id) {
        return "http://" + host + path + "?id=" + id;
    }

    /** How many pictures of db[arrayKey] have this guid and type; inside synchronized (db). */
    int countPictures(String arrayKey, String guid, String type) {
        int n = 0;
        for (JsonElement e : array(arrayKey)) {
            JsonObject p = e.getAsJsonObject();
            if (guid != null && guid.equals(str(p, "guid")) && type.equals(str(p, "pictureType"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * Multipart picture upload (guid, maxnum, pictureType and the file) into db[arrayKey], stored as
     * {id, guid, pictureType, data: base64}; answers "url,id" with the picture served under path.
     */
    HttpReply upload(String arrayKey, String path, byte[] body, String contentType) {
        Map<String, byte[]> parts = multipart(body, contentType);
        String guid = text(parts.get("guid"));
        String type = text(parts.get("pictureType"));
        byte[] file = parts.get("file");
        if (guid == null || guid.isEmpty() || type == null || type.isEmpty() || file == null || file.length == 0) {
            return text(200, "error");
        }
        int max = 5;
        try {
            max = Integer.parseInt(text(parts.get("maxnum")));
        } catch (RuntimeException ignored) {
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        synchronized (db) {
            if (countPictures(arrayKey, guid, type) >= max) {
                return text(200, "exceedmaxnum");
            }
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("guid", guid);
            p.addProperty("pictureType", type);
            p.addProperty("data", Base64.getEncoder().encodeToString(file));
            array(arrayKey).add(p);
        }
        return text(200, pictureUrl(path, id) + "," + id);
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

    /** Serves the uploaded picture of db[arrayKey] whose "id" is the query's id (stored as base64 "data"). */
    HttpReply picture(String arrayKey, String contentType, Map<String, String> query) {
        String id = query.get("id");
        synchronized (db) {
            for (JsonElement e : array(arrayKey)) {
                JsonObject p = e.getAsJsonObject();
                if (id != null && id.equals(str(p, "id"))) {
                    return http(200, contentType, Base64.getDecoder().decode(str(p, "data")));
                }
            }
        }
        return text(404, "not found");
    }

    private void listen() throws IOException {
        InetAddress address = InetAddress.getByName(host);
        mPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        mServerSocket = new ServerSocket();
        mServerSocket.setReuseAddress(true);
        mServerSocket.bind(new InetSocketAddress(address, SOCKET_PORT));
        mPool.execute(() -> {
            while (!mServerSocket.isClosed()) {
                Socket s = null;
                try {
                    s = mServerSocket.accept();
                    Socket accepted = s;
                    mPool.execute(() -> serveSocket(accepted));
                } catch (IOException | RejectedExecutionException e) {
                    // closed by stop(); a connection accepted just before is closed too
                    if (s != null) {
                        try {
                            s.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
        for (int port : new int[]{HTTP_PORT, UPLOAD_PORT}) {
            HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
            server.createContext("/", this::serveHttp);
            server.setExecutor(mPool);
            server.start();
            mHttpServers.add(server);
        }
    }

    private void serveSocket(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] flag = new byte[FLAG.length];
            in.readFully(flag);
            in.readInt();
            int command = in.readInt();
            in.readInt();
            byte[] content = new byte[in.readInt()];
            in.readFully(content);
            Reply reply;
            try {
                JsonObject request = content.length == 0 ? new JsonObject()
                        : JsonParser.parseString(new String(content, StandardCharsets.UTF_8)).getAsJsonObject();
                reply = CoreCommands.upgradeNotice(this, request);
                if (reply == null) {
                    Command c = mCommands.get(command);
                    reply = c == null ? fail(-1) : c.run(request);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = fail(-1);
            }
            JsonObject body = new JsonObject();
            body.add("result", GSON.toJsonTree(reply.result));
            byte[] out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            os.write(FLAG);
            os.writeInt(VERSION);
            os.writeInt(reply.command != 0 ? reply.command : command);
            os.writeInt(reply.status);
            os.writeInt(out.length);
            os.write(out);
            os.flush();
        } catch (IOException e) {
            // client went away
        }
    }

    private void serveHttp(HttpExchange ex) throws IOException {
        HttpReply reply;
        try {
            Page p = mPages.get(ex.getRequestURI().getPath());
            if (p == null) {
                reply = text(404, "not found");
            } else {
                Map<String, String> query = new HashMap<>();
                String raw = ex.getRequestURI().getRawQuery();
                if (raw != null) {
                    for (String kv : raw.split("&")) {
                        int i = kv.indexOf('=');
                        if (i > 0) {
                            query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                        }
                    }
                }
                reply = p.serve(ex.getRequestMethod(), query, readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(500, String.valueOf(e));
        }
        if (reply.contentType != null) {
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = is.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
