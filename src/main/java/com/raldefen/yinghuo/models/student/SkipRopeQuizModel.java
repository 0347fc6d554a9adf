/*
 * Sends quiz requests for a teacher's classes and reports each outcome through a CallBack given at
 * construction. Request methods build query pairs or a body object, add an Authorization header in
 * most cases, and pass them to the inherited httpService. onSuccess picks a callback by comparing
 * the response path with the URL fields, using res_text equal to "post" to separate saves from
 * reads on shared paths. Any path matching none of them, including the per-test DELETE path from
 * deleteTest, ends in deleteSuccess.
 */
package com.raldefen.yinghuo.models.student;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.student.SkipRopeQuiz;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Data model for  quiz
 */

public class SkipRopeQuizModel extends BaseHttpModel {
    public String testListUrl = "/clazz/test/byTeacher";
    public String ropeTestUrl = "/clazz/testRope/byTeacher";
    public String testResultUrl="/clazz/test/byTeacher/result";
    public String testResultExportUrl="/clazz/test/byTeacher/result/export";
    /**
     * The id filled in here gives paths like "/clazz/test/byTeacher/12", which equal no other URL
     * field and so fall to onSuccess's final branch.
     */
    public String testDetailFormat = "/clazz/test/byTeacher/%s";

    private CallBack callBack;

    @Override
    public void onEmptyResponse(BaseResponse res, String method, String res_text) {

    }

    public interface CallBack {
        void requestError(String info);

        void readRecordSuccess(SkipRopeQuiz.QuizResponse res);

        void addRecordSuccess();


        void readRecordDetailSuccess(SkipRopeQuiz.QuizDetailResponse res);

        void updateSuccess(SkipRopeQuiz quiz);

        void deleteSuccess();

        void exportSuccess();
    }

    public SkipRopeQuizModel(SkipRopeQuizModel.CallBack callBack) {
        super(1);
        this.callBack = callBack;
    }


    @Override
    public void onRequestFailed(String errorMessage, String path, String method) {
        // Every failure, whatever the path, is reported the same way.
        if (callBack != null)
            callBack.requestError(errorMessage);
    }

    @Override
    public void onSuccess(String text, String method, String res_text) {
        if (ropeTestUrl.equals(method)) {
            SkipRopeQuiz.QuizResponse res = JsonUtils.fromJson(text, SkipRopeQuiz.QuizResponse.class);
            // A POST here comes from saveRopeTest and reports addRecordSuccess; the body is parsed
            // either way but only a non-POST hands it to readRecordSuccess.
            if ("post".equalsIgnoreCase(res_text)) {
                callBack.addRecordSuccess();
            } else {
                callBack.readRecordSuccess(res);
            }
        }  else if (testResultUrl.equals(method)) {
            SkipRopeQuiz.QuizDetailResponse res = JsonUtils.fromJson(text, SkipRopeQuiz.QuizDetailResponse.class);
            callBack.readRecordDetailSuccess(res);
        } else if (testListUrl.equals(method)) {
            SkipRopeQuiz.QuizResponse res = JsonUtils.fromJson(text, SkipRopeQuiz.QuizResponse.class);
            // A POST comes from saveTest and passes only res.data to updateSuccess; a GET from
            // queryTests passes the whole page response to readRecordSuccess.
            if ("post".equalsIgnoreCase(res_text)) {
                callBack.updateSuccess(res.data);
            } else {
                callBack.readRecordSuccess(res);
            }
        } else if (testResultExportUrl.equals(method)) {
            callBack.exportSuccess();
        } else {
            callBack.deleteSuccess();
        }
    }

    public void deleteTest(long testId) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        httpService.startDeleteRequestHttpThread(String.format(testDetailFormat, testId),
                null, nameValuePairList, false);
    }

    /**
     * The header list stays empty, so no Authorization is sent; testId and mail go as pairs in a
     * POST, and success reports exportSuccess.
     */
    public void exportTestResult(long testId,String email) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("testId", testId + ""));
        pairs.add(new BasicNameValuePair("mail", email));

        httpService.startRequestHttpThread(testResultExportUrl, pairs, nameValuePairList, false);
    }

    public void getTestResult(long testId) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("testId", testId + ""));

        httpService.startRequestHttpGetThread(testResultUrl, pairs, nameValuePairList, false);
    }

    /**
     * Pages by pageNum with 20 per page, newest id first; a classId of zero or less leaves the
     * classId filter out of the query.
     */
    public void queryTests(final long classId, int mPage) {
        List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        List<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("pageNum", "" + mPage));
        pairs.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        pairs.add(new BasicNameValuePair("reasonable", false + ""));
        pairs.add(new BasicNameValuePair("orderByColumn", "id"));
        pairs.add(new BasicNameValuePair("isAsc", "desc"));

        if (classId > 0)
            pairs.add(new BasicNameValuePair("classId", classId+""));

        httpService.startRequestHttpGetThread(testListUrl, pairs, nameValuePairList, false);
    }

    public void saveRopeTest(SkipRopeQuiz.QuizResponse data) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        httpService.startRequestHttpThread(ropeTestUrl, data, nameValuePairList, false);
    }

    /**
     * teacherId fills both memberId and classTeacherId, and constructionQuiz is stored as
     * testValue; the object is posted to testListUrl, so success is reported through
     * updateSuccess.
     */
    public void saveTest(long id, int status, long classId, long teacherId,
                         int testType, int testSubType, int constructionQuiz) {
        List<NameValuePair> nameValuePairList = new ArrayList<>();
        nameValuePairList.add(new BasicNameValuePair("Authorization", App.accessToken));

        SkipRopeQuiz ropeQuiz = new SkipRopeQuiz();
        ropeQuiz.setId(id);
        ropeQuiz.testStatus = status;
        ropeQuiz.classId = classId;
        ropeQuiz.memberId = teacherId;
        ropeQuiz.testType = testType;
        ropeQuiz.testSubType = testSubType;
        ropeQuiz.testValue = constructionQuiz;
        ropeQuiz.classTeacherId = teacherId;

        httpService.startRequestHttpThread(testListUrl, ropeQuiz, nameValuePairList, false);
    }
}
