/*
 * Stand-in for the app's backend: accounts and sessions (login, token refresh, user info, avatar,
 * account deletion), feedback, app versions, music resources and the uploaded files served back.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static standin.server.Store.empty;
import static standin.server.Store.lng;
import static standin.server.Store.obj;
import static standin.server.Store.str;
import static standin.server.Store.success;

final class Accounts {

    private static final String PHONE = "^1\\d{10}$";
    /** UserInfo fields a user may change through PUT /user/account/info. */
    private static final Set<String> EDITABLE = Set.of("nickName", "gender", "weight", "height", "roleType", "grade",
            "classId", "birthday", "remark", "headUrl", "userType", "birthYear", "birthMon", "birthDay");

    private final Store st;

    Accounts(Store st) {
        this.st = st;
    }

    void register(StandInServer s) {
        s.route("POST", "/app/login/tourist", false, this::loginPhone);
        s.route("POST", "/app/login/codePasswd", false, this::loginCode);
        s.route("POST", "/app/login/qq", false, r -> loginThirdParty(r, true));
        s.route("POST", "/app/login/wechat", false, r -> loginThirdParty(r, false));
        s.route("POST", "/oauth/refreshToken", false, this::refresh);
        s.route("GET", "/user/account/info", true, r -> success("data", Store.publicInfo(r.me())));
        s.route("PUT", "/user/account/info", true, this::updateInfo);
        s.route("POST", "/user/account/info/avatar", true, this::avatar);
        s.route("PUT", "/user/account/info/avatar", true, this::avatar);
        s.route("DELETE", "/user/account/logout", true, this::logout);
        s.route("GET", "/user/feedback/onApp", true, this::feedbackList);
        s.route("POST", "/user/feedback/onApp", true, this::feedbackAdd);
        s.route("GET", "/manage/version/list/onApp", false, this::versions);
        s.route("GET", "/system/resources", false, this::resources);
        s.route("GET", "/files/*/*", false, this::file);
    }

    // ---- login -----------------------------------------------------------------------------

    /** Phone + password: logs in, or registers the phone as a new guest account on first use. */
    private Object loginPhone(StandInServer.Req r) {
        String phone = r.str("phoneCode");
        String pwd = r.str("passwd");
        if (empty(phone) || !phone.matches(PHONE)) throw new StandInServer.Fail("请输入正确的手机号");
        if (empty(pwd)) throw new StandInServer.Fail("请输入密码");
        Store.Account a = st.accountByPhone(phone);
        if (a == null) a = st.newAccount(phone, pwd, null);
        else if (!pwd.equals(a.passwd)) throw new StandInServer.Fail("手机号或密码错误");
        return loginResult(a);
    }

    /** Account code (id), user name or phone + password; the account must exist. */
    private Object loginCode(StandInServer.Req r) {
        String code = r.str("code");
        String pwd = r.str("passwd");
        if (empty(code)) throw new StandInServer.Fail("请输入账号");
        if (empty(pwd)) throw new StandInServer.Fail("请输入密码");
        Store.Account found = null;
        for (Store.Account a : st.accounts.values()) {
            if (code.equals(a.phone) || code.equals(str(a.info, "accountCode")) || code.equals(str(a.info, "userName"))) {
                found = a;
                break;
            }
        }
        if (found == null) throw new StandInServer.Fail("账号不存在");
        if (found.passwd == null || !pwd.equals(found.passwd)) throw new StandInServer.Fail("账号或密码错误");
        return loginResult(found);
    }

    /**
     * QQ (field accessToken) / WeChat (field code): the value identifies the outside account; the
     * account bound to it logs in, a new guest account is bound on first use (no password).
     */
    private Object loginThirdParty(StandInServer.Req r, boolean qq) {
        String id = r.str(qq ? "accessToken" : "code");
        if (empty(id)) throw new StandInServer.Fail(qq ? "QQ授权失败" : "微信授权失败");
        for (Store.Account a : st.accounts.values()) {
            if (id.equals(qq ? a.qq : a.wechat)) return loginResult(a);
        }
        Store.Account a = st.newAccount(null, null, (qq ? "QQ用户" : "微信用户") + (id.length() > 4 ? id.substring(id.length() - 4) : id));
        if (qq) a.qq = id;
        else a.wechat = id;
        return loginResult(a);
    }

    private JsonObject loginResult(Store.Account a) {
        Store.Token t = st.issue(a.id);
        JsonObject res = success("data", tokenData(t));
        res.addProperty("scope", "app");
        return res;
    }

    private static JsonObject tokenData(Store.Token t) {
        return obj("token", t.access, "tokenType", "Bearer", "refreshToken", t.refresh, "userId", t.userId,
                "expiresIn", Store.TOKEN_SECONDS);
    }

    /** A valid refresh token buys a new token pair; the old pair stops working. */
    private Object refresh(StandInServer.Req r) {
        String rt = r.str("refreshToken");
        Store.Token old = rt == null ? null : st.refreshTokens.get(rt);
        if (old == null || !st.accounts.containsKey(old.userId)) {
            throw new StandInServer.Fail(401, "APP40031", "登录已失效，请重新登录");
        }
        // the refresh token stays valid until the user signs out: several requests may refresh at once
        Store.Token t = st.issue(old.userId);
        st.refreshTokens.remove(t.refresh);
        t.refresh = rt;
        st.refreshTokens.put(rt, t);
        JsonObject res = success("data", tokenData(t));
        res.addProperty("scope", "app");
        return res;
    }

    // ---- user ------------------------------------------------------------------------------

    private Object updateInfo(StandInServer.Req r) {
        JsonObject in = r.body();
        for (Map.Entry<String, String> p : r.params.entrySet()) if (!in.has(p.getKey())) in.addProperty(p.getKey(), p.getValue());
        JsonObject info = r.me().info;
        long oldRole = lng(info, "roleType");
        long role = in.has("roleType") ? lng(in, "roleType") : oldRole;
        if (role < 0 || role > 3 || (role == 3 && oldRole != 3)) throw new StandInServer.Fail("角色不正确");
        if (in.has("nickName") && empty(str(in, "nickName"))) throw new StandInServer.Fail("昵称不能为空");
        // a non-empty pwd sets the login password (PasswordSetActivity); the app sends pwd="" otherwise
        if (in.has("pwd") && !empty(str(in, "pwd"))) r.me().passwd = str(in, "pwd");
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            if (EDITABLE.contains(e.getKey()) && !e.getValue().isJsonNull()) info.add(e.getKey(), e.getValue());
        }
        return success("data", Store.publicInfo(r.me()));
    }

    private Object avatar(StandInServer.Req r) {
        StandInServer.Part p = r.files.isEmpty() ? null
                : r.files.containsKey("avatarFile") ? r.files.get("avatarFile") : r.files.values().iterator().next();
        if (p == null || p.data.length == 0) throw new StandInServer.Fail("请选择头像图片");
        String url = st.saveUpload(p);
        r.me().info.addProperty("headUrl", url);
        return success("data", url);
    }

    /** Account deletion: the token stops working and everything the user owns is removed. */
    private Object logout(StandInServer.Req r) {
        long uid = r.uid();
        for (Store.Token t : st.tokens.values()) if (t.userId == uid) st.revokeToken(t.access);
        st.accounts.remove(uid);
        st.feedback.values().removeIf(f -> lng(f, "userId") == uid);
        st.records.values().removeIf(x -> lng(x, "userId") == uid);
        st.signs.values().removeIf(x -> lng(x, "userId") == uid);
        st.schoolTeachers.values().removeIf(x -> lng(x, "userId") == uid);
        List<Long> ownClasses = new ArrayList<>();
        for (JsonObject c : st.classes.values()) if (lng(c, "creatorId") == uid) ownClasses.add(lng(c, "id"));
        for (long cid : ownClasses) Classes.deleteClass(st, cid);
        st.members.values().removeIf(m -> lng(m, "userId") == uid);
        List<Long> ownActivities = new ArrayList<>();
        for (JsonObject a : st.activities.values()) if (lng(a, "userId") == uid) ownActivities.add(lng(a, "id"));
        for (long aid : ownActivities) Activities.deleteActivity(st, aid);
        List<Long> ownTemplates = new ArrayList<>();
        for (JsonObject t : st.templates.values()) if (lng(t, "userId") == uid) ownTemplates.add(lng(t, "id"));
        for (long tid : ownTemplates) {
            st.templates.remove(tid);
            st.structs.values().removeIf(x -> lng(x, "orgTemplateId") == tid);
        }
        return success();
    }

    // ---- feedback --------------------------------------------------------------------------

    private Object feedbackAdd(StandInServer.Req r) {
        String content = r.str("feedback.content");
        if (empty(content)) throw new StandInServer.Fail("请输入反馈内容");
        long id = st.nextId();
        JsonObject f = obj("id", id, "userId", r.uid(), "content", content, "contact", r.str("feedback.contact", ""),
                "feedbakTitle", r.str("feedback.feedbakTitle", ""), "deviceType", r.str("feedback.deviceType", ""),
                "deviceSysVer", r.str("feedback.deviceSysVer", ""), "platform", r.str("feedback.platform", ""),
                "version", r.str("feedback.version", ""), "feedType", r.num("feedback.feedType"),
                "typeId", r.num("info.typeId"), "sendName", Store.displayName(r.me()), "msgType", "FEEDBACK",
                "handledStatus", 0, "handledReadStatus", 0, "gmtCreate", st.nowText(), "gmtModified", st.nowText());
        int n = 1;
        for (String k : new String[]{"picFile1", "picFile2", "picFile3"}) {
            StandInServer.Part p = r.files.get(k);
            if (p != null && p.data.length > 0) f.addProperty("picUrl" + n++, st.saveUpload(p));
        }
        st.feedback.put(id, f);
        return success("data", f);
    }

    private Object feedbackList(StandInServer.Req r) {
        List<JsonObject> mine = Store.copies(Store.filter(st.feedback.values(), f -> lng(f, "userId") == r.uid()));
        mine.sort(Comparator.comparingLong((JsonObject f) -> lng(f, "id")).reversed());
        JsonObject res = Store.paged("data", mine, r);
        res.addProperty("num", mine.size());
        return res;
    }

    // ---- versions, resources, files -------------------------------------------------------

    private Object versions(StandInServer.Req r) {
        int type = r.has("systemType") ? r.num("systemType") : 1;
        List<JsonObject> list = Store.copies(Store.filter(st.versions, v -> lng(v, "systemType") == type));
        list.sort(Comparator.comparingLong((JsonObject v) -> lng(v, "verNum")).reversed());
        return Store.paged("rows", list, r);
    }

    /** Music resources of a type and, when asked, of a function (resFun). */
    private Object resources(StandInServer.Req r) {
        String type = r.str("resType", "MUSIC");
        String fun = r.str("resFun", null);
        return success("resources", Store.copies(Store.filter(st.resources.values(), x -> type.equalsIgnoreCase(str(x, "resType"))
                && (fun == null || fun.equalsIgnoreCase(str(x, "resFun"))))));
    }

    private Object file(StandInServer.Req r) {
        Store.Upload u = st.uploads.get(r.varLong(0));
        if (u == null) {
            return new StandInServer.Raw(404, "text/plain;charset=UTF-8", "文件不存在".getBytes(StandardCharsets.UTF_8));
        }
        return new StandInServer.Raw(200, u.type == null ? "application/octet-stream" : u.type, u.data);
    }
}
