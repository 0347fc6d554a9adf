/*
 * Stand-in for the app's backend (the real server cannot be had).
 * A small HTTP server on 127.0.0.1 that keeps all state in memory and answers the endpoints the
 * app calls (see ../shared/gaps/api.md) in the app's wire format: HTTP 200 with a JSON body,
 * success = "code":200 (plus resultCode "SUCCESS"), payload under "data"/"rows"; token problems come
 * back as errCode APP40030 (expired -> the app refreshes) or APP40031 (unknown/revoked -> login).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    /** A handler answers with a JsonObject (sent as JSON) or a {@link Raw} (files, pages). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** Business failure: sent as HTTP 200 with a non-200 code so the app shows {@code msg}. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final String errCode;

        Fail(String msg) {
            this(500, null, msg);
        }

        Fail(int code, String errCode, String msg) {
            super(msg);
            this.code = code;
            this.errCode = errCode;
        }
    }

    /** A non-JSON answer. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** An uploaded file part. */
    static final class Part {
        final String fileName;
        final String type;
        final byte[] data;

        Part(String fileName, String type, byte[] data) {
            this.fileName = fileName;
            this.type = type;
            this.data = data;
        }
    }

    /** One request: path captures, all parameters (query, form, multipart text, top-level JSON), files. */
    static final class Req {
        String method;
        String path;
        List<String> vars = new ArrayList<>();
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Part> files = new LinkedHashMap<>();
        JsonElement json;
        Store.Account user;
        String token;

        String var(int i) {
            return vars.get(i);
        }

        long varLong(int i) {
            return Store.toLong(vars.get(i));
        }

        String str(String k) {
            String v = params.get(k);
            return v == null ? null : v.trim();
        }

        String str(String k, String def) {
            String v = str(k);
            return v == null || v.isEmpty() ? def : v;
        }

        long lng(String k) {
            return Store.toLong(params.get(k));
        }

        int num(String k) {
            return (int) Store.toLong(params.get(k));
        }

        boolean has(String k) {
            String v = params.get(k);
            return v != null && !v.trim().isEmpty();
        }

        JsonObject body() {
            return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
        }

        Store.Account me() {
            return user;
        }

        long uid() {
            return user.id;
        }
    }

    private static final class Route {
        final String method;
        final String[] parts;
        final boolean auth;
        final Handler handler;

        Route(String method, String pattern, boolean auth, Handler handler) {
            this.method = method;
            this.parts = pattern.substring(1).split("/");
            this.auth = auth;
            this.handler = handler;
        }

        boolean matches(String[] segs, List<String> vars) {
            if (segs.length != parts.length) return false;
            vars.clear();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i].equals("*")) vars.add(segs[i]);
                else if (!parts[i].equals(segs[i])) return false;
            }
            return true;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final Store store;
    private HttpServer http;
    private ExecutorService pool;

    private StandInServer(Store store) {
        this.store = store;
        new Accounts(store).register(this);
        new Schools(store).register(this);
        new Classes(store).register(this);
        new Activities(store).register(this);
    }

    /** Adds a route; {@code *} in the pattern is a path variable. {@code auth} = a valid token is needed. */
    void route(String method, String pattern, boolean auth, Handler h) {
        routes.add(new Route(method, pattern, auth, h));
    }

    /** Starts a server on 127.0.0.1 ({@code port} 0 = any free port). */
    public static StandInServer start(int port) {
        try {
            Store store = new Store();
            StandInServer s = new StandInServer(store);
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            store.baseUrl = "http://127.0.0.1:" + s.http.getAddress().getPort();
            store.seed();
            s.http.createContext("/", s::serve);
            s.pool = Executors.newFixedThreadPool(4);
            s.http.setExecutor(s.pool);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start stand-in server on port " + port, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT" - what the app's base URLs should be set to. */
    public String baseUrl() {
        return store.baseUrl;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- hooks for tests -------------------------------------------------------------------

    /** Makes an issued access token expired: the next request with it gets errCode APP40030. */
    public void expireToken(String token) {
        synchronized (store) {
            store.expireToken(Store.bareToken(token));
        }
    }

    /** Revokes an access token: the next request with it gets errCode APP40031. */
    public void revokeToken(String token) {
        synchronized (store) {
            store.revokeToken(Store.bareToken(token));
        }
    }

    /** Creates an account (phone + password) with the given role (0 guest, 1 student, 2 teacher, 3 admin); returns its id. */
    public long createAccount(String phone, String password, int roleType, String nickName) {
        synchronized (store) {
            Store.Account a = store.newAccount(phone, password, nickName);
            a.info.addProperty("roleType", roleType);
            return a.id;
        }
    }

    /** Issues a fresh access token for an account, as a login would (value without the "Bearer " prefix). */
    public String issueToken(long userId) {
        synchronized (store) {
            return store.issue(userId).access;
        }
    }

    /** The refresh token that belongs to an issued access token (null if unknown). */
    public String refreshTokenOf(String accessToken) {
        synchronized (store) {
            Store.Token t = store.tokens.get(Store.bareToken(accessToken));
            return t == null ? null : t.refresh;
        }
    }

    /** The user info the server holds for an account, as JSON text (null if no such account). */
    public String userInfoJson(long userId) {
        synchronized (store) {
            Store.Account a = store.accounts.get(userId);
            return a == null ? null : Store.publicInfo(a).toString();
        }
    }

    /** Answers a feedback entry as the service team would (shown in the app's message list). */
    public void answerFeedback(long feedbackId, String reply) {
        synchronized (store) {
            JsonObject f = store.feedback.get(feedbackId);
            if (f == null) throw new IllegalArgumentException("no feedback " + feedbackId);
            f.addProperty("handledContent", reply);
            f.addProperty("handledStatus", 1);
            f.addProperty("gmtModified", store.nowText());
        }
    }

    /** Publishes an app version (listed by /manage/version/list/onApp, newest verNum first). */
    public void addVersion(int verNum, String name, String updateContent, String address) {
        synchronized (store) {
            store.addVersion(verNum, name, updateContent, address);
        }
    }

    /** Mails the server "sent" (result exports), oldest first, as JSON text {to, subject, content, time}. */
    public List<String> sentMails() {
        synchronized (store) {
            List<String> out = new ArrayList<>();
            for (JsonObject m : store.outbox) out.add(m.toString());
            return out;
        }
    }

    public static void main(String[] args) {
        int port = Integer.parseInt(System.getProperty("standin.port", "8088"));
        StandInServer s = start(port);
        System.out.println(s.baseUrl());
    }

    // ---- HTTP plumbing ---------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            r.path = ex.getRequestURI().getRawPath();
            if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
            String[] segs = r.path.substring(1).split("/", -1);
            for (int i = 0; i < segs.length; i++) segs[i] = URLDecoder.decode(segs[i], StandardCharsets.UTF_8);
            Route route = null;
            boolean pathKnown = false;
            for (Route rt : routes) {
                if (rt.matches(segs, r.vars)) {
                    pathKnown = true;
                    if (rt.method.equals(r.method) || rt.method.equals("*")) {
                        route = rt;
                        break;
                    }
                }
            }
            if (route == null) {
                out = new Raw(pathKnown ? 405 : 404, "application/json;charset=UTF-8",
                        Store.failure(pathKnown ? 405 : 404, null,
                                (pathKnown ? "方法不支持: " : "接口不存在: ") + r.method + " " + r.path)
                                .toString().getBytes(StandardCharsets.UTF_8));
            } else {
                route.matches(segs, r.vars);
                readParams(ex, r);
                synchronized (store) {
                    try {
                        String header = ex.getRequestHeaders().getFirst("Authorization");
                        if (route.auth) {
                            r.token = Store.bareToken(header);
                            r.user = store.authenticate(r.token);
                        } else if (header != null && !header.trim().isEmpty()) {
                            r.token = Store.bareToken(header);
                            r.user = store.userOf(r.token);
                        }
                        out = route.handler.handle(r);
                    } catch (Fail f) {
                        out = Store.failure(f.code, f.errCode, f.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            out = Store.failure(500, null, "服务器内部错误: " + e);
        }
        byte[] body;
        String type;
        int status = 200;
        if (out instanceof Raw) {
            Raw raw = (Raw) out;
            body = raw.body;
            type = raw.type;
            status = raw.status;
        } else {
            body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
            type = "application/json;charset=UTF-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void readParams(HttpExchange ex, Req r) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) parseForm(query, r.params);
        byte[] raw = readAll(ex.getRequestBody());
        if (raw.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) {
            parseMultipart(raw, ex.getRequestHeaders().getFirst("Content-Type"), r);
            return;
        }
        String text = new String(raw, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{") || text.startsWith("[")) {
            r.json = JsonParser.parseString(text);
            if (r.json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : r.json.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) r.params.put(e.getKey(), e.getValue().getAsString());
                }
            } else {
                // a list of {"name":..,"value":..} pairs (how the app serialises a List<NameValuePair>)
                for (JsonElement el : r.json.getAsJsonArray()) {
                    if (el.isJsonObject() && el.getAsJsonObject().has("name") && el.getAsJsonObject().has("value")) {
                        JsonElement v = el.getAsJsonObject().get("value");
                        r.params.put(el.getAsJsonObject().get("name").getAsString(), v.isJsonNull() ? null : v.getAsString());
                    }
                }
            }
        } else {
            parseForm(text, r.params); // form bodies (also the urlencoded text the app sends typed as JSON)
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] raw, String contentType, Req r) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) throw new Fail(400, null, "multipart 请求缺少 boundary");
        // ISO-8859-1 maps bytes 1:1 to chars, so parts can be cut as text and turned back into bytes
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) break;
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) break;
            String part = all.substring(start, next);
            if (part.startsWith("\r\n")) part = part.substring(2);
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd >= 0) {
                String head = part.substring(0, headEnd);
                byte[] content = part.substring(headEnd + 4).getBytes(StandardCharsets.ISO_8859_1);
                String name = headerParam(head, "name");
                String fileName = headerParam(head, "filename");
                String partType = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase(Locale.ROOT).startsWith("content-type:")) partType = line.substring(13).trim();
                }
                if (name != null) {
                    if (fileName != null) {
                        r.files.put(name, new Part(new String(fileName.getBytes(StandardCharsets.ISO_8859_1),
                                StandardCharsets.UTF_8), partType, content));
                    } else {
                        r.params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next + 2;
        }
    }

    private static String headerParam(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition")) continue;
            for (String p : line.split(";")) {
                p = p.trim();
                if (p.startsWith(key + "=")) {
                    String v = p.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }

    /** Helper for handlers building JSON arrays. */
    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }
}
