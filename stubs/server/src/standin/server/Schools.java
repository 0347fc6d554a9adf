/*
 * Stand-in for the app's backend: regions (a small real set of provinces, cities and districts),
 * schools and the teachers who joined them.
 */
package standin.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static standin.server.Store.empty;
import static standin.server.Store.lng;
import static standin.server.Store.obj;
import static standin.server.Store.str;
import static standin.server.Store.success;

final class Schools {

    /** {id, name, parentId}: provinces (parent 0), cities (parent = province), districts (parent = city). */
    private static final Object[][] REGIONS = {
            {110000, "北京市", 0}, {110100, "北京市", 110000},
            {110101, "东城区", 110100}, {110102, "西城区", 110100}, {110105, "朝阳区", 110100}, {110108, "海淀区", 110100},
            {310000, "上海市", 0}, {310100, "上海市", 310000},
            {310101, "黄浦区", 310100}, {310104, "徐汇区", 310100}, {310115, "浦东新区", 310100},
            {440000, "广东省", 0}, {440100, "广州市", 440000}, {440300, "深圳市", 440000},
            {440103, "荔湾区", 440100}, {440104, "越秀区", 440100}, {440106, "天河区", 440100},
            {440303, "罗湖区", 440300}, {440304, "福田区", 440300}, {440305, "南山区", 440300},
            {330000, "浙江省", 0}, {330100, "杭州市", 330000}, {330200, "宁波市", 330000},
            {330102, "上城区", 330100}, {330106, "西湖区", 330100}, {330108, "滨江区", 330100},
            {330203, "海曙区", 330200}, {330212, "鄞州区", 330200},
            {320000, "江苏省", 0}, {320100, "南京市", 320000}, {320500, "苏州市", 320000},
            {320102, "玄武区", 320100}, {320104, "秦淮区", 320100}, {320106, "鼓楼区", 320100},
            {320505, "虎丘区", 320500}, {320506, "吴中区", 320500}, {320508, "姑苏区", 320500},
    };

    private final Store st;

    Schools(Store st) {
        this.st = st;
    }

    void register(StandInServer s) {
        s.route("GET", "/region/province/all", false, r -> regions(0, "provinceId", "province", 0));
        s.route("GET", "/region/city/all", false, r -> regions(r.lng("provinceId"), "cityId", "city", 1));
        s.route("GET", "/region/area/all", false, r -> regions(r.lng("cityId"), "areaId", "area", 2));
        s.route("POST", "/school/info/onApp", true, r -> save(r, false));
        s.route("PUT", "/school/info/onApp", true, r -> save(r, true));
        s.route("GET", "/school/info/search", true, this::search);
        s.route("GET", "/school/info/read", true, this::read);
        s.route("GET", "/school/teacher/join", true, this::joined);
        s.route("POST", "/school/teacher/join", true, this::join);
        s.route("DELETE", "/school/teacher/quit/*", true, this::quit);
        s.route("DELETE", "/school/teacher/delete/*", true, this::delete);
    }

    // ---- regions ---------------------------------------------------------------------------

    private Object regions(long parent, String idKey, String nameKey, int level) {
        List<JsonObject> rows = new ArrayList<>();
        for (Object[] reg : REGIONS) {
            if (((Integer) reg[2]).longValue() == parent && level(reg) == level) {
                JsonObject o = obj(idKey, reg[0], nameKey, reg[1], "id", reg[0]);
                if (level == 1) o.addProperty("provinceId", parent);
                if (level == 2) o.addProperty("cityId", parent);
                rows.add(o);
            }
        }
        JsonObject res = success("rows", rows);
        res.addProperty("total", rows.size());
        return res;
    }

    private static int level(Object[] reg) {
        int parent = (Integer) reg[2];
        if (parent == 0) return 0;
        return parent % 10000 == 0 ? 1 : 2;
    }

    private static Object[] region(long id) {
        for (Object[] reg : REGIONS) if (((Integer) reg[0]).longValue() == id) return reg;
        return null;
    }

    // ---- schools ---------------------------------------------------------------------------

    /** The school-teacher row of a user in a school, or null. */
    JsonObject teacherRow(long schoolId, long uid) {
        for (JsonObject t : st.schoolTeachers.values()) {
            if (lng(t, "schoolId") == schoolId && lng(t, "userId") == uid) return t;
        }
        return null;
    }

    /** A school as the app reads it (SchoolBean); the join code only for its own teachers. */
    JsonObject out(JsonObject school, long viewer) {
        JsonObject o = school.deepCopy();
        JsonObject row = teacherRow(lng(school, "id"), viewer);
        if (row == null) o.addProperty("joinCode", "");
        else o.addProperty("schoolTeacherId", lng(row, "id"));
        return o;
    }

    private static String field(StandInServer.Req r, String k) {
        String v = r.str("appSchool." + k);
        return v != null ? v : r.str(k);
    }

