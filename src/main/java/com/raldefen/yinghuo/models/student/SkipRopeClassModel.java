/*
 * Sends class, membership, ranking and rope-address requests over HTTP and reports each outcome to
 * a CallBack given at construction, or, for some join results, to an ExtraCallBack set later. Each
 * request method builds query pairs and, in most cases, an Authorization header from
 * App.accessToken, then passes them to the inherited httpService as a GET, POST, PUT or DELETE.
 * Results come back through onSuccess and onRequestFailed keyed by request path, so the path
 * fields below serve both to build requests and to route responses. Where one path serves two
 * verbs, onSuccess uses res_text equal to "post" to tell a write from a read.
 */
package com.raldefen.yinghuo.models.student;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;
import com.raldefen.yinghuo.bean.student.StudentClassMember;
import com.raldefen.yinghuo.bean.student.StudentClassRes;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model for student classes
 */

public class SkipRopeClassModel extends BaseHttpModel {
    /**
     * Each path here is also matched in onSuccess, so changing one changes both the request target
     * and which callback its response reaches; the %s formats are filled with an id by
     * String.format.
     */
    public String allClassUrl = "/student/class/all";
    public String classMemberUrl = "/student/class/member";
    public String memberPathFormat = "/student/class/member/%s";
    public String searchByIdUrl = "/student/class/searchById";
    public String classPathFormat = "/student/class/%s";
    public String dayOrderUrl = "/clazz/info/order/day";
    public String teacherJoinUrl = "/clazz/teacher/join";
    public String studentJoinUrl = "/clazz/student/join";
    public String teacherQuitFormat = "/clazz/teacher/quit/%s";
    public String studentQuitFormat = "/clazz/student/quit/%s";
    public String teacherQuitStudentFormat = "/clazz/teacher/quitStudent/%s";
    public String classSearchUrl = "/clazz/info/search";
    public String studentSearchUrl = "/clazz/student/search";
    public String teacherSearchUrl = "/clazz/teacher/search";
    public String studentJoinByTeacherUrl = "/clazz/student/join/byTeacher";
    public String classByTeacherUrl = "/clazz/info/byTeacher";
    public String classByTeacherFormat = "/clazz/info/byTeacher/%s";
    private String ropeMacUrl = "/clazz/student/rope/mac";

    /**
     * Required for successful responses: onSuccess calls it without a null check, while
     * onRequestFailed checks for null first.
     */
    private CallBack callBack;
    /**
     * Null until setExtraCallBack is called; when set, it takes POST results from teacherJoinUrl
     * in place of callBack.joinSuccess, and it is the only receiver for studentJoinByTeacherUrl
     * results.
     */
    private ExtraCallBack extraCallBack;

    @Override
    public void onEmptyResponse(BaseResponse res, String method, String res_text) {

    }

    public interface CallBack {
        void joinSuccess();
        void requestError(String msg);

        void readRes(StudentClassRes res);
        void addFail(String msg);

        void addSuccess(StudentClassRes.ClassAddRes res);

        void deleteSuccess();

        void quitSuccess();

        void readRankRes(StudentClassRes.ClazzRes clazzRes);

        void deleteMemberSuccess();
    }

    public interface ExtraCallBack {
        void joinSuccess(StudentClassRes.JoinClassRes res);
    }

    public SkipRopeClassModel(SkipRopeClassModel.CallBack callBack) {
        super(1);
        this.callBack = callBack;
    }

