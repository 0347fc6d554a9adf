/*
 * Stand-in for the app's backend: activities (competitions) with sign-up, rankings computed from the
 * records uploaded for them (individual, team, live), cheat marking, result export, the team templates
 * and team structures (/user/orgTemplate, /user/orgStruct), the older *.do activity lists and the
 * activity web pages the app opens in a WebView.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.server.Store.dbl;
import static standin.server.Store.empty;
import static standin.server.Store.lng;
import static standin.server.Store.num;
import static standin.server.Store.obj;
import static standin.server.Store.str;
import static standin.server.Store.success;

final class Activities {

    private static final String[] INFO_TEXT = {"name", "exeStartTime", "exeEndTime", "activityDetail", "signStartTime",
            "signEndTime", "consultTel", "remark", "activityRule", "showStartTime", "showEndTime"};
    private static final String[] INFO_NUM = {"orderFixedType", "orderFixedNum", "actionType", "exeType", "orderType",
            "activityType", "schoolId", "classId", "actId"};
    private static final String[] SETTING_NUM = {"requiredPasswd", "requiredName", "requiredOrg", "requiredPhone", "orgTemplateId"};

    private final Store st;

    Activities(Store st) {
        this.st = st;
    }

    void register(StandInServer s) {
        s.route("POST", "/activity/info/byUser", true, r -> save(r, false));
        s.route("PUT", "/activity/info/byUser", true, r -> save(r, true));
        s.route("GET", "/activity/info/byUser", true, this::list);
        s.route("GET", "/activity/info/byUser/*", true, this::detail);
        s.route("DELETE", "/activity/info/byUser/*", true, this::delete);
        s.route("GET", "/activity/info/mine", true, this::mine);
        s.route("POST", "/activity/signInfo/byUser", true, this::sign);
        s.route("DELETE", "/activity/signInfo/byUser/*", true, this::unsign);
        s.route("DELETE", "/activity/signInfo/kickOut", true, this::kickOut);
        s.route("GET", "/activity/info/order/*", true, this::order);
        s.route("POST", "/activity/info/order/export", true, this::export);
        s.route("GET", "/activity/info/liveOrder/*", true, this::liveOrder);
        s.route("PUT", "/activity/info/liveOrderTime/flush/*", true, this::flush);
        s.route("PUT", "/activity/recordRope/toCheatByTime", true, this::cheatByTime);
        s.route("PUT", "/activity/recordRope/toCheat/*/*", true, r -> cheat(r, 1));
        s.route("PUT", "/activity/recordRope/cancelCheat/*/*", true, r -> cheat(r, 0));
        s.route("GET", "/activity/recordRope/listByUser", true, this::recordsOfUser);
        s.route("GET", "/activity/recordRope/detail/*", true, this::recordDetail);
        // team templates and structures
        s.route("GET", "/user/orgTemplate/byUser", true, this::templates);
        s.route("POST", "/user/orgTemplate/byUser", true, this::saveTemplate);
        s.route("PUT", "/user/orgTemplate/byUser", true, this::saveTemplate);
        s.route("DELETE", "/user/orgTemplate/byUser/*", true, this::deleteTemplates);
        s.route("GET", "/user/orgStruct/byUser", true, this::structList);
        s.route("POST", "/user/orgStruct/byUser", true, this::saveStruct);
        s.route("PUT", "/user/orgStruct/byUser", true, this::saveStruct);
        s.route("DELETE", "/user/orgStruct/byUser/*", true, this::deleteStructs);
        // older list endpoints, picture upload and web pages
        s.route("POST", "/activity/ActionList.do", true, this::actionList);
        s.route("GET", "/officialActivity/*/list.do", true, r -> actions(r, a -> creatorRole(a) == 3 && status(a) < 11));
        s.route("GET", "/activity/recommend.do", true, this::recommend);
        s.route("GET", "/activity/findActivity2.do", true, this::find);
        s.route("POST", "/activity/uploadCheckImg2.do", true, this::uploadImage);
        s.route("GET", "/activity/detail/*/*", false, this::detailPage);
        s.route("GET", "/activity/general/*", false, this::recordPage);
        s.route("GET", "/activity/preview.do", false, this::previewPage);
        s.route("POST", "/activity/preview.do", false, this::previewPage);
    }

    // ---- activities ------------------------------------------------------------------------

    private JsonObject act(long id) {
        JsonObject a = st.activities.get(id);
        if (a == null) throw new StandInServer.Fail("活动不存在");
        return a;
    }

    private JsonObject mineToEdit(long id, long uid) {
        JsonObject a = act(id);
        if (lng(a, "userId") != uid) throw new StandInServer.Fail("只有活动发起者可以操作");
        return a;
    }

    private JsonObject signOf(long activityId, long uid) {
        for (JsonObject s : st.signs.values()) if (lng(s, "activityId") == activityId && lng(s, "userId") == uid) return s;
        return null;
    }

    private List<JsonObject> signsOf(long activityId) {
        return Store.filter(st.signs.values(), s -> lng(s, "activityId") == activityId);
    }

    /** 0 = not started, 1 = running, 11 = over (the app treats > 10 as over). */
    private int status(JsonObject a) {
        LocalDateTime now = st.now(), start = Store.parseTime(str(a, "exeStartTime")), end = Store.parseTime(str(a, "exeEndTime"));
        if (start != null && now.isBefore(start)) return 0;
        if (end != null && now.isAfter(end)) return 11;
        return 1;
    }

    private int creatorRole(JsonObject a) {
        Store.Account c = st.accounts.get(lng(a, "userId"));
        return c == null ? 0 : num(c.info, "roleType");
    }

    /** ActivityInfo as the app reads it. */
    private JsonObject infoOut(JsonObject a) {
        JsonObject o = a.deepCopy();
        o.remove("signSetting");
        int status = status(a);
        o.addProperty("exeStatus", status);
        o.addProperty("activityStatus", status);
        o.addProperty("history", status > 10 ? 1 : 0);
        o.addProperty("signNum", signsOf(lng(a, "id")).size());
        o.add("exeFields", new JsonArray());
        Store.Account c = st.accounts.get(lng(a, "userId"));
        o.addProperty("organizer", c == null ? "" : Store.displayName(c));
        return o;
    }

    /** ActivitySetting; the join password only for the organiser. */
    private JsonObject settingOut(JsonObject a, long viewer) {
        JsonObject o = a.getAsJsonObject("signSetting").deepCopy();
        if (lng(a, "userId") != viewer) o.addProperty("passwd", "");
        return o;
    }

    private static String field(StandInServer.Req r, String prefix, String k) {
        String v = r.str(prefix + k);
        return v != null ? v : r.str(k);
    }

    /** Creates (POST) or edits (PUT, activityInfo.id) an activity from the multipart fields. */
    private Object save(StandInServer.Req r, boolean update) {
        JsonObject a;
        if (update) {
            a = mineToEdit(Store.toLong(field(r, "activityInfo.", "id")), r.uid());
        } else {
            long id = st.nextId();
            a = obj("id", id, "userId", r.uid(), "createTime", st.nowText(), "gmtCreate", st.nowText(), "picUrl1", "",
                    "actionType", 100, "signSetting", obj("id", st.nextId(), "passwd", "", "createTime", st.nowText()));
        }
        for (String k : INFO_TEXT) {
            String v = field(r, "activityInfo.", k);
            if (v != null) a.addProperty(k, v);
        }
        for (String k : INFO_NUM) {
            String v = field(r, "activityInfo.", k);
            if (v != null) a.addProperty(k, Store.toLong(v));
        }
        JsonObject set = a.getAsJsonObject("signSetting");
        for (String k : SETTING_NUM) {
            String v = r.str("signSetting." + k);
            if (v != null) set.addProperty(k, Store.toLong(v));
        }
        if (r.str("signSetting.passwd") != null) set.addProperty("passwd", r.str("signSetting.passwd"));
        set.addProperty("requiredPasswd", empty(str(set, "passwd")) ? 0 : 1);
        if (empty(str(a, "name"))) throw new StandInServer.Fail("请输入活动名称");
        LocalDateTime start = Store.parseTime(str(a, "exeStartTime")), end = Store.parseTime(str(a, "exeEndTime"));
        if (start == null || end == null) throw new StandInServer.Fail("请设置活动时间");
        if (!end.isAfter(start)) throw new StandInServer.Fail("结束时间须晚于开始时间");
        if (str(a, "activityDetail") != null && str(a, "activityDetail").length() > 1024) throw new StandInServer.Fail("比赛须知不能超过1000个字符");
        if (num(a, "activityType") == 1 || lng(set, "orgTemplateId") > 0) {
            JsonObject t = st.templates.get(lng(set, "orgTemplateId"));
            if (t == null || lng(t, "userId") != r.uid()) throw new StandInServer.Fail("请选择团队模板");
            set.addProperty("requiredOrg", 1);
        }
        StandInServer.Part pic = r.files.get("picFile1");
        if (pic != null && pic.data.length > 0) a.addProperty("picUrl1", st.saveUpload(pic));
        st.activities.put(lng(a, "id"), a);
        return success("data", obj("activityInfo", infoOut(a), "exeFields", new JsonArray(), "signSetting", settingOut(a, r.uid())));
    }

    private Object list(StandInServer.Req r) {
        List<JsonObject> found = new ArrayList<>();
        boolean mine = r.has("creatorRoleType") || r.has("creatorRoleTypeLessThan");
        LocalDateTime from = Store.parseTime(r.str("exeStartTime")), to = Store.parseTime(r.str("exeEndTime"));
        String name = r.str("name");
        for (JsonObject a : st.activities.values()) {
            if (mine) {
                if (lng(a, "userId") != r.uid() && signOf(lng(a, "id"), r.uid()) == null) continue;
                if (r.has("creatorRoleType") && creatorRole(a) != r.num("creatorRoleType")) continue;
                if (r.has("creatorRoleTypeLessThan") && creatorRole(a) >= r.num("creatorRoleTypeLessThan")) continue;
            }
            if (!empty(name) && !str(a, "name").contains(name)) continue;
            LocalDateTime s = Store.parseTime(str(a, "exeStartTime")), e = Store.parseTime(str(a, "exeEndTime"));
            if (from != null && e.isBefore(from)) continue;
            if (to != null && s.isAfter(to)) continue;
            JsonObject info = infoOut(a);
            info.addProperty("creatorRoleType", creatorRole(a));
            found.add(info);
        }
        found.sort(Comparator.comparing((JsonObject o) -> str(o, "exeStartTime")).reversed());
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : Store.page(found, r)) items.add(obj("activityInfo", o));
        JsonObject res = success("data", items);
        res.addProperty("total", found.size());
        return res;
    }

    private Object detail(StandInServer.Req r) {
        JsonObject a = act(r.varLong(0));
        long id = lng(a, "id");
        JsonObject d = obj("activityInfo", infoOut(a), "signCount", signsOf(id).size(), "signSetting", settingOut(a, r.uid()));
        JsonObject sign = signOf(id, r.uid());
        if (sign != null) d.add("signInfo", signOut(sign));
        List<JsonObject> ranking = individual(a, null, null, null, 0, 0);
        d.add("orders", StandInServer.array(ranking.subList(0, Math.min(3, ranking.size()))));
        for (JsonObject it : ranking) if (str(it, "userId").equals(String.valueOf(r.uid()))) d.add("order", it);
        JsonObject t = st.templates.get(lng(a.getAsJsonObject("signSetting"), "orgTemplateId"));
        if (t != null) d.add("orgTemplate", obj("id", lng(t, "id"), "name", str(t, "name")));
        Store.Account c = st.accounts.get(lng(a, "userId"));
        if (c != null) d.add("organizerInfo", obj("userId", String.valueOf(c.id), "nickName", str(c.info, "nickName"), "headUrl", str(c.info, "headUrl")));
        return success("data", d);
    }

    static void deleteActivity(Store st, long id) {
        st.activities.remove(id);
        st.signs.values().removeIf(s -> lng(s, "activityId") == id);
        st.liveFlush.remove(id);
    }

    /** The organiser deletes the activity; a participant who calls it leaves the activity. */
    private Object delete(StandInServer.Req r) {
        JsonObject a = act(r.varLong(0));
        if (lng(a, "userId") == r.uid()) {
            deleteActivity(st, lng(a, "id"));
        } else {
            JsonObject sign = signOf(lng(a, "id"), r.uid());
            if (sign == null) throw new StandInServer.Fail("只有活动发起者可以删除活动");
            st.signs.remove(lng(sign, "id"));
        }
        return success();
    }

    /** Activities the user signed up for or organises (the app sends the activity id as userId; unused). */
    private Object mine(StandInServer.Req r) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : st.activities.values()) {
            if (lng(a, "userId") == r.uid() || signOf(lng(a, "id"), r.uid()) != null) found.add(infoOut(a));
        }
        found.sort(Comparator.comparingInt((JsonObject o) -> num(o, "exeStatus") > 10 ? 1 : 0)
                .thenComparing(Comparator.comparing((JsonObject o) -> str(o, "gmtCreate")).reversed()));
        StandInServer.Req paging = new StandInServer.Req();
        paging.params.putAll(r.params);
        paging.params.remove("orderByColumn");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject o : Store.page(found, paging)) items.add(obj("activityInfo", o));
        return success("data", items);
    }

    // ---- sign-up ---------------------------------------------------------------------------

    private JsonObject signOut(JsonObject s) {
        return obj("id", lng(s, "id"), "activityId", lng(s, "activityId"), "userId", lng(s, "userId"),
                "orgStructId", lng(s, "orgStructId") == 0 ? "" : String.valueOf(lng(s, "orgStructId")),
                "orgInfo", str(s, "orgInfo"), "name", str(s, "name"), "phoneNum", str(s, "phoneNum"));
    }

    private Object sign(StandInServer.Req r) {
        JsonObject a = act(r.lng("activityId"));
        JsonObject set = a.getAsJsonObject("signSetting");
        if (status(a) > 10) throw new StandInServer.Fail("活动已结束");
        LocalDateTime signEnd = Store.parseTime(str(a, "signEndTime"));
        if (signEnd != null && st.now().isAfter(signEnd)) throw new StandInServer.Fail("报名已截止");
        if (num(set, "requiredPasswd") == 1 && !str(set, "passwd").equals(r.str("passwd"))) throw new StandInServer.Fail("活动密码错误");
        if (num(set, "requiredName") == 1 && !r.has("name")) throw new StandInServer.Fail("请输入姓名");
        if (num(set, "requiredPhone") == 1 && !r.has("phoneNum")) throw new StandInServer.Fail("请输入手机号");
        long orgId = r.lng("orgStructId");
        JsonObject org = st.structs.get(orgId);
        if (orgId > 0 && (org == null || lng(org, "orgTemplateId") != lng(set, "orgTemplateId"))) throw new StandInServer.Fail("所选团队不存在");
        // a team is asked for only when the activity has a team template (the app's join dialog offers one then)
        if (num(set, "requiredOrg") == 1 && lng(set, "orgTemplateId") > 0 && org == null) throw new StandInServer.Fail("请选择团队");
        JsonObject s = signOf(lng(a, "id"), r.uid());
        if (s == null) {
            long id = st.nextId();
            s = obj("id", id, "activityId", lng(a, "id"), "userId", r.uid(), "gmtCreate", st.nowText());
            st.signs.put(id, s);
        }
        s.addProperty("name", r.str("name", Store.displayName(r.me())));
        s.addProperty("phoneNum", r.str("phoneNum", ""));
        s.addProperty("schoolId", r.lng("schoolId"));
        s.addProperty("orgStructId", org == null ? 0 : orgId);
        s.addProperty("orgInfo", org == null ? "" : orgPath(org));
        return success("data", signOut(s));
    }

    private Object unsign(StandInServer.Req r) {
        JsonObject s = st.signs.get(r.varLong(0));
        if (s == null) throw new StandInServer.Fail("报名信息不存在");
        if (lng(s, "userId") != r.uid()) mineToEdit(lng(s, "activityId"), r.uid());
        st.signs.remove(lng(s, "id"));
        return success();
    }

    private Object kickOut(StandInServer.Req r) {
        JsonObject a = mineToEdit(r.lng("activityId"), r.uid());
        JsonObject s = signOf(lng(a, "id"), r.lng("kickOutUserId"));
        if (s == null) throw new StandInServer.Fail("该用户未报名");
        st.signs.remove(lng(s, "id"));
        return success();
    }

    // ---- rankings --------------------------------------------------------------------------

    /** Records that count for an activity: not cheat, of a signed-up user, inside the activity's time and [from, to]. */
    private List<JsonObject> countedRecords(JsonObject a, LocalDateTime from, LocalDateTime to, Map<Long, JsonObject> signed) {
        LocalDateTime start = Store.parseTime(str(a, "exeStartTime")), end = Store.parseTime(str(a, "exeEndTime"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : st.records.values()) {
            if (lng(rec, "activityId") != lng(a, "id") || num(rec, "isCheat") == 1 || !signed.containsKey(lng(rec, "userId"))) continue;
            LocalDateTime t = Store.parseTime(str(rec, "startTime"));
            if (t == null || (start != null && t.isBefore(start)) || (end != null && t.isAfter(end))) continue;
            if ((from != null && t.isBefore(from)) || (to != null && t.isAfter(to))) continue;
            out.add(rec);
        }
        return out;
    }

    /**
     * Individual ranking of the signed-up users (optionally inside a team subtree / grade range), by the
     * activity's orderType: 0 total jumps, 1 total time (s), 2 number of sessions, 10 fastest time for
     * orderFixedNum jumps (ascending; only who made it), 11 best single count.
     */
    private List<JsonObject> individual(JsonObject a, LocalDateTime from, LocalDateTime to, Set<Long> orgs, int gradeMin, int gradeMax) {
        Map<Long, JsonObject> signed = new LinkedHashMap<>();
        for (JsonObject s : signsOf(lng(a, "id"))) {
            if (orgs != null && !orgs.contains(lng(s, "orgStructId"))) continue;
            Store.Account u = st.accounts.get(lng(s, "userId"));
            int grade = u == null ? 0 : num(u.info, "grade");
            if ((gradeMin > 0 && grade < gradeMin) || (gradeMax > 0 && grade > gradeMax)) continue;
            signed.put(lng(s, "userId"), s);
        }
        Map<Long, long[]> agg = new LinkedHashMap<>(); // num, duration, count, best, fastest, calorie
        for (Long uid : signed.keySet()) agg.put(uid, new long[]{0, 0, 0, 0, Long.MAX_VALUE, 0});
        int fixed = num(a, "orderFixedNum");
        for (JsonObject rec : countedRecords(a, from, to, signed)) {
            long[] s = agg.get(lng(rec, "userId"));
            s[0] += lng(rec, "num");
            s[1] += lng(rec, "duration");
            s[2]++;
            s[3] = Math.max(s[3], lng(rec, "num"));
            if (lng(rec, "num") >= fixed && lng(rec, "duration") > 0) s[4] = Math.min(s[4], lng(rec, "duration"));
            s[5] += Math.round(dbl(rec, "calorie"));
        }
        int type = num(a, "orderType");
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : agg.entrySet()) {
            long[] s = e.getValue();
            long value;
            switch (type) {
                case 1: value = s[1] / 100; break;
                case 2: value = s[2]; break;
                case 10: value = s[4] == Long.MAX_VALUE ? -1 : s[4] / 100; break;
                case 11: value = s[3]; break;
                default: value = s[0];
            }
            if (value < 0) continue;
            JsonObject sign = signed.get(e.getKey());
            Store.Account u = st.accounts.get(e.getKey());
            items.add(obj("userId", String.valueOf(e.getKey()), "nickName", u == null ? "" : str(u.info, "nickName"),
                    "name", str(sign, "name"), "headUrl", u == null ? "" : str(u.info, "headUrl"), "orderValue", value,
                    "num", s[0], "duration", s[1], "sumDuration", s[1] / 100f, "times", s[2], "totalValue", s[0],
                    "totalCount", s[2], "bestNum", s[3], "calorie", s[5], "grade", u == null ? 0 : num(u.info, "grade"),
                    "orgStructId", lng(sign, "orgStructId"), "signId", lng(sign, "id"), "rankFlag", 0));
        }
        Comparator<JsonObject> cmp = Comparator.comparingLong(o -> lng(o, "orderValue"));
        if (type != 10) cmp = cmp.reversed();
        items.sort(cmp.thenComparingDouble(o -> dbl(o, "sumDuration")).thenComparing(o -> str(o, "userId")));
        for (int i = 0; i < items.size(); i++) items.get(i).addProperty("orderNum", i + 1);
        return items;
    }

    /** Team ranking one level below {@code parentId}: jumps per member (subType 0) or share reaching orderFixedNum (1). */
    private List<JsonObject> teams(JsonObject a, long parentId, int subType, LocalDateTime from, LocalDateTime to) {
        long tid = lng(a.getAsJsonObject("signSetting"), "orgTemplateId");
        JsonObject byCount = a.deepCopy();
        byCount.addProperty("orderType", 0);
        int fixed = Math.max(1, num(a, "orderFixedNum"));
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject node : st.structs.values()) {
            if (lng(node, "orgTemplateId") != tid || lng(node, "parentId") != parentId) continue;
            long total = 0;
            List<JsonObject> members = individual(byCount, from, to, subtree(lng(node, "id")), 0, 0);
            for (JsonObject m : members) total += subType == 1 ? (lng(m, "bestNum") >= fixed ? 1 : 0) : lng(m, "num");
            items.add(obj("orgStructId", lng(node, "id"), "orgInfo", str(node, "name"), "name", str(node, "name"),
                    "totalValue", total, "totalCount", members.size(), "orderValue", total, "rankFlag", 0));
        }
        items.sort(Comparator.comparingDouble((JsonObject o) -> -(lng(o, "totalCount") == 0 ? 0 : (double) lng(o, "totalValue") / lng(o, "totalCount")))
                .thenComparingLong(o -> -lng(o, "totalValue")));
        for (int i = 0; i < items.size(); i++) items.get(i).addProperty("orderNum", i + 1);
        return items;
    }

    private Object order(StandInServer.Req r) {
        JsonObject a = act(r.varLong(0));
        LocalDateTime from = Store.parseTime(r.str("orderStartTime")), to = Store.parseTime(r.str("orderEndTime"));
        long parent = "null".equals(r.str("parentId")) ? 0 : r.lng("parentId");
        List<JsonObject> all = r.num("orgOrderType") == 1
                ? teams(a, parent, r.num("orgOrderSubType"), from, to)
                : individual(a, from, to, parent > 0 ? subtree(parent) : null, r.num("gradeMin"), r.num("gradeMax"));
        JsonObject data = obj("orders", Store.page(all, r), "signCount", signsOf(lng(a, "id")).size(), "total", all.size());
        for (JsonObject it : all) if (String.valueOf(r.uid()).equals(str(it, "userId"))) data.add("order", it);
        return success("data", data);
    }

    private Object export(StandInServer.Req r) {
        JsonObject a = mineToEdit(r.lng("activityId"), r.uid());
        StringBuilder csv = new StringBuilder("名次,姓名,成绩,总个数,总用时(秒),次数\n");
        for (JsonObject it : individual(a, null, null, null, 0, 0)) {
            csv.append(num(it, "orderNum")).append(',').append(empty(str(it, "name")) ? str(it, "nickName") : str(it, "name"))
                    .append(',').append(lng(it, "orderValue")).append(',').append(lng(it, "num")).append(',')
                    .append(lng(it, "duration") / 100).append(',').append(lng(it, "times")).append('\n');
        }
        st.sendMail(r.str("mail"), str(a, "name") + " 成绩排名", csv.toString());
        return success();
    }

    /** Live ranking: best single count per user today (or on {@code date}) or since the last reset. */
    private Object liveOrder(StandInServer.Req r) {
        JsonObject a = act(r.varLong(0));
        long id = lng(a, "id");
        LocalDateTime from, to;
        if ("lastRound".equalsIgnoreCase(r.str("liveOrderType"))) {
            String flushed = st.liveFlush.get(id);
            from = flushed != null ? Store.parseTime(flushed) : Store.parseTime(str(a, "exeStartTime"));
            to = st.now();
        } else {
            LocalDate day = Store.parseDate(r.str("date"));
            if (day == null) day = st.now().toLocalDate();
            from = day.atStartOfDay();
            to = day.atTime(23, 59, 59);
        }
        Map<Long, JsonObject> signed = new LinkedHashMap<>();
        for (JsonObject s : signsOf(id)) signed.put(lng(s, "userId"), s);
        Map<Long, JsonObject> best = new LinkedHashMap<>();
        for (JsonObject rec : countedRecords(a, from, to, signed)) {
            JsonObject b = best.get(lng(rec, "userId"));
            if (b == null || lng(rec, "num") > lng(b, "num")) best.put(lng(rec, "userId"), rec);
        }
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject rec : best.values()) {
            Store.Account u = st.accounts.get(lng(rec, "userId"));
            items.add(obj("userId", String.valueOf(lng(rec, "userId")), "name", str(signed.get(lng(rec, "userId")), "name"),
                    "nickName", u == null ? "" : str(u.info, "nickName"), "headUrl", u == null ? "" : str(u.info, "headUrl"),
                    "orderValue", lng(rec, "num"), "num", lng(rec, "num"), "duration", lng(rec, "duration")));
        }
        items.sort(Comparator.comparingLong((JsonObject o) -> -lng(o, "orderValue")).thenComparingLong(o -> lng(o, "duration")));
        for (int i = 0; i < items.size(); i++) items.get(i).addProperty("orderNum", i + 1);
        List<JsonObject> page = Store.page(items, r);
        JsonObject data = obj("orders", page, "start", from == null ? null : from.format(Store.DATE_TIME),
                "end", to.format(Store.DATE_TIME), "signNum", signed.size(), "totalCount", items.size(),
                "noMore", r.num("pageSize") <= 0 || page.size() < r.num("pageSize"));
        for (JsonObject it : items) if (String.valueOf(r.uid()).equals(str(it, "userId"))) data.add("order", it);
        Store.Account c = st.accounts.get(lng(a, "userId"));
        if (c != null) data.add("organizerInfo", obj("userId", String.valueOf(c.id), "nickName", str(c.info, "nickName"), "headUrl", str(c.info, "headUrl")));
        return success("data", data);
    }

    private Object flush(StandInServer.Req r) {
        JsonObject a = mineToEdit(r.varLong(0), r.uid());
        st.liveFlush.put(lng(a, "id"), st.nowText());
        return success();
    }

    // ---- cheat marking and records of an activity -----------------------------------------

    private Object cheatByTime(StandInServer.Req r) {
        JsonObject in = r.body();
        JsonObject a = mineToEdit(Store.toLong(in.has("activityId") ? str(in, "activityId") : r.str("activityId")), r.uid());
        Set<Long> users = new HashSet<>();
        if (in.has("userIds") && in.get("userIds").isJsonArray()) {
            for (JsonElement e : in.getAsJsonArray("userIds")) users.add(Store.toLong(e.getAsString()));
        }
        if (r.has("cheatUserIds")) for (String u : r.str("cheatUserIds").split(",")) users.add(Store.toLong(u));
        if (users.isEmpty()) throw new StandInServer.Fail("请选择用户");
        LocalDateTime from = Store.parseTime(in.has("startTime") ? str(in, "startTime") : r.str("startTime"));
        LocalDateTime to = Store.parseTime(in.has("endTime") ? str(in, "endTime") : r.str("endTime"));
        int n = 0;
        for (JsonObject rec : st.records.values()) {
            LocalDateTime t = Store.parseTime(str(rec, "startTime"));
            if (lng(rec, "activityId") != lng(a, "id") || !users.contains(lng(rec, "userId"))) continue;
            if ((from != null && t.isBefore(from)) || (to != null && t.isAfter(to))) continue;
            rec.addProperty("isCheat", 1);
            n++;
        }
        JsonObject res = success();
        res.addProperty("msg", "已标识" + n + "条作弊记录");
        return res;
    }

    private Object cheat(StandInServer.Req r, int flag) {
        JsonObject a = mineToEdit(r.varLong(0), r.uid());
        int n = 0;
        for (String id : r.var(1).split(",")) {
            JsonObject rec = st.records.get(Store.toLong(id));
            if (rec != null && lng(rec, "activityId") == lng(a, "id")) {
                rec.addProperty("isCheat", flag);
                n++;
            }
        }
        if (n == 0) throw new StandInServer.Fail("没有可操作的记录");
        JsonObject res = success();
        res.addProperty("msg", (flag == 1 ? "已标识" : "已取消") + n + "条记录" + (flag == 1 ? "为作弊" : "的作弊标识"));
        return res;
    }

    private Object recordsOfUser(StandInServer.Req r) {
        JsonObject a = act(r.lng("activityId"));
        long target = r.has("userId") ? r.lng("userId") : r.uid();
        if (lng(a, "userId") != r.uid() && signOf(lng(a, "id"), r.uid()) == null) throw new StandInServer.Fail("您未参加该活动");
        LocalDateTime from = Store.parseTime(r.str("queryStartTime")), to = Store.parseTime(r.str("queryEndTime"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject rec : st.records.values()) {
            LocalDateTime t = Store.parseTime(str(rec, "startTime"));
            if (lng(rec, "activityId") != lng(a, "id") || lng(rec, "userId") != target) continue;
            if ((from != null && t.isBefore(from)) || (to != null && t.isAfter(to))) continue;
            rows.add(rec.deepCopy());
        }
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "startTime")).reversed());
        StandInServer.Req paging = new StandInServer.Req();
        paging.params.putAll(r.params);
        paging.params.remove("orderByColumn");
        return Store.paged("rows", rows, paging);
    }

    private Object recordDetail(StandInServer.Req r) {
        JsonObject rec = st.records.get(r.varLong(0));
        if (rec == null) throw new StandInServer.Fail("记录不存在");
        JsonObject a = st.activities.get(lng(rec, "activityId"));
        if (lng(rec, "userId") != r.uid() && (a == null || lng(a, "userId") != r.uid())) throw new StandInServer.Fail("无权查看该记录");
        JsonObject rope = obj("id", lng(rec, "id"), "activityId", lng(rec, "activityId"), "signId", lng(rec, "signId"),
                "jumpType", num(rec, "jumpType"), "maxBpm", dbl(rec, "maxBpm"), "isCheat", num(rec, "isCheat"));
        return success("data", obj("actionRecord", rec.deepCopy(), "activityRecordRope", rope, "bpms", rec.get("bpms")));
    }

    // ---- team templates and structures ----------------------------------------------------

    private Object templates(StandInServer.Req r) {
        List<JsonObject> rows = Store.copies(Store.filter(st.templates.values(), t -> lng(t, "userId") == r.uid()));
        return Store.paged("rows", rows, r);
    }

    private Object saveTemplate(StandInServer.Req r) {
        JsonObject in = r.body();
        String name = str(in, "name");
        if (empty(name)) throw new StandInServer.Fail("请输入模板名称");
        JsonObject t = st.templates.get(lng(in, "id"));
        if (t != null && lng(t, "userId") != r.uid()) throw new StandInServer.Fail("模板不存在");
        for (JsonObject o : st.templates.values()) {
            if (o != t && lng(o, "userId") == r.uid() && name.trim().equals(str(o, "name"))) throw new StandInServer.Fail("模板名称已存在");
        }
        if (t == null) {
            long id = st.nextId();
            t = obj("id", id, "userId", r.uid(), "gmtCreate", st.nowText());
            st.templates.put(id, t);
        }
        t.addProperty("name", name.trim());
        return success("data", t.deepCopy());
    }

    private Object deleteTemplates(StandInServer.Req r) {
        for (String s : r.var(0).split(",")) {
            JsonObject t = st.templates.get(Store.toLong(s));
            if (t == null || lng(t, "userId") != r.uid()) throw new StandInServer.Fail("模板不存在");
        }
        for (String s : r.var(0).split(",")) {
            long id = Store.toLong(s);
            st.templates.remove(id);
            st.structs.values().removeIf(x -> lng(x, "orgTemplateId") == id);
        }
        return success();
    }

    /** A node's id and the ids of everything below it. */
    private Set<Long> subtree(long id) {
        Set<Long> out = new HashSet<>();
        out.add(id);
        boolean grew = true;
        while (grew) {
            grew = false;
            for (JsonObject s : st.structs.values()) if (out.contains(lng(s, "parentId")) && out.add(lng(s, "id"))) grew = true;
        }
        return out;
    }

    private String orgPath(JsonObject node) {
        StringBuilder sb = new StringBuilder(str(node, "name"));
        JsonObject p = st.structs.get(lng(node, "parentId"));
        for (int guard = 0; p != null && guard < 20; guard++) {
            sb.insert(0, str(p, "name") + "/");
            p = st.structs.get(lng(p, "parentId"));
        }
        return sb.toString();
    }

    /** A node with its children under "list" (HDTeamBean). */
    private JsonObject structOut(JsonObject node) {
        JsonObject o = node.deepCopy();
        List<JsonObject> kids = new ArrayList<>();
        for (JsonObject s : st.structs.values()) if (lng(s, "parentId") == lng(node, "id")) kids.add(structOut(s));
        o.add("list", StandInServer.array(kids));
        return o;
    }

    private Object structList(StandInServer.Req r) {
        long tid = r.lng("orgTemplateId");
        if (!st.templates.containsKey(tid)) throw new StandInServer.Fail("模板不存在");
        long parent = r.lng("parentId");
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject s : st.structs.values()) {
            if (lng(s, "orgTemplateId") == tid && lng(s, "parentId") == parent) data.add(structOut(s));
        }
        return success("data", data);
    }

    private Object saveStruct(StandInServer.Req r) {
        JsonObject in = r.body();
        JsonObject t = st.templates.get(lng(in, "orgTemplateId"));
        if (t == null || lng(t, "userId") != r.uid()) throw new StandInServer.Fail("模板不存在");
        String name = str(in, "name");
        if (empty(name)) throw new StandInServer.Fail("请输入团队名称");
        long parent = lng(in, "parentId");
        JsonObject p = st.structs.get(parent);
        if (parent != 0 && (p == null || lng(p, "orgTemplateId") != lng(t, "id"))) throw new StandInServer.Fail("上级团队不存在");
        JsonObject node = st.structs.get(lng(in, "id"));
        if (node != null && lng(node, "orgTemplateId") != lng(t, "id")) throw new StandInServer.Fail("团队不存在");
        if (node != null && subtree(lng(node, "id")).contains(parent)) throw new StandInServer.Fail("上级团队不能是自己或下级");
        if (node == null) {
            long id = st.nextId();
            node = obj("id", id, "orgTemplateId", lng(t, "id"), "userId", r.uid(), "gmtCreate", st.nowText());
            st.structs.put(id, node);
        }
        node.addProperty("name", name.trim());
        node.addProperty("parentId", parent);
        return success("data", structOut(node));
    }

    private Object deleteStructs(StandInServer.Req r) {
        Set<Long> gone = new HashSet<>();
        for (String s : r.var(0).split(",")) {
            JsonObject node = st.structs.get(Store.toLong(s));
            if (node == null || lng(st.templates.get(lng(node, "orgTemplateId")), "userId") != r.uid()) {
                throw new StandInServer.Fail("团队不存在");
            }
            gone.addAll(subtree(lng(node, "id")));
        }
        st.structs.keySet().removeAll(gone);
        return success();
    }

    // ---- older list endpoints --------------------------------------------------------------

    private String statusName(JsonObject a) {
        int s = status(a);
        return s == 0 ? "PUBLISHED" : s == 1 ? "IN" : "FINISHED";
    }

    /** HDListBean. */
    private JsonObject listBean(JsonObject a) {
        return obj("id", lng(a, "id"), "type", num(a, "activityType"), "actionName", str(a, "name"),
                "startTime", str(a, "exeStartTime"), "endTime", str(a, "exeEndTime"),
                "currentNum", signsOf(lng(a, "id")).size(), "actionStatus", statusName(a),
                "picUrl", str(a, "picUrl1"), "actionSubject", num(a, "actionType"));
    }

    private Object actions(StandInServer.Req r, java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.activities.values()) if (keep.test(a)) out.add(listBean(a));
        out.sort(Comparator.comparing((JsonObject o) -> str(o, "startTime")).reversed());
        return Store.paged("actions", out, r);
    }

    private Object recommend(StandInServer.Req r) {
        int sport = r.num("sportId");
        return actions(r, a -> status(a) < 11 && lng(a, "userId") != r.uid() && signOf(lng(a, "id"), r.uid()) == null
                && (sport == 0 || num(a, "actionType") == sport));
    }

    private Object find(StandInServer.Req r) {
        String name = r.str("name"), pro = r.str("actionPro");
        LocalDate day = Store.parseDate(r.str("time"));
        int sport = r.num("sportId");
        return actions(r, a -> (empty(name) || str(a, "name").contains(name))
                && (empty(pro) || Store.displayName(st.accounts.get(lng(a, "userId"))).contains(pro))
                && (sport == 0 || num(a, "actionType") == sport)
                && (day == null || (!day.isBefore(Store.parseDate(str(a, "exeStartTime"))) && !day.isAfter(Store.parseDate(str(a, "exeEndTime"))))));
    }

    /** listType 11: my activities not over yet; 12: my finished ones (HdInfoDetailDto list). */
    private Object actionList(StandInServer.Req r) {
        boolean history = r.num("listType") == 12;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : st.activities.values()) {
            if (lng(a, "userId") != r.uid() && signOf(lng(a, "id"), r.uid()) == null) continue;
            if ((status(a) > 10) != history) continue;
            Store.Account c = st.accounts.get(lng(a, "userId"));
            out.add(obj("actionId", lng(a, "id"), "actionName", str(a, "name"), "startTime", str(a, "exeStartTime"),
                    "endTime", str(a, "exeEndTime"), "actionStatus", status(a) == 0 ? 1 : status(a) == 1 ? 2 : 3,
                    "actionType", num(a, "actionType"), "sportId", num(a, "actionType"), "userId", lng(a, "userId"),
                    "nickName", Store.displayName(c), "signPerson", signsOf(lng(a, "id")).size(),
                    "picPath", str(a, "picUrl1"), "comments", str(a, "activityDetail"),
                    "signStartTime", str(a, "signStartTime"), "signEndTime", str(a, "signEndTime"),
                    "recordTime", str(a, "gmtCreate")));
        }
        return success("actionDetailAllList", out);
    }

    private Object uploadImage(StandInServer.Req r) {
        StandInServer.Part p = r.files.get("advertimg");
        if (p == null || p.data.length == 0) throw new StandInServer.Fail("请选择图片");
        String url = st.saveUpload(p);
        JsonObject res = success();
        res.addProperty("uploadRandom", r.str("uploadRandom", st.randomHex(8)));
        res.addProperty("fileName", url);
        return res;
    }

    // ---- web pages -------------------------------------------------------------------------

    private static StandInServer.Raw page(String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>" + esc(title)
                + "</h2>" + body + "</body></html>";
        return new StandInServer.Raw(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private Object detailPage(StandInServer.Req r) {
        JsonObject a = st.activities.get(Store.toLong(r.var(1).replace(".do", "")));
        if (a == null) return page("活动不存在", "");
        StringBuilder sb = new StringBuilder("<p>时间：" + esc(str(a, "exeStartTime")) + " ~ " + esc(str(a, "exeEndTime"))
                + "</p><p>报名人数：" + signsOf(lng(a, "id")).size() + "</p><p>" + esc(str(a, "activityDetail")) + "</p><ol>");
        for (JsonObject it : individual(a, null, null, null, 0, 0)) {
            sb.append("<li>").append(esc(empty(str(it, "name")) ? str(it, "nickName") : str(it, "name")))
                    .append("：").append(lng(it, "orderValue")).append("</li>");
        }
        return page(str(a, "name"), sb.append("</ol>").toString());
    }

    private Object recordPage(StandInServer.Req r) {
        JsonObject rec = st.records.get(r.varLong(0));
        if (rec == null || (r.has("userId") && lng(rec, "userId") != r.lng("userId"))) return page("记录不存在", "");
        return page("运动记录", "<p>开始：" + esc(str(rec, "startTime")) + "</p><p>个数：" + lng(rec, "num")
                + "</p><p>用时：" + lng(rec, "duration") / 100 + " 秒</p><p>卡路里：" + dbl(rec, "calorie") + "</p>");
    }

    private Object previewPage(StandInServer.Req r) {
        String post = r.str("postdata");
        if (empty(post)) return page("活动预览", "<p>没有可预览的内容</p>");
        JsonObject in = JsonParser.parseString(post).getAsJsonObject();
        JsonObject info = in.has("activityInfo") && in.get("activityInfo").isJsonObject() ? in.getAsJsonObject("activityInfo") : in;
        return page(str(info, "name"), "<p>时间：" + esc(str(info, "exeStartTime")) + " ~ " + esc(str(info, "exeEndTime"))
                + "</p><p>" + esc(str(info, "activityDetail")) + "</p>");
    }
}