    private Object save(StandInServer.Req r, boolean update) {
        JsonObject school;
        if (update) {
            long id = Store.toLong(field(r, "id"));
            school = st.schools.get(id);
            if (school == null) throw new StandInServer.Fail("学校不存在");
            JsonObject row = teacherRow(id, r.uid());
            if (row == null || lng(row, "teacherType") != 1) throw new StandInServer.Fail("只有学校创建者可以修改学校信息");
        } else {
            long id = st.nextId();
            school = obj("id", id, "schoolId", id, "validateStatus", "1", "creatorId", r.uid(), "gmtCreate", st.nowText(),
                    "headUrl", "", "joinCode", "", "comments", "");
        }
        for (String k : new String[]{"name", "addrDetail", "joinCode", "comments", "addrRegion"}) {
            String v = field(r, k);
            if (v != null) school.addProperty(k, v);
        }
        for (String k : new String[]{"provinceId", "cityId", "areaId"}) {
            String v = field(r, k);
            if (v != null) school.addProperty(k, Store.toLong(v));
        }
        if (empty(str(school, "name"))) throw new StandInServer.Fail("请输入学校名称");
        Object[] p = region(lng(school, "provinceId")), c = region(lng(school, "cityId")), a = region(lng(school, "areaId"));
        if ((lng(school, "provinceId") != 0 && (p == null || level(p) != 0))
                || (lng(school, "cityId") != 0 && (c == null || ((Integer) c[2]).longValue() != lng(school, "provinceId")))
                || (lng(school, "areaId") != 0 && (a == null || ((Integer) a[2]).longValue() != lng(school, "cityId")))) {
            throw new StandInServer.Fail("所在地区不正确");
        }
        if (empty(str(school, "addrRegion")) && p != null) {
            school.addProperty("addrRegion", p[1] + (c != null && !c[1].equals(p[1]) ? " " + c[1] : "") + (a != null ? " " + a[1] : ""));
        }
        for (JsonObject other : st.schools.values()) {
            if (other != school && str(other, "name").equals(str(school, "name")) && lng(other, "areaId") == lng(school, "areaId")) {
                throw new StandInServer.Fail("该地区已有同名学校");
            }
        }
        StandInServer.Part pic = r.files.get("avatarFile");
        if (pic != null && pic.data.length > 0) school.addProperty("headUrl", st.saveUpload(pic));
        long id = lng(school, "id");
        JsonObject teacher;
        if (!update) {
            st.schools.put(id, school);
            teacher = newTeacher(id, r.uid(), 1);
        } else {
            teacher = teacherRow(id, r.uid());
        }
        JsonObject res = success("data", List.of(obj("school", out(school, r.uid()), "teacher", teacher.deepCopy())));
        res.add("rows", StandInServer.array(List.of(out(school, r.uid()))));
        return res;
    }

    private JsonObject newTeacher(long schoolId, long uid, int type) {
        long id = st.nextId();
        JsonObject t = obj("id", id, "schoolId", schoolId, "userId", uid, "teacherType", type, "validateStatus", "1",
                "gmtCreate", st.nowText());
        st.schoolTeachers.put(id, t);
        return t;
    }

    private Object search(StandInServer.Req r) {
        String name = r.str("name");
        long area = r.lng("areaId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : st.schools.values()) {
            if (r.has("areaId") && lng(s, "areaId") != area) continue;
            if (!empty(name) && !str(s, "name").contains(name)) continue;
            rows.add(out(s, r.uid()));
        }
        return Store.paged("rows", rows, r);
    }

    private Object read(StandInServer.Req r) {
        JsonObject s = st.schools.get(r.lng("id"));
        if (s == null) throw new StandInServer.Fail("学校不存在");
        return success("rows", List.of(out(s, r.uid())));
    }

    private Object joined(StandInServer.Req r) {
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject t : st.schoolTeachers.values()) {
            JsonObject s = st.schools.get(lng(t, "schoolId"));
            if (lng(t, "userId") == r.uid() && s != null) data.add(obj("school", out(s, r.uid()), "teacher", t.deepCopy()));
        }
        return success("data", data);
    }

    private Object join(StandInServer.Req r) {
        JsonObject in = r.body();
        long schoolId = in.has("schoolId") ? lng(in, "schoolId") : r.lng("schoolId");
        JsonObject s = st.schools.get(schoolId);
        if (s == null) throw new StandInServer.Fail("学校不存在");
        JsonObject row = teacherRow(schoolId, r.uid());
        if (row == null) {
            String code = str(s, "joinCode");
            String given = in.has("params") && in.get("params").isJsonObject() ? str(in.getAsJsonObject("params"), "joinPasswd") : r.str("joinPasswd");
            if (!empty(code) && !code.equals(given == null ? null : given.trim())) throw new StandInServer.Fail("加入码不正确");
            row = newTeacher(schoolId, r.uid(), 2);
        }
        return success("data", row.deepCopy());
    }

    private Object quit(StandInServer.Req r) {
        JsonObject row = st.schoolTeachers.get(r.varLong(0));
        if (row == null) throw new StandInServer.Fail("未加入该学校");
        JsonObject mine = teacherRow(lng(row, "schoolId"), r.uid());
        if (lng(row, "userId") != r.uid() && (mine == null || lng(mine, "teacherType") != 1)) {
            throw new StandInServer.Fail("无权操作");
        }
        st.schoolTeachers.remove(lng(row, "id"));
        return success();
    }

    private Object delete(StandInServer.Req r) {
        long id = r.varLong(0);
        if (!st.schools.containsKey(id)) throw new StandInServer.Fail("学校不存在");
        JsonObject mine = teacherRow(id, r.uid());
        // the school's creator, or an administrator (role 3, who manages every school)
        if ((mine == null || lng(mine, "teacherType") != 1) && lng(r.me().info, "roleType") != 3) {
            throw new StandInServer.Fail("只有学校创建者可以删除学校");
        }
        st.schools.remove(id);
        st.schoolTeachers.values().removeIf(t -> lng(t, "schoolId") == id);
        return success();
    }
}
