/*
 * Stand-in for the app's backend: classes and their members (teachers and students), training tasks
 * a teacher sets and the daily schedules students see, sport records (/action/info/byUser) with the
 * rankings computed from them, and class tests (/clazz/test/*).
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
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

/**
 * Maps HTTP routes on StandInServer to handlers that read and change the in-memory maps held by
 * the shared Store: classes, member rows, tasks, daily schedules, sport records, tests and test
 * items. A member row ties an account (or a userId of 0 for a student a teacher added without one)
 * to a class with memberType 1 or 2, and most writes first pass teacherOf, which throws
 * StandInServer.Fail when the class or the caller's teacher row is missing. Schedules are made on
 * first lookup, by taskRope for each listed day and by linkTask for a task-linked record whose own
 * scheduleId does not match. Completion counts, day rankings and test result ranks are computed
 * from the stored records on each request rather than kept up to date. The static deleteClass also
 * removes the class's members, tasks, schedules, tests and test items, and no route answers until
 * register has installed them on the server.
 */
final class Classes {

    static final int STUDENT = 1;
    static final int TEACHER = 2;
    private static final String[] WEEK = {"mon", "tue", "wed", "thu", "fri", "sat", "sun"};

    private final Store st;

    Classes(Store st) {
        this.st = st;
    }

    void register(StandInServer s) {
        // classes and members
        s.route("POST", "/clazz/info/byTeacher", true, r -> saveClass(r, false));
        s.route("PUT", "/clazz/info/byTeacher", true, r -> saveClass(r, true));
        s.route("DELETE", "/clazz/info/byTeacher/*", true, this::removeClass);
        s.route("DELETE", "/student/class/*", true, this::removeClass);
        s.route("GET", "/clazz/teacher/join", true, r -> myClasses(r, TEACHER));
        s.route("GET", "/clazz/student/join", true, r -> myClasses(r, STUDENT));
        s.route("GET", "/student/class/all", true, r -> myClasses(r, r.num("role") == TEACHER ? TEACHER : STUDENT));
        s.route("POST", "/clazz/teacher/join", true, r -> join(r, TEACHER));
        s.route("POST", "/clazz/student/join", true, r -> join(r, STUDENT));
        s.route("POST", "/student/class/member", true, r -> join(r, r.num("role") == TEACHER ? TEACHER : STUDENT));
        s.route("POST", "/clazz/student/join/byTeacher", true, this::addStudent);
        s.route("GET", "/clazz/info/search", true, r -> searchClass(r, r.str("classCode")));
        s.route("GET", "/student/class/searchById", true, r -> searchClass(r, r.str("searchId")));
        s.route("GET", "/clazz/student/search", true, r -> listMembers(r, STUDENT));
        s.route("GET", "/clazz/teacher/search", true, r -> listMembers(r, TEACHER));
        s.route("GET", "/student/class/member", true, r -> listMembers(r, r.num("role") == TEACHER ? TEACHER : STUDENT));
        s.route("DELETE", "/clazz/teacher/quit/*", true, this::removeMember);
        s.route("DELETE", "/clazz/teacher/quitStudent/*", true, this::removeMember);
        s.route("DELETE", "/student/class/member/*", true, this::removeMember);
        s.route("DELETE", "/clazz/student/quit/*", true, this::studentQuit);
        s.route("PUT", "/clazz/student/rope/mac", true, this::ropeMac);
        s.route("GET", "/clazz/info/order/day", true, this::dayOrder);
        // tasks
        s.route("POST", "/clazz/task/byTeacher", true, this::saveTasks);
        s.route("DELETE", "/clazz/task/byTeacher/*", true, this::deleteTask);
        s.route("GET", "/clazz/task/rope", true, this::taskRope);
        s.route("GET", "/student/class/task/rope", true, this::taskRope);
        s.route("GET", "/student/class/task", true, this::taskRope);
        s.route("GET", "/task/rope/schedule/record", true, this::scheduleRecords);
        s.route("GET", "/task/rope/type4", true, this::type4);
        s.route("POST", "/task/rope/ropeRecord/comment", true, r -> review(r, "teacherComm", r.str("comment")));
        s.route("POST", "/task/rope/ropeRecord/like", true, r -> review(r, "teacherLike", r.num("like") == 1 ? 1 : 0));
        // sport records and rankings
        s.route("POST", "/action/info/byUser", true, this::addRecord);
        s.route("GET", "/action/info/byUser", true, this::listRecords);
        s.route("GET", "/action/info/byUser/*", true, this::recordDetail);
        s.route("GET", "/family/action/mgq/*", true, this::recordDetail);
        s.route("DELETE", "/action/info/byUser/*", true, this::deleteRecord);
        s.route("DELETE", "/family/member/sportrecord/*", true, this::deleteRecord);
        s.route("GET", "/action/record/order", true, this::rank);
        // class tests
        s.route("POST", "/clazz/test/byTeacher", true, this::saveTest);
        s.route("GET", "/clazz/test/byTeacher", true, this::listTests);
        s.route("DELETE", "/clazz/test/byTeacher/*", true, this::deleteTest);
        s.route("POST", "/clazz/testRope/byTeacher", true, this::saveTestRecords);
        s.route("GET", "/clazz/test/byTeacher/result", true, this::testResult);
        s.route("POST", "/clazz/test/byTeacher/result/export", true, this::exportTest);
    }

    // ---- lookups ---------------------------------------------------------------------------

    private JsonObject cls(long id) {
        JsonObject c = st.classes.get(id);
        if (c == null) throw new StandInServer.Fail("班级不存在");
        return c;
    }

    /** A user's member row in a class (type 0 = either role), or null. */
    private JsonObject memberOf(long classId, long uid, int type) {
        for (JsonObject m : st.members.values()) {
            if (lng(m, "classId") == classId && lng(m, "userId") == uid && (type == 0 || role(m) == type)) return m;
        }
        return null;
    }

