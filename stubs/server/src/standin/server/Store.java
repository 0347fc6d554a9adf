/*
 * Stand-in for the app's backend: the in-memory state of the stand-in server (accounts, tokens and
 * every table the endpoints work on) plus the small JSON/date helpers the handlers share.
 * All access happens under the Store's monitor (StandInServer synchronises each request on it).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

final class Store {

    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final long TOKEN_SECONDS = 7200;

    static final class Account {
        long id;
        String phone;
        String passwd;
        String qq;
        String wechat;
        JsonObject info = new JsonObject();
    }

    static final class Token {
        String access;
        String refresh;
        long userId;
        Instant expires;
        boolean revoked;
    }

    static final class Upload {
        String name;
        String type;
        byte[] data;
    }

    String baseUrl;
    Clock clock = Clock.systemDefaultZone();
    private long seq = 1000;
    private final SecureRandom random = new SecureRandom();

    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Token> tokens = new LinkedHashMap<>();
    final Map<String, Token> refreshTokens = new LinkedHashMap<>();
    final Map<Long, Upload> uploads = new LinkedHashMap<>();

    final Map<Long, JsonObject> feedback = new LinkedHashMap<>();
    final List<JsonObject> versions = new ArrayList<>();
    final Map<Long, JsonObject> resources = new LinkedHashMap<>();
    final List<JsonObject> outbox = new ArrayList<>();

    final Map<Long, JsonObject> schools = new LinkedHashMap<>();
    final Map<Long, JsonObject> schoolTeachers = new LinkedHashMap<>();
    final Map<Long, JsonObject> classes = new LinkedHashMap<>();
    final Map<Long, JsonObject> members = new LinkedHashMap<>();
    final Map<Long, JsonObject> tasks = new LinkedHashMap<>();
    final Map<Long, JsonObject> schedules = new LinkedHashMap<>();
    final Map<Long, JsonObject> records = new LinkedHashMap<>();
    final Map<Long, JsonObject> tests = new LinkedHashMap<>();
    final Map<Long, JsonObject> testItems = new LinkedHashMap<>();

    final Map<Long, JsonObject> activities = new LinkedHashMap<>();
    final Map<Long, JsonObject> signs = new LinkedHashMap<>();
    final Map<Long, JsonObject> templates = new LinkedHashMap<>();
    final Map<Long, JsonObject> structs = new LinkedHashMap<>();
    final Map<Long, String> liveFlush = new LinkedHashMap<>();

    long nextId() {
        return ++seq;
    }

    // ---- accounts and tokens ---------------------------------------------------------------

    Account newAccount(String phone, String passwd, String nickName) {
        Account a = new Account();
        a.id = nextId();
        a.phone = phone;
        a.passwd = passwd;
        JsonObject i = a.info;
        i.addProperty("id", a.id);
        i.addProperty("userId", a.id);
        i.addProperty("appId", 1);
        i.addProperty("userName", phone == null ? "u" + a.id : phone);
        i.addProperty("nickName", nickName != null && !nickName.isEmpty() ? nickName
                : "用户" + (phone != null && phone.length() >= 4 ? phone.substring(phone.length() - 4) : String.valueOf(a.id)));
        i.addProperty("gender", 0);
        i.addProperty("roleType", 0);
        i.addProperty("userType", "1");
        i.addProperty("status", 1);
        i.addProperty("headUrl", "");
        i.addProperty("remark", "");
        i.addProperty("accountCode", String.valueOf(a.id));
        i.addProperty("recordTime", nowText());
        accounts.put(a.id, a);
        return a;
    }

    Account accountByPhone(String phone) {
        for (Account a : accounts.values()) if (phone != null && phone.equals(a.phone)) return a;
        return null;
    }

    Token issue(long userId) {
        Token t = new Token();
        t.access = randomHex(16);
        t.refresh = randomHex(16);
        t.userId = userId;
        t.expires = clock.instant().plusSeconds(TOKEN_SECONDS);
        tokens.put(t.access, t);
        refreshTokens.put(t.refresh, t);
        return t;
    }

    /** The account of a token for a protected endpoint; errCode APP40031 if unknown/revoked, APP40030 if expired. */
    Account authenticate(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.revoked || !accounts.containsKey(t.userId)) {
            throw new StandInServer.Fail(401, "APP40031", "登录已失效，请重新登录");
        }
        if (!clock.instant().isBefore(t.expires)) {
            throw new StandInServer.Fail(401, "APP40030", "登录已过期，正在刷新");
        }
        return accounts.get(t.userId);
    }

    /** The account of a still valid token, or null (for endpoints that do not need one). */
    Account userOf(String token) {
        Token t = token == null ? null : tokens.get(token);
        if (t == null || t.revoked || !clock.instant().isBefore(t.expires)) return null;
        return accounts.get(t.userId);
    }

    void expireToken(String token) {
        Token t = tokens.get(token);
        if (t != null) t.expires = clock.instant().minusSeconds(1);
    }

    void revokeToken(String token) {
        Token t = tokens.get(token);
        if (t != null) {
            t.revoked = true;
            refreshTokens.remove(t.refresh);
        }
    }

    /** Strips "Bearer" (with or without the space the app sometimes leaves out) from a header value. */
    static String bareToken(String header) {
        if (header == null) return null;
        String h = header.trim();
        if (h.regionMatches(true, 0, "Bearer", 0, 6)) h = h.substring(6).trim();
        return h.isEmpty() ? null : h;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static JsonObject publicInfo(Account a) {
        JsonObject o = a.info.deepCopy();
        o.addProperty("pwd", "");
        return o;
    }

    static String displayName(Account a) {
        return a == null ? "" : str(a.info, "nickName");
    }

    // ---- uploads ---------------------------------------------------------------------------

    /** Keeps an uploaded file and returns the absolute URL it is served back from. */
    String saveUpload(StandInServer.Part p) {
        Upload u = new Upload();
        u.name = p.fileName == null || p.fileName.isEmpty() ? "file" : p.fileName.replaceAll("[\\\\/]", "_");
        u.type = p.type;
        u.data = p.data;
        long id = nextId();
        uploads.put(id, u);
        return baseUrl + "/files/" + id + "/" + URLEncoder.encode(u.name, StandardCharsets.UTF_8).replace("+", "%20");
    }

    // ---- versions / mails ------------------------------------------------------------------

    void addVersion(int verNum, String name, String updateContent, String address) {
        JsonObject v = obj("id", nextId(), "verNum", verNum, "name", name, "updateContent", updateContent,
                "address", address == null ? "" : address, "updateTime", nowText(), "systemType", 1);
        versions.add(v);
    }

    void sendMail(String to, String subject, String content) {
        if (to == null || !to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new StandInServer.Fail("邮箱格式不正确");
        outbox.add(obj("to", to, "subject", subject, "content", content, "time", nowText()));
    }

    /** Initial data: the first app version and a few background music files (short generated tones). */
    void seed() {
        addVersion(1, "1.0.0", "首个版本", "");
        String[][] music = {{"轻快节拍", "ROPE_SKIP", "523"}, {"活力跳跃", "ROPE_SKIP", "659"}, {"舒缓晚安", "SLEEP_BGM", "392"}};
        for (String[] m : music) {
            byte[] wav = tone(Integer.parseInt(m[2]), 2);
            String url = saveUpload(new StandInServer.Part(m[0] + ".wav", "audio/wav", wav));
            long id = nextId();
            resources.put(id, obj("id", id, "resName", m[0], "resFun", m[1], "resType", "MUSIC", "resExtName", "wav",
                    "resUrl", url, "resSize", wav.length, "resTime", 2, "resRepeatTimes", 1, "status", "1",
                    "downloadTimes", 0));
        }
    }

    /** A mono 8 kHz 8-bit WAV file with a sine tone of the given frequency. */
    static byte[] tone(int hz, int seconds) {
        int rate = 8000, n = rate * seconds;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    // ---- time ------------------------------------------------------------------------------

    LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    String nowText() {
        return now().format(DATE_TIME);
    }

    String today() {
        return now().toLocalDate().format(DATE);
    }

    /** Parses "yyyy-MM-dd HH:mm[:ss]", "yyyy-MM-dd", also with '/' or 'T'; null when it cannot. */
    static LocalDateTime parseTime(String s) {
        if (s == null) return null;
        String t = s.trim().replace('/', '-').replace('T', ' ');
        try {
            if (t.length() == 10) return LocalDate.parse(t, DATE).atStartOfDay();
            if (t.length() == 16) t = t + ":00";
            if (t.length() > 19) t = t.substring(0, 19);
            return LocalDateTime.parse(t, DATE_TIME);
        } catch (RuntimeException e) {
            return null;
        }
    }

    static LocalDate parseDate(String s) {
        LocalDateTime t = parseTime(s);
        return t == null ? null : t.toLocalDate();
    }

    // ---- JSON helpers ----------------------------------------------------------------------

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) o.add(k, JsonNull.INSTANCE);
        else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
        else if (v instanceof Number) o.addProperty(k, (Number) v);
        else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        else if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(x instanceof JsonElement ? (JsonElement) x : new JsonPrimitive(String.valueOf(x)));
            o.add(k, a);
        } else o.addProperty(k, String.valueOf(v));
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long lng(JsonObject o, String k) {
        return toLong(str(o, k));
    }

    static int num(JsonObject o, String k) {
        return (int) lng(o, k);
    }

    static double dbl(JsonObject o, String k) {
        try {
            String s = str(o, k);
            return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long toLong(String s) {
        if (s == null) return 0;
        s = s.trim();
        if (s.isEmpty()) return 0;
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s);
            } catch (NumberFormatException e2) {
                return 0;
            }
        }
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonObject success() {
        return obj("code", 200, "resultCode", "SUCCESS", "msg", "操作成功");
    }

    static JsonObject success(String k, Object v) {
        JsonObject o = success();
        put(o, k, v);
        return o;
    }

    static JsonObject failure(int code, String errCode, String msg) {
        JsonObject o = obj("code", code, "resultCode", "FAIL", "msg", msg);
        if (errCode != null) {
            o.addProperty("errCode", errCode);
            o.addProperty("errCodeDes", msg);
        }
        return o;
    }

    static <T> List<T> filter(Collection<T> all, Predicate<T> p) {
        List<T> out = new ArrayList<>();
        for (T t : all) if (p.test(t)) out.add(t);
        return out;
    }

    static List<JsonObject> copies(Collection<JsonObject> all) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) out.add(o.deepCopy());
        return out;
    }

    /**
     * One page of a list: paging A (pageNum from 1 + pageSize) or B (pageStart offset + pageSize);
     * without pageSize the whole list. Sorts first by orderByColumn/isAsc when given (simple column names).
     */
    static List<JsonObject> page(List<JsonObject> all, StandInServer.Req r) {
        String col = r.str("orderByColumn");
        if (col != null && col.matches("[A-Za-z_]+")) {
            String c = camel(col);
            Comparator<JsonObject> cmp = Comparator.comparing(o -> sortKey(o, c));
            if (!"asc".equalsIgnoreCase(r.str("isAsc"))) cmp = cmp.reversed();
            all = new ArrayList<>(all);
            all.sort(cmp);
        }
        int size = r.num("pageSize");
        if (size <= 0) return all;
        int from = r.has("pageStart") ? r.num("pageStart") : (Math.max(1, r.num("pageNum")) - 1) * size;
        if (from >= all.size() || from < 0) return new ArrayList<>();
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static String camel(String col) {
        StringBuilder sb = new StringBuilder();
        boolean up = false;
        for (char ch : col.toCharArray()) {
            if (ch == '_') up = true;
            else {
                sb.append(up ? Character.toUpperCase(ch) : ch);
                up = false;
            }
        }
        return sb.toString();
    }

    /** Sort key: numbers padded so they compare as text with strings and dates. */
    static String sortKey(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) return String.format("%020.3f", e.getAsDouble() + 1e15);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject paged(String listKey, List<JsonObject> all, StandInServer.Req r) {
        JsonObject o = success(listKey, page(all, r));
        o.addProperty("total", all.size());
        return o;
    }
}