    /**
     * Differs from queryDayOrder only by the extra actionType pair; both hit dayOrderUrl and end
     * in callBack.readRankRes, always asking for the first 20 entries.
     */
    public void queryDayOrderByAction(long classId, String sortName, String way, int actionType) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("pageStart", "0"));
        pairs.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        pairs.add(new BasicNameValuePair("classId", classId + ""));
        pairs.add(new BasicNameValuePair("queryDate", sortName));
        pairs.add(new BasicNameValuePair("actionType", actionType + ""));
        pairs.add(new BasicNameValuePair("orderType", way));

        httpService.startRequestHttpGetThread(dayOrderUrl, pairs, nameValuePairList, false);
    }

    /**
     * A GET on teacherJoinUrl; onSuccess separates it from the POST in joinAsTeacher by res_text,
     * sending this one to readRes.
     */
    public void fetchTeacherJoinList() {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairList = new ArrayList<>();

        httpService.startRequestHttpGetThread(teacherJoinUrl, pairList, nameValuePairList, false);
    }

    /**
     * Only the exact string "0" selects the student search; any other value, null included,
     * queries the teacher search path.
     */
    public void searchMembers(long classId, String type) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("classId", classId + ""));
        if ("0".equals(type)) {
            httpService.startRequestHttpGetThread(studentSearchUrl, pairs, nameValuePairList, false);
        } else {
            httpService.startRequestHttpGetThread(teacherSearchUrl, pairs, nameValuePairList, false);
        }
    }

    /**
     * The response arrives on classMemberUrl, which onSuccess sends to readRes for a GET.
     */
    public void getMembersByRole(long classId, String role) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("classId", classId + ""));
        pairs.add(new BasicNameValuePair("role", role));

        httpService.startRequestHttpGetThread(classMemberUrl, pairs, nameValuePairList, false);
    }

    /**
     * Same path as the "0" case of searchMembers, with memberType fixed to 1 added to the query.
     */
    public void searchStudentMembers(long classId) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("classId", classId + ""));
        pairs.add(new BasicNameValuePair("memberType", String.valueOf(1)));

        httpService.startRequestHttpGetThread(studentSearchUrl, pairs, nameValuePairList, false);
    }

    public void setExtraCallBack(ExtraCallBack extraCallBack) {
        this.extraCallBack = extraCallBack;
    }

    /**
     * The path, such as "/clazz/teacher/quit/5", matches none of the exact or prefix checks in
     * onSuccess, so success reaches the final quitSuccess branch.
     */
    public void quitTeacher(String memberId) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        httpService.startDeleteRequestHttpThread(String.format(teacherQuitFormat, memberId),
                null, nameValuePairList, false);
    }

    /**
     * Sent as a PUT with no Authorization header; on success onSuccess takes the ropeMacUrl branch
     * and calls no callback, so callers get no confirmation beyond the absence of requestError.
     */
    public void updateRopeMac(StudentClassMember current) {
        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("classStudentId", current.getId() + ""));
        pairs.add(new BasicNameValuePair("ropeMacAddr", current.ropeMacAddr));
        httpService.startPutRequestHttpThread(ropeMacUrl, pairs, null, false, 0, null);
    }

    @Override
    public void onRequestFailed(String errorMessage, String path, String method) {
        // Only failures on teacherJoinUrl are reported as addFail; failures on every other path go
        // to requestError.
        if (teacherJoinUrl.equals(path)) {
            if (callBack != null)
                callBack.addFail(errorMessage);
        } else {
            if (callBack != null)
                callBack.requestError(errorMessage);
        }
    }

    @Override
    public void onSuccess(String text, String method, String res_text) {
        // Order matters: the exact matches for allClassUrl, searchByIdUrl and classMemberUrl must
        // come before the classPathFormat prefix test, since for example "/student/class/all" also
        // starts with "/student/class/" and has no further slash.
        if (allClassUrl.equals(method)) {
            StudentClassRes res = JsonUtils.fromJson(text, StudentClassRes.class);
            callBack.readRes(res);
        } else if (searchByIdUrl.equals(method)) {
            StudentClassRes res = JsonUtils.fromJson(text, StudentClassRes.class);
            callBack.readRes(res);
        } else if (dayOrderUrl.equals(method)) {
            StudentClassRes.ClazzRes res = JsonUtils.fromJson(text, StudentClassRes.ClazzRes.class);
            callBack.readRankRes(res);
        } else if (classMemberUrl.equals(method)) {
            StudentClassRes res = JsonUtils.fromJson(text, StudentClassRes.class);
            // classMemberUrl results are parsed before the verb is checked, so a POST still pays
            // for the parse but only triggers joinSuccess.
            if ("post".equalsIgnoreCase(res_text)) {
                callBack.joinSuccess();
            } else {
                callBack.readRes(res);
            }
        } else if (method.startsWith(String.format(classPathFormat, ""))
                && method.indexOf('/', String.format(classPathFormat, "").length()) < 0) {
            callBack.deleteSuccess();
        } else if (classByTeacherUrl.equals(method)) {
            StudentClassRes.ClassAddRes res = JsonUtils.fromJson(text, StudentClassRes.ClassAddRes.class);
            callBack.addSuccess(res);
        } else if (teacherJoinUrl.equals(method)) {
            // POST from joinAsTeacher goes to extraCallBack with a JoinClassRes when one is set,
            // otherwise to callBack.joinSuccess; the GET from fetchTeacherJoinList goes to
            // readRes.
            if ("post".equalsIgnoreCase(res_text)) {
                if (extraCallBack != null) {
                    StudentClassRes.JoinClassRes res = JsonUtils.fromJson(text, StudentClassRes.JoinClassRes.class);
                    extraCallBack.joinSuccess(res);
                } else
                    callBack.joinSuccess();
            } else {
                StudentClassRes res = JsonUtils.fromJson(text, StudentClassRes.class);
                callBack.readRes(res);
            }
        } else if (studentJoinUrl.equals(method)) {
            StudentClassRes res = JsonUtils.fromJson(text, StudentClassRes.class);
            if ("post".equalsIgnoreCase(res_text)) {
                callBack.joinSuccess();
            } else {
                callBack.readRes(res);
            }
        } else if (classSearchUrl.equals(method)) {
            StudentClassRes res = JsonUtils.fromJson(text, StudentClassRes.class);
            callBack.readRes(res);
        } else if (studentSearchUrl.equals(method)) {
            StudentClassRes res = JsonUtils.fromJson(text, StudentClassRes.class);
            callBack.readRes(res);
        } else if (teacherSearchUrl.equals(method)) {
            StudentClassRes res = JsonUtils.fromJson(text, StudentClassRes.class);
            callBack.readRes(res);
        } else if (studentJoinByTeacherUrl.equals(method)) {
            if (extraCallBack != null) {
                StudentClassRes.JoinClassRes res = JsonUtils.fromJson(text, StudentClassRes.JoinClassRes.class);
                extraCallBack.joinSuccess(res);
            }
        } else if (method.startsWith(teacherQuitStudentFormat.substring(0, teacherQuitStudentFormat.lastIndexOf("/")))) {
            callBack.deleteMemberSuccess();
        } else if (method.startsWith(classByTeacherFormat.substring(0, classByTeacherFormat.lastIndexOf("/")))) {
            callBack.deleteSuccess();
        } else if (ropeMacUrl.equals(method)) {
            // rope address saved; no class callback applies
        } else {
            // Catch-all: the quit paths from quitTeacher and quitAsStudent and the member path
            // from deleteMember all arrive here.
            callBack.quitSuccess();
        }
    }

    /**
     * An id above zero means an existing class and is sent as a PUT; zero or negative creates one
     * with a POST, both on the same path.
     */
    public void saveClassInfo(StudentClassInfo clazz) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        if (clazz.getId() > 0)
            httpService.startPutRequestHttpThread(classByTeacherUrl, clazz, nameValuePairList, false,
                    0);
        else
            httpService.startRequestHttpThread(classByTeacherUrl, clazz, nameValuePairList, false);
    }

    /**
     * Success is delivered only through extraCallBack, so setExtraCallBack should be called before
     * this.
     */
    public void joinByTeacher(StudentClassMember member) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        httpService.startRequestHttpThread(studentJoinByTeacherUrl, member, nameValuePairList, false);
    }

    /**
     * The id fills classPathFormat, giving a path that onSuccess's single-segment prefix test
     * turns into deleteSuccess.
     */
    public void deleteClass(StudentClassInfo classInfo) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        httpService.startDeleteRequestHttpThread(String.format(classPathFormat, classInfo.getId()), null,
                nameValuePairList, false);
    }

    public void deleteClassByTeacher(StudentClassInfo classInfo) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        httpService.startDeleteRequestHttpThread(String.format(classByTeacherFormat, classInfo.getId()), null,
                nameValuePairList, false);
    }

    public void quitStudentFromClass(long memberId) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        httpService.startDeleteRequestHttpThread(String.format(teacherQuitStudentFormat, memberId), null,
                nameValuePairList, false);
    }

    /**
     * Returns the first page of 20; the response reaches readRes through the searchByIdUrl branch.
     */
    public void searchClassById(String inputText, int role) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("role", role + ""));
        pairs.add(new BasicNameValuePair("searchId", inputText));
        pairs.add(new BasicNameValuePair("pageStart", "0"));
        pairs.add(new BasicNameValuePair("pageSize", String.valueOf(20)));

        httpService.startRequestHttpGetThread(searchByIdUrl, pairs, nameValuePairList, false);
    }

    /**
     * Same paging and role as searchClassById, but sends classCode to classSearchUrl.
     */
    public void searchClassByCode(String inputText, int role) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("role", role + ""));
        pairs.add(new BasicNameValuePair("classCode", inputText));
        pairs.add(new BasicNameValuePair("pageStart", "0"));
        pairs.add(new BasicNameValuePair("pageSize", String.valueOf(20)));

        httpService.startRequestHttpGetThread(classSearchUrl, pairs, nameValuePairList, false);
    }

    /**
     * 加入班级，无需鉴权
     */
    public void joinAsStudent(StudentClassMember studentClassMember) {
        // Passes null instead of a header list; the POST result on studentJoinUrl is reported as
        // joinSuccess.
        httpService.startRequestHttpThread(studentJoinUrl, studentClassMember, null, false);
    }

    public void joinAsTeacher(StudentClassMember studentClassMember) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        // The POST result is routed by the teacherJoinUrl branch, to extraCallBack if one is set.
        httpService.startRequestHttpThread(teacherJoinUrl, studentClassMember, nameValuePairList, false);
    }

    public void deleteMember(String memberId) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        // Although named for deletion, success on this path reaches quitSuccess, not
        // deleteMemberSuccess.
        httpService.startDeleteRequestHttpThread(String.format(memberPathFormat, memberId),
                null, nameValuePairList, false);
    }

    public void quitAsStudent(String id) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        httpService.startDeleteRequestHttpThread(String.format(studentQuitFormat, id), null,
                nameValuePairList, false);
    }

    /**
     * Always requests the first 20 classes for the given role; the response goes to readRes.
     */
    public void fetchClassList(final int role) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("pageStart", "0"));
        pairs.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        pairs.add(new BasicNameValuePair("role", role + ""));

        httpService.startRequestHttpGetThread(allClassUrl, pairs, nameValuePairList, false);
    }

    /**
     * GET on studentJoinUrl with no query pairs; onSuccess sends it to readRes because res_text is
     * not "post".
     */
    public void fetchStudentJoinList() {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();

        httpService.startRequestHttpGetThread(studentJoinUrl, pairs, nameValuePairList, false);
    }

    public void queryDayOrder(long classId, String queryDate, String orderType) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("pageStart", "0"));
        pairs.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        pairs.add(new BasicNameValuePair("classId", classId + ""));
        pairs.add(new BasicNameValuePair("queryDate", queryDate));
        pairs.add(new BasicNameValuePair("orderType", orderType));

        httpService.startRequestHttpGetThread(dayOrderUrl, pairs, nameValuePairList, false);
    }

}