    private static int role(JsonObject m) {
        return num(m, "memberType") == TEACHER ? TEACHER : STUDENT;
    }

    private JsonObject teacherOf(long classId, long uid) {
        cls(classId);
        JsonObject m = memberOf(classId, uid, TEACHER);
        if (m == null) throw new StandInServer.Fail("您不是该班级的老师");
        return m;
    }

    private List<JsonObject> membersOf(long classId, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : st.members.values()) if (lng(m, "classId") == classId && role(m) == type) out.add(m);
        return out;
    }

    private List<JsonObject> classesOf(long uid, int type) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.classes.values()) if (memberOf(lng(c, "id"), uid, type) != null) out.add(c);
        return out;
    }

    /** A class as the app reads it (StudentClassInfo). */
    private JsonObject classOut(JsonObject c) {
        JsonObject o = c.deepCopy();
        JsonObject school = st.schools.get(lng(c, "schoolId"));
        o.addProperty("schoolName", school == null ? "" : str(school, "name"));
        o.addProperty("studentNum", membersOf(lng(c, "id"), STUDENT).size());
        return o;
    }

    /** A member as the app reads it (StudentClassMember), with the account's picture/nick name filled in. */
    private JsonObject memberOut(JsonObject m) {
        JsonObject o = m.deepCopy();
        Store.Account a = st.accounts.get(lng(m, "userId"));
        if (a != null) {
            if (empty(str(o, "headUrl"))) o.addProperty("headUrl", str(a.info, "headUrl"));
            if (empty(str(o, "nickName"))) o.addProperty("nickName", str(a.info, "nickName"));
        }
        return o;
    }

    private JsonObject userAccount(JsonObject m) {
        Store.Account a = st.accounts.get(lng(m, "userId"));
        if (a == null) return null;
        return obj("userId", a.id, "headUrl", str(a.info, "headUrl"), "nickName", str(a.info, "nickName"));
    }

    /** TeacherClassData: {schoolClass, school, teacher | student, userAccount}. */
    private JsonObject classData(JsonObject c, JsonObject member) {
        JsonObject d = obj("schoolClass", classOut(c));
        JsonObject school = st.schools.get(lng(c, "schoolId"));
        d.add("school", school != null ? school.deepCopy() : obj("id", lng(c, "schoolId"), "name", ""));
        if (member != null) {
            d.add(role(member) == TEACHER ? "teacher" : "student", memberOut(member));
            JsonObject ua = userAccount(member);
            if (ua != null) d.add("userAccount", ua);
        }
        return d;
    }

    static void deleteClass(Store st, long id) {
        st.classes.remove(id);
        st.members.values().removeIf(m -> lng(m, "classId") == id);
        Set<Long> taskIds = new HashSet<>();
        for (JsonObject t : st.tasks.values()) if (lng(t, "classId") == id) taskIds.add(lng(t, "id"));
        st.tasks.keySet().removeAll(taskIds);
        st.schedules.values().removeIf(x -> taskIds.contains(lng(x, "taskId")));
        Set<Long> testIds = new HashSet<>();
        for (JsonObject t : st.tests.values()) if (lng(t, "classId") == id) testIds.add(lng(t, "id"));
        st.tests.keySet().removeAll(testIds);
        st.testItems.values().removeIf(x -> testIds.contains(lng(x, "testId")));
    }

    // ---- classes and members ---------------------------------------------------------------

    private Object saveClass(StandInServer.Req r, boolean update) {
        JsonObject in = r.body();
        JsonObject c;
        if (update) {
            c = cls(lng(in, "id"));
            teacherOf(lng(c, "id"), r.uid());
        } else {
            long id = st.nextId();
            c = obj("id", id, "classCode", String.format("%06d", id % 1000000), "creatorId", r.uid(),
                    "gmtCreate", st.nowText(), "headUrl", "", "grade", 1, "schoolId", 0);
        }
        if (in.has("name")) c.addProperty("name", str(in, "name").trim());
        if (in.has("grade")) c.addProperty("grade", num(in, "grade"));
        if (in.has("headUrl") && !empty(str(in, "headUrl"))) c.addProperty("headUrl", str(in, "headUrl"));
        if (in.has("schoolId")) c.addProperty("schoolId", lng(in, "schoolId"));
        if (empty(str(c, "name"))) throw new StandInServer.Fail("请输入班级名称");
        long schoolId = lng(c, "schoolId");
        if (schoolId > 0) {
            if (!st.schools.containsKey(schoolId)) throw new StandInServer.Fail("学校不存在");
            boolean joined = false;
            for (JsonObject t : st.schoolTeachers.values()) {
                joined |= lng(t, "schoolId") == schoolId && lng(t, "userId") == r.uid();
            }
            if (!joined) throw new StandInServer.Fail("请先加入学校");
        }
        JsonObject teacher;
        if (update) {
            teacher = memberOf(lng(c, "id"), r.uid(), TEACHER);
            for (JsonObject m : st.members.values()) if (lng(m, "classId") == lng(c, "id")) m.addProperty("schoolId", schoolId);
        } else {
            st.classes.put(lng(c, "id"), c);
            teacher = newMember(c, r.me(), TEACHER, new JsonObject());
        }
        return success("data", classData(c, teacher));
    }

    private JsonObject newMember(JsonObject c, Store.Account a, int type, JsonObject in) {
        long id = st.nextId();
        JsonObject m = obj("id", id, "classId", lng(c, "id"), "schoolId", lng(c, "schoolId"),
                "userId", a == null ? 0 : a.id, "memberType", type, "gmtCreate", st.nowText());
        fillMember(m, in);
        if (empty(str(m, "name"))) m.addProperty("name", a == null ? "" : Store.displayName(a));
        if (!m.has("gender") && a != null) m.addProperty("gender", num(a.info, "gender"));
        st.members.put(id, m);
        return m;
    }

    private static void fillMember(JsonObject m, JsonObject in) {
        for (String k : new String[]{"name", "studentNumber", "ropeMacAddr", "headUrl", "nickName"}) {
            if (in.has(k) && !in.get(k).isJsonNull()) m.addProperty(k, str(in, k));
        }
        if (in.has("gender")) m.addProperty("gender", num(in, "gender"));
    }

    private Object removeClass(StandInServer.Req r) {
        long id = r.varLong(0);
        teacherOf(id, r.uid());
        deleteClass(st, id);
        return success();
    }

    private Object myClasses(StandInServer.Req r, int type) {
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject c : classesOf(r.uid(), type)) data.add(classData(c, memberOf(lng(c, "id"), r.uid(), type)));
        return Store.paged("data", data, r);
    }

    /** The user joins a class as student (or as one more teacher). */
    private Object join(StandInServer.Req r, int type) {
        JsonObject in = r.body();
        long classId = in.has("classId") ? lng(in, "classId") : r.lng("classId");
        JsonObject c = cls(classId);
        if (type == TEACHER && lng(r.me().info, "roleType") < 2) throw new StandInServer.Fail("只有老师可以加入任教班级");
        JsonObject m = memberOf(classId, r.uid(), type);
        if (m == null) {
            if (memberOf(classId, r.uid(), 0) != null) throw new StandInServer.Fail("您已在该班级中");
            m = newMember(c, r.me(), type, in);
        } else {
            fillMember(m, in);
        }
        return success("data", memberOut(m));
    }

    /** A teacher adds a student (e.g. a rope user without an account) to a class. */
    private Object addStudent(StandInServer.Req r) {
        JsonObject in = r.body();
        JsonObject c = cls(lng(in, "classId"));
        teacherOf(lng(c, "id"), r.uid());
        if (empty(str(in, "name"))) throw new StandInServer.Fail("请输入学生姓名");
        checkMac(lng(c, "id"), str(in, "ropeMacAddr"), 0);
        Store.Account a = st.accounts.get(lng(in, "userId"));
        if (a != null && memberOf(lng(c, "id"), a.id, 0) != null) throw new StandInServer.Fail("该学生已在班级中");
        JsonObject m = newMember(c, a, STUDENT, in);
        return success("data", memberOut(m));
    }

    private void checkMac(long classId, String mac, long selfId) {
        if (empty(mac)) return;
        for (JsonObject m : st.members.values()) {
            if (lng(m, "classId") == classId && lng(m, "id") != selfId && mac.equalsIgnoreCase(str(m, "ropeMacAddr"))) {
                throw new StandInServer.Fail("该跳绳已被" + str(m, "name") + "使用");
            }
        }
    }

    private Object searchClass(StandInServer.Req r, String key) {
        if (empty(key)) throw new StandInServer.Fail("请输入班级号");
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject c : st.classes.values()) {
            if (key.equals(str(c, "classCode")) || key.equals(str(c, "id")) || (!key.matches("\\d+") && str(c, "name").contains(key))) {
                data.add(classData(c, memberOf(lng(c, "id"), r.uid(), 0)));
            }
        }
        return Store.paged("data", data, r);
    }

    private Object listMembers(StandInServer.Req r, int type) {
        long classId = r.lng("classId");
        cls(classId);
        if (memberOf(classId, r.uid(), 0) == null) throw new StandInServer.Fail("您不在该班级中");
        List<JsonObject> data = new ArrayList<>();
        for (JsonObject m : membersOf(classId, type)) {
            JsonObject d = obj(type == TEACHER ? "teacher" : "student", memberOut(m));
            JsonObject ua = userAccount(m);
            if (ua != null) d.add("userAccount", ua);
            data.add(d);
        }
        return success("data", data);
    }

    /** Removes a member: the member themself, or a teacher of the class. */
    private Object removeMember(StandInServer.Req r) {
        JsonObject m = st.members.get(r.varLong(0));
        if (m == null) throw new StandInServer.Fail("成员不存在");
        if (lng(m, "userId") != r.uid()) teacherOf(lng(m, "classId"), r.uid());
        st.members.remove(lng(m, "id"));
        return success();
    }

    /** A student leaves: the id is the member id, or the class id of the student's membership. */
    private Object studentQuit(StandInServer.Req r) {
        long id = r.varLong(0);
        JsonObject m = st.members.get(id);
        if (m == null || lng(m, "userId") != r.uid()) m = memberOf(id, r.uid(), STUDENT);
        if (m == null) throw new StandInServer.Fail("您不在该班级中");
        st.members.remove(lng(m, "id"));
        return success();
    }

    private Object ropeMac(StandInServer.Req r) {
        JsonObject m = st.members.get(r.lng("classStudentId"));
        if (m == null) throw new StandInServer.Fail("成员不存在");
        if (lng(m, "userId") != r.uid()) teacherOf(lng(m, "classId"), r.uid());
        String mac = r.str("ropeMacAddr", "");
        checkMac(lng(m, "classId"), mac, lng(m, "id"));
        m.addProperty("ropeMacAddr", mac);
        return success("data", memberOut(m));
    }

    /** A class's students ranked by what they did on one day (sum of counts, or of time). */
    private Object dayOrder(StandInServer.Req r) {
        long classId = r.lng("classId");
        cls(classId);
        if (memberOf(classId, r.uid(), 0) == null) throw new StandInServer.Fail("您不在该班级中");
        LocalDate day = Store.parseDate(r.str("queryDate"));
        if (day == null) day = st.now().toLocalDate();
        int actionType = r.num("actionType");
        boolean byTime = String.valueOf(r.str("orderType")).toLowerCase().contains("dur");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : membersOf(classId, STUDENT)) {
            long n = 0, d = 0;
            for (JsonObject rec : recordsOf(m)) {
                if (day.equals(dayOf(rec)) && (actionType == 0 || num(rec, "actionType") == actionType)) {
                    n += lng(rec, "num");
                    d += lng(rec, "duration");
                }
            }
            JsonObject o = memberOut(m);
            rows.add(obj("classStudentId", lng(m, "id"), "userId", lng(m, "userId"), "name", str(o, "name"),
                    "headUrl", str(o, "headUrl"), "studentNumber", str(o, "studentNumber"), "num", n, "duration", d));
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> lng(o, byTime ? "duration" : "num")).reversed());
        for (int i = 0; i < rows.size(); i++) rows.get(i).addProperty("rank", i + 1);
        return Store.paged("data", rows, r);
    }

    // ---- tasks -----------------------------------------------------------------------------

    private Object saveTasks(StandInServer.Req r) {
        JsonObject in = r.body();
        JsonArray taskList = in.has("tasks") && in.get("tasks").isJsonArray() ? in.getAsJsonArray("tasks") : new JsonArray();
        JsonArray classIds = in.has("classIds") && in.get("classIds").isJsonArray() ? in.getAsJsonArray("classIds") : new JsonArray();
        if (taskList.size() == 0) throw new StandInServer.Fail("请添加训练任务");
        if (classIds.size() == 0) throw new StandInServer.Fail("请选择班级");
        List<JsonObject> saved = new ArrayList<>();
        for (JsonElement cid : classIds) {
            long classId = Store.toLong(cid.getAsString());
            JsonObject teacher = teacherOf(classId, r.uid());
            for (JsonElement te : taskList) {
                JsonObject t = te.getAsJsonObject();
                JsonObject task = st.tasks.get(lng(t, "id"));
                if (task == null || lng(task, "classId") != classId) {
                    long id = st.nextId();
                    task = obj("id", id, "classId", classId, "memberId", lng(teacher, "id"), "gmtCreate", st.nowText());
                }
                task.addProperty("taskSubType", num(t, "taskSubType"));
                task.addProperty("taskValue", num(t, "taskValue"));
                task.addProperty("startDate", str(t, "startDate"));
                task.addProperty("endDate", str(t, "endDate"));
                for (String d : WEEK) task.addProperty(d, num(t, d) == 1 ? 1 : 0);
                LocalDate from = Store.parseDate(str(task, "startDate")), to = Store.parseDate(str(task, "endDate"));
                if (num(task, "taskSubType") <= 0 || num(task, "taskValue") <= 0) throw new StandInServer.Fail("请设置任务类型和目标");
                if (from == null || to == null) throw new StandInServer.Fail("请选择任务的开始和结束日期");
                if (to.isBefore(from)) throw new StandInServer.Fail("结束日期不能早于开始日期");
                task.addProperty("startDate", from.format(Store.DATE));
                task.addProperty("endDate", to.format(Store.DATE));
                st.tasks.put(lng(task, "id"), task);
                saved.add(task.deepCopy());
            }
        }
        JsonObject res = success("tasks", saved);
        res.add("data", new JsonArray());
        return res;
    }

    private Object deleteTask(StandInServer.Req r) {
        JsonObject task = st.tasks.get(r.varLong(0));
        if (task == null) throw new StandInServer.Fail("任务不存在");
        teacherOf(lng(task, "classId"), r.uid());
        long id = lng(task, "id");
        st.tasks.remove(id);
        st.schedules.values().removeIf(x -> lng(x, "taskId") == id);
        return success();
    }

    /** A task runs on a day inside its dates whose weekday is ticked (no weekday ticked = every day). */
    private static boolean runsOn(JsonObject task, LocalDate d) {
        LocalDate from = Store.parseDate(str(task, "startDate")), to = Store.parseDate(str(task, "endDate"));
        if (from == null || to == null || d.isBefore(from) || d.isAfter(to)) return false;
        boolean any = false;
        for (String w : WEEK) any |= num(task, w) == 1;
        return !any || num(task, WEEK[d.getDayOfWeek().getValue() - 1]) == 1;
    }

    /** The schedule (one day's occurrence) of a task, made on first use. */
    private JsonObject schedule(JsonObject task, LocalDate d) {
        String day = d.format(Store.DATE);
        for (JsonObject s : st.schedules.values()) {
            if (lng(s, "taskId") == lng(task, "id") && day.equals(str(s, "exeDate"))) return s;
        }
        long id = st.nextId();
        JsonObject s = obj("id", id, "taskId", lng(task, "id"), "classId", lng(task, "classId"), "exeDate", day);
        st.schedules.put(id, s);
        return s;
    }

    private static LocalDate dayOf(JsonObject rec) {
        return Store.parseDate(str(rec, "startTime"));
    }

    /** Records a class member made (by member id, or by the member's account). */
    private List<JsonObject> recordsOf(JsonObject member) {
        long mid = lng(member, "id"), uid = lng(member, "userId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rec : st.records.values()) {
            if (lng(rec, "memberId") == mid || (uid > 0 && lng(rec, "userId") == uid)) out.add(rec);
        }
        return out;
    }

    /** A member's records for a schedule, or for every day of the task when {@code sched} is null. */
    private List<JsonObject> taskRecords(JsonObject member, JsonObject task, JsonObject sched) {
        List<JsonObject> out = new ArrayList<>();
        if (member == null) return out;
        for (JsonObject rec : recordsOf(member)) {
            if (lng(rec, "taskId") != lng(task, "id")) continue;
            if (sched != null && lng(rec, "taskScheduleId") != lng(sched, "id")
                    && !(lng(rec, "taskScheduleId") == 0 && String.valueOf(dayOf(rec)).equals(str(sched, "exeDate")))) continue;
            out.add(rec);
        }
        return out;
    }

    private static JsonObject best(List<JsonObject> recs) {
        JsonObject b = null;
        for (JsonObject x : recs) {
            if (b == null || lng(x, "num") > lng(b, "num")
                    || (lng(x, "num") == lng(b, "num") && lng(x, "duration") < lng(b, "duration"))) b = x;
        }
        return b;
    }

    /** Whether a record meets a task: marked complete, or enough minutes (type 1) / enough jumps. */
    private static boolean completes(JsonObject rec, JsonObject task) {
        if (rec == null) return false;
        if (num(rec, "isComplete") == 1) return true;
        // a timed task's taskValue is in seconds (the app's picker stores minutes * 60); durations are in 1/100 s
        if (num(task, "taskSubType") == 1) return lng(rec, "duration") >= lng(task, "taskValue") * 100;
        return lng(rec, "num") >= lng(task, "taskValue");
    }

    private boolean finished(JsonObject member, JsonObject task, JsonObject sched) {
        for (JsonObject rec : taskRecords(member, task, sched)) if (completes(rec, task)) return true;
        return false;
    }

    /** Tasks and day-by-day schedules of the user's classes for a day or its week (Monday to Sunday). */
    private Object taskRope(StandInServer.Req r) {
        int role = r.has("role") ? r.num("role") : (lng(r.me().info, "roleType") >= 2 ? TEACHER : STUDENT);
        role = role == TEACHER ? TEACHER : STUDENT;
        LocalDate q = Store.parseDate(r.str("queryDate"));
        if (q == null) q = st.now().toLocalDate();
        List<LocalDate> days = new ArrayList<>();
        if ("week".equalsIgnoreCase(r.str("dateType"))) {
            LocalDate mon = q.with(DayOfWeek.MONDAY);
            for (int i = 0; i < 7; i++) days.add(mon.plusDays(i));
        } else {
            days.add(q);
        }
        long only = r.lng("classId");
        List<JsonObject> tasks = new ArrayList<>(), infos = new ArrayList<>(), dayTasks = new ArrayList<>();
        Map<Long, JsonObject> myMember = new HashMap<>();
        for (JsonObject c : classesOf(r.uid(), role)) {
            long cid = lng(c, "id");
            if (only > 0 && cid != only) continue;
            JsonObject me = memberOf(cid, r.uid(), role);
            myMember.put(cid, me);
            List<JsonObject> classTasks = new ArrayList<>();
            for (JsonObject t : st.tasks.values()) {
                if (lng(t, "classId") != cid) continue;
                boolean overlaps = false;
                for (LocalDate d : days) overlaps |= runsOn(t, d);
                if (overlaps) classTasks.add(t);
            }
            for (JsonObject t : classTasks) tasks.add(t.deepCopy());
            JsonObject info = classOut(c);
            info.add("member", memberOut(me));
            info.add("tasks", StandInServer.array(Store.copies(classTasks)));
            infos.add(info);
        }
        for (LocalDate d : days) {
            List<JsonObject> details = new ArrayList<>();
            for (JsonObject t : tasks) {
                if (!runsOn(t, d)) continue;
                JsonObject task = st.tasks.get(lng(t, "id"));
                JsonObject sched = schedule(task, d);
                List<JsonObject> students = membersOf(lng(task, "classId"), STUDENT);
                int done = 0;
                for (JsonObject m : students) if (finished(m, task, sched)) done++;
                JsonObject detail = obj("taskSchedule", sched.deepCopy(), "finishedNum", done, "totalNum", students.size());
                if (role == STUDENT) {
                    JsonObject mine = best(taskRecords(myMember.get(lng(task, "classId")), task, sched));
                    if (mine != null) detail.add("myRecord", recordOut(mine));
                }
                details.add(detail);
            }
            dayTasks.add(obj("exeDate", d.format(Store.DATE), "taskDetails", details));
        }
        return success("data", obj("tasks", tasks, "dayTasks", dayTasks, "infos", infos));
    }

    /** How a class did on a task: one line per student (best record or nothing yet) plus totals. */
    private Object scheduleRecords(StandInServer.Req r) {
        long id = r.lng("scheduleId");
        JsonObject sched = st.schedules.get(id);
        JsonObject task = st.tasks.get(sched != null ? lng(sched, "taskId") : id);
        if (task == null) throw new StandInServer.Fail("任务不存在");
        long classId = lng(task, "classId");
        if (memberOf(classId, r.uid(), 0) == null) throw new StandInServer.Fail("您不在该班级中");
        List<JsonObject> lines = new ArrayList<>();
        int done = 0;
        List<JsonObject> students = membersOf(classId, STUDENT);
        for (JsonObject m : students) {
            JsonObject b = best(taskRecords(m, task, sched));
            JsonObject mo = memberOut(m);
            boolean fin = finished(m, task, sched);
            if (fin) done++;
            lines.add(obj("id", b == null ? 0 : lng(b, "id"), "classStudentId", lng(m, "id"), "userId", lng(m, "userId"),
                    "num", b == null ? 0 : lng(b, "num"), "duration", b == null ? 0 : lng(b, "duration"),
                    "rateStar", b == null ? 0 : num(b, "rateStar"), "score", b == null ? 0 : num(b, "score"),
                    "startTime", b == null ? null : str(b, "startTime"), "isComplete", fin ? 1 : 0,
                    "headUrl", str(mo, "headUrl"), "name", str(mo, "name"), "studentNumber", str(mo, "studentNumber"),
                    "gender", num(mo, "gender"), "teacherComm", b == null ? null : str(b, "teacherComm"),
                    "teacherLike", b == null ? 0 : num(b, "teacherLike")));
        }
        lines.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "num")).reversed());
        JsonObject data = obj("records", lines, "task", task.deepCopy(), "totalNum", students.size(), "finishedNum", done);
        if (sched != null) data.add("taskSchedule", sched.deepCopy());
        JsonObject res = success("data", data);
        res.add("task", task.deepCopy());
        return res;
    }

    private Object type4(StandInServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : st.tasks.values()) {
            if (num(t, "taskSubType") == 4 && memberOf(lng(t, "classId"), r.uid(), 0) != null) out.add(t.deepCopy());
        }
        return success("data", out);
    }

    /** A teacher of the record's class comments on or likes a task record. */
    private Object review(StandInServer.Req r, String field, Object value) {
        JsonObject rec = st.records.get(r.lng("recordId"));
        if (rec == null) throw new StandInServer.Fail("记录不存在");
        JsonObject m = st.members.get(lng(rec, "memberId"));
        long classId = m != null ? lng(m, "classId") : lng(rec, "classId");
        if (classId == 0) throw new StandInServer.Fail("该记录不属于班级任务");
        teacherOf(classId, r.uid());
        if (value instanceof String && empty((String) value)) throw new StandInServer.Fail("请输入评语");
        Store.put(rec, field, value);
        return success("data", recordOut(rec));
    }

    // ---- sport records ---------------------------------------------------------------------

    private static JsonObject recordOut(JsonObject rec) {
        return rec.deepCopy();
    }

    /** Stores an uploaded record (free training, task, activity) and answers it with its new id. */
    private Object addRecord(StandInServer.Req r) {
        JsonObject in = r.body();
        JsonObject p = in.has("params") && in.get("params").isJsonObject() ? in.getAsJsonObject("params") : new JsonObject();
        long id = st.nextId();
        LocalDateTime start = Store.parseTime(str(in, "startTime"));
        if (start == null) start = st.now();
        JsonObject rec = obj("id", id, "userId", r.uid(), "actionType", num(in, "actionType") == 0 ? 100 : num(in, "actionType"),
                "num", num(in, "num"), "mainValue", num(in, "mainValue"), "duration", num(in, "duration"),
                "calorie", dbl(in, "calorie"), "startTime", start.format(Store.DATE_TIME),
                "endTime", empty(str(in, "endTime")) ? start.format(Store.DATE_TIME) : str(in, "endTime"),
                "bizType", num(in, "bizType"), "classId", lng(in, "classId"),
                "isComplete", num(p, "isComplete"), "rateStar", num(p, "rateStar"), "score", num(p, "score"),
                "gender", p.has("gender") ? num(p, "gender") : num(r.me().info, "gender"),
                "grade", p.has("grade") ? num(p, "grade") : num(r.me().info, "grade"),
                "maxBpm", dbl(p, "maxBpm"), "isCheat", 0, "nickName", Store.displayName(r.me()), "gmtCreate", st.nowText());
        for (int i = 1; i <= 4; i++) rec.addProperty("otherValue" + i, num(in, "otherValue" + i));
        rec.addProperty("stumbleNum", num(in, "otherValue1"));
        rec.addProperty("maxContinuous", num(in, "otherValue2"));
        rec.addProperty("jumpType", num(in, "otherValue3"));
        rec.addProperty("timeSec", num(in, "otherValue4"));
        JsonArray bpms = new JsonArray();
        if (p.has("bpmsRecord") && p.get("bpmsRecord").isJsonArray()) {
            for (JsonElement b : p.getAsJsonArray("bpmsRecord")) {
                if (b.isJsonObject()) bpms.add(obj("num", num(b.getAsJsonObject(), "num"), "serialNo", num(b.getAsJsonObject(), "serialNo")));
            }
        }
        rec.add("bpms", bpms);
        if (lng(in, "taskId") > 0) linkTask(rec, in, p, start.toLocalDate(), r.uid());
        long activityId = lng(p, "activityId");
        if (activityId > 0) {
            rec.addProperty("activityId", activityId);
            JsonObject sign = null;
            for (JsonObject s : st.signs.values()) if (lng(s, "activityId") == activityId && lng(s, "userId") == r.uid()) sign = s;
            rec.addProperty("signId", sign != null ? lng(sign, "id") : lng(p, "signId"));
        }
        st.records.put(id, rec);
        return success("data", obj("record", recordOut(rec)));
    }

    /** Ties a record to a class task: its class member and the schedule of the day it was made. */
    private void linkTask(JsonObject rec, JsonObject in, JsonObject p, LocalDate day, long uid) {
        JsonObject task = st.tasks.get(lng(in, "taskId"));
        if (task == null) throw new StandInServer.Fail("任务不存在");
        long classId = lng(task, "classId");
        JsonObject m = st.members.get(lng(p, "classStudentId") > 0 ? lng(p, "classStudentId") : lng(in, "memberId"));
        if (m == null || lng(m, "classId") != classId || (lng(m, "userId") != uid && lng(m, "userId") != 0)) m = memberOf(classId, uid, STUDENT);
        if (m == null) throw new StandInServer.Fail("您不在该任务的班级中");
        JsonObject sched = st.schedules.get(lng(p, "scheduleId"));
        if (sched == null || lng(sched, "taskId") != lng(task, "id")) sched = runsOn(task, day) ? schedule(task, day) : null;
        rec.addProperty("taskId", lng(task, "id"));
        rec.addProperty("taskScheduleId", sched == null ? 0 : lng(sched, "id"));
        rec.addProperty("memberId", lng(m, "id"));
        rec.addProperty("classId", classId);
        if (!rec.has("isComplete") || num(rec, "isComplete") == 0) rec.addProperty("isComplete", completes(rec, task) ? 1 : 0);
    }

    private Object listRecords(StandInServer.Req r) {
        // deviceCode (the app sends 100) is not the sport: the record list shows rope and AI sport records alike
        int type = r.num("actionType");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject rec : st.records.values()) {
            if (lng(rec, "userId") == r.uid() && (type == 0 || num(rec, "actionType") == type)) mine.add(recordOut(rec));
        }
        mine.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "id")).reversed());
        return Store.paged("rows", mine, r);
    }

    /** A record may be read by its owner, a teacher of its class or the organiser of its activity. */
    private JsonObject readable(long id, long uid) {
        JsonObject rec = st.records.get(id);
        if (rec == null) throw new StandInServer.Fail("记录不存在");
        if (lng(rec, "userId") == uid) return rec;
        JsonObject m = st.members.get(lng(rec, "memberId"));
        if (m != null && memberOf(lng(m, "classId"), uid, TEACHER) != null) return rec;
        JsonObject act = st.activities.get(lng(rec, "activityId"));
        if (act != null && lng(act, "userId") == uid) return rec;
        throw new StandInServer.Fail("无权查看该记录");
    }

    private Object recordDetail(StandInServer.Req r) {
        JsonObject res = success("data", recordOut(readable(r.varLong(0), r.uid())));
        res.add("mgq", com.google.gson.JsonNull.INSTANCE);
        return res;
    }

    private Object deleteRecord(StandInServer.Req r) {
        JsonObject rec = st.records.get(r.varLong(0));
        if (rec == null || lng(rec, "userId") != r.uid()) throw new StandInServer.Fail("记录不存在");
        st.records.remove(lng(rec, "id"));
        return success();
    }

    // ---- rankings --------------------------------------------------------------------------

    /** Users ranked by the jumps (or counts of an AI sport) in their records over a period and scope. */
    private Object rank(StandInServer.Req r) {
        LocalDate today = st.now().toLocalDate(), from = null, to = null;
        String time = r.str("timeType", "");
        switch (time.toUpperCase()) {
            case "TODAY": from = to = today; break;
            case "YESTERDAY": from = to = today.minusDays(1); break;
            case "THIS_WEEK": from = today.with(DayOfWeek.MONDAY); to = from.plusDays(6); break;
            case "LAST_WEEK": from = today.with(DayOfWeek.MONDAY).minusDays(7); to = from.plusDays(6); break;
            case "THIS_MONTH": from = today.withDayOfMonth(1); to = from.plusMonths(1).minusDays(1); break;
            default: break;
        }
        Set<Long> users = scopeUsers(r.uid(), r.str("scope", "ALL").toUpperCase());
        int type = r.num("actionType");
        Map<Long, long[]> sums = new LinkedHashMap<>(); // num, duration, count, calorie
        for (JsonObject rec : st.records.values()) {
            long uid = lng(rec, "userId");
            LocalDate d = dayOf(rec);
            if (num(rec, "isCheat") == 1 || (type > 0 && num(rec, "actionType") != type)) continue;
            if (users != null && !users.contains(uid)) continue;
            if (from != null && (d == null || d.isBefore(from) || d.isAfter(to))) continue;
            if (!st.accounts.containsKey(uid)) continue;
            long[] s = sums.computeIfAbsent(uid, k -> new long[4]);
            s[0] += lng(rec, "num");
            s[1] += lng(rec, "duration");
            s[2]++;
            s[3] += Math.round(dbl(rec, "calorie"));
        }
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<Long, long[]> e : sums.entrySet()) {
            Store.Account a = st.accounts.get(e.getKey());
            long[] s = e.getValue();
            JsonObject cls = null;
            for (JsonObject c : classesOf(a.id, STUDENT)) cls = c;
            items.add(obj("userId", String.valueOf(a.id), "nickName", str(a.info, "nickName"), "name", str(a.info, "nickName"),
                    "headUrl", str(a.info, "headUrl"), "orderValue", s[0], "num", s[0], "totalValue", s[0],
                    "duration", s[1], "sumDuration", s[1] / 100f, "totalCount", s[2], "times", s[2], "calorie", s[3],
                    "grade", cls == null ? num(a.info, "grade") : num(cls, "grade"),
                    "className", cls == null ? "" : str(cls, "name")));
        }
        items.sort(Comparator.comparingLong((JsonObject o) -> -lng(o, "orderValue"))
                .thenComparingDouble(o -> dbl(o, "sumDuration")).thenComparing(o -> str(o, "userId")));
        for (int i = 0; i < items.size(); i++) items.get(i).addProperty("orderNum", i + 1);
        JsonObject res = Store.paged("data", items, r);
        for (JsonObject it : items) if (str(it, "userId").equals(String.valueOf(r.uid()))) res.add("order", it);
        return res;
    }

    /** The accounts a scope covers for a user (null = everybody). */
    private Set<Long> scopeUsers(long uid, String scope) {
        if (scope.equals("ALL") || scope.isEmpty()) return null;
        Set<Long> users = new HashSet<>();
        users.add(uid);
        Set<Long> schoolIds = new HashSet<>();
        Set<String> grades = new HashSet<>();
        Set<Long> classIds = new HashSet<>();
        for (JsonObject m : st.members.values()) {
            if (lng(m, "userId") != uid) continue;
            JsonObject c = st.classes.get(lng(m, "classId"));
            if (c == null) continue;
            classIds.add(lng(c, "id"));
            schoolIds.add(lng(c, "schoolId"));
            grades.add(lng(c, "schoolId") + "/" + num(c, "grade"));
        }
        for (JsonObject t : st.schoolTeachers.values()) if (lng(t, "userId") == uid) schoolIds.add(lng(t, "schoolId"));
        schoolIds.remove(0L);
        for (JsonObject m : st.members.values()) {
            JsonObject c = st.classes.get(lng(m, "classId"));
            if (c == null) continue;
            boolean in = scope.equals("CLASS") ? classIds.contains(lng(c, "id"))
                    : scope.equals("GRADE") ? grades.contains(lng(c, "schoolId") + "/" + num(c, "grade"))
                    : schoolIds.contains(lng(c, "schoolId"));
            if (in) users.add(lng(m, "userId"));
        }
        if (scope.equals("SCHOOL")) {
            for (JsonObject t : st.schoolTeachers.values()) if (schoolIds.contains(lng(t, "schoolId"))) users.add(lng(t, "userId"));
        }
        return users;
    }

    // ---- class tests -----------------------------------------------------------------------

    private Object saveTest(StandInServer.Req r) {
        JsonObject in = r.body();
        long classId = lng(in, "classId");
        JsonObject teacher = teacherOf(classId, r.uid());
        JsonObject test = st.tests.get(lng(in, "id"));
        if (lng(in, "id") > 0 && (test == null || lng(test, "classId") != classId)) throw new StandInServer.Fail("测试不存在");
        if (test == null) {
            long id = st.nextId();
            test = obj("id", id, "classId", classId, "userId", r.uid(), "gmtCreate", st.nowText(), "testStatus", 0);
            st.tests.put(id, test);
        }
        int status = in.has("testStatus") ? num(in, "testStatus") : num(test, "testStatus");
        if (num(test, "testStatus") == 2 && status < 2) throw new StandInServer.Fail("测试已结束");
        test.addProperty("testStatus", status);
        test.addProperty("memberId", lng(in, "memberId") > 0 ? lng(in, "memberId") : lng(teacher, "id"));
        test.addProperty("classTeacherId", lng(in, "classTeacherId") > 0 ? lng(in, "classTeacherId") : lng(teacher, "id"));
        for (String k : new String[]{"testType", "testSubType", "testValue"}) if (in.has(k)) test.addProperty(k, num(in, k));
        test.addProperty("gmtModified", st.nowText());
        return success("data", testOut(test));
    }

    private JsonObject testOut(JsonObject test) {
        JsonObject o = test.deepCopy();
        long id = lng(test, "id");
        o.addProperty("recordNum", Store.filter(st.testItems.values(), x -> lng(x, "testId") == id).size());
        JsonObject c = st.classes.get(lng(test, "classId"));
        o.addProperty("className", c == null ? "" : str(c, "name"));
        return o;
    }

    private Object listTests(StandInServer.Req r) {
        long only = r.lng("classId");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : st.tests.values()) {
            long cid = lng(t, "classId");
            if ((only == 0 || cid == only) && memberOf(cid, r.uid(), TEACHER) != null) rows.add(testOut(t));
        }
        rows.sort(Comparator.comparingLong((JsonObject o) -> lng(o, "id")).reversed());
        return Store.paged("rows", rows, r);
    }

    private JsonObject myTest(long testId, long uid) {
        JsonObject test = st.tests.get(testId);
        if (test == null) throw new StandInServer.Fail("测试不存在");
        teacherOf(lng(test, "classId"), uid);
        return test;
    }

    private Object deleteTest(StandInServer.Req r) {
        JsonObject test = myTest(r.varLong(0), r.uid());
        long id = lng(test, "id");
        st.tests.remove(id);
        st.testItems.values().removeIf(x -> lng(x, "testId") == id);
        return success();
    }

    /** A test's results: one line per student; a student's later result replaces the earlier one. */
    private Object saveTestRecords(StandInServer.Req r) {
        JsonObject in = r.body();
        JsonObject test = myTest(lng(in, "testId"), r.uid());
        long testId = lng(test, "id");
        JsonArray recs = in.has("records") && in.get("records").isJsonArray() ? in.getAsJsonArray("records") : new JsonArray();
        int saved = 0;
        for (JsonElement e : recs) {
            JsonObject x = e.getAsJsonObject();
            long sid = lng(x, "classStudentId");
            String name = str(x, "name");
            st.testItems.values().removeIf(o -> lng(o, "testId") == testId
                    && (sid > 0 ? lng(o, "classStudentId") == sid : String.valueOf(name).equals(str(o, "name"))));
            long id = st.nextId();
            JsonObject item = obj("id", id, "testId", testId, "classId", lng(test, "classId"), "classStudentId", sid,
                    "userId", lng(x, "userId"), "name", name, "studentNumber", str(x, "studentNumber"),
                    "gender", num(x, "gender"), "headUrl", str(x, "headUrl"), "num", num(x, "num"),
                    "duration", num(x, "duration"), "calorie", num(x, "calorie"), "startTime", str(x, "startTime"),
                    "endTime", str(x, "endTime"), "jumpType", num(x, "jumpType"), "isComplete", num(x, "isComplete"),
                    "rateStar", num(x, "rateStar"), "score", num(x, "score"), "gmtCreate", st.nowText());
            st.testItems.put(id, item);
            saved++;
        }
        JsonObject res = success("data", testOut(test));
        res.addProperty("testId", testId);
        res.addProperty("classId", lng(test, "classId"));
        res.addProperty("msg", "已保存" + saved + "条成绩");
        return res;
    }

    private List<JsonObject> resultLines(long testId) {
        List<JsonObject> lines = Store.copies(Store.filter(st.testItems.values(), x -> lng(x, "testId") == testId));
        lines.sort(Comparator.comparingLong((JsonObject o) -> -lng(o, "num")).thenComparingLong(o -> lng(o, "duration")));
        for (int i = 0; i < lines.size(); i++) lines.get(i).addProperty("rank", i + 1);
        return lines;
    }

    private Object testResult(StandInServer.Req r) {
        JsonObject test = myTest(r.lng("testId"), r.uid());
        JsonObject res = success("data", testOut(test));
        res.addProperty("testId", lng(test, "id"));
        res.addProperty("classId", lng(test, "classId"));
        res.add("records", StandInServer.array(resultLines(lng(test, "id"))));
        return res;
    }

    private Object exportTest(StandInServer.Req r) {
        JsonObject test = myTest(r.lng("testId"), r.uid());
        StringBuilder csv = new StringBuilder("名次,姓名,学号,个数,用时(秒),星级\n");
        for (JsonObject x : resultLines(lng(test, "id"))) {
            csv.append(num(x, "rank")).append(',').append(str(x, "name")).append(',')
                    .append(str(x, "studentNumber") == null ? "" : str(x, "studentNumber")).append(',')
                    .append(num(x, "num")).append(',').append(num(x, "duration") / 100.0).append(',')
                    .append(num(x, "rateStar")).append('\n');
        }
        JsonObject c = st.classes.get(lng(test, "classId"));
        st.sendMail(r.str("mail"), (c == null ? "" : str(c, "name")) + " 跳绳测试成绩 " + str(test, "gmtCreate"), csv.toString());
        return success();
    }
}
