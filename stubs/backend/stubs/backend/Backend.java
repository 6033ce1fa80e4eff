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

    public boolean pay(String orderNo) {
        JsonObject order = null;
        synchronized (db) {
            for (JsonElement o : array("orders")) {
                JsonObject x = o.getAsJsonObject();
                if (orderNo != null && orderNo.equals(str(x, "orderNo"))) {
                    order = x;
                }
            }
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

    /** A multipart text part as a trimmed string, or null. */
    static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8).trim();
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
