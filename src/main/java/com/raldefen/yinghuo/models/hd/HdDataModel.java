/*
 * Runs the create, read, update and delete calls for activities, sign-ups, rankings and
 * organization structure, and routes every reply to one CallBack. Each request method builds query
 * or form parameters and starts a GET, POST, PUT or DELETE through the inherited httpService.
 * onSuccess then picks a handler by comparing the url with the stored paths, and uses the method
 * where paths are shared. The only state kept between a request and its reply is lastOrderUrl:
 * getOrderList and getRank set it, and an order reply is delivered only if its url matches the
 * latest value.
 */
package com.raldefen.yinghuo.models.hd;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.info.AppSession;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.BeanParamsUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HdDataModel extends BaseHttpModel {
    /**
     * Receives all results. onRequestFailed null-checks it, but onSuccess calls it directly.
     */
    private CallBack callBack;
    private String orgStructUrl = "/user/orgStruct/byUser";
    public String activityListUrlAlt =  "/activity/info/byUser";
    /**
     * One path serves listing and searching (GET), adding (POST) and updating (PUT), so onSuccess
     * has to separate these by method.
     */
    public String activityListUrl =  "/activity/info/byUser";

    /**
     * Formatted with an activity id to build the detail path for getActivity and the delete path
     * for deleteActivity.
     */
    private String activityInfoUrlFormat = "/activity/info/byUser/%s";
    private String activityOrderUrlFormat = "/activity/info/order/%s";
    private String signInfoUrl =  "/activity/signInfo/byUser";
    private String signInfoUrlFormat = "/activity/signInfo/byUser/%s";
    private String myActivityUrl = "/activity/info/mine";

    /**
     * Holds the order path of the most recent ranking request. A reply whose url differs is
     * dropped, so when getOrderList and getRank calls overlap for different activities, only the
     * newest one reaches readRankBack.
     */
    private String lastOrderUrl;

    public HdDataModel(CallBack callBack) {
        super(1);
        this.callBack = callBack;
    }

    @Override
    public void onRequestFailed(String errorMessage, String path, String method) {
        if(null!=callBack)
            callBack.requestError(errorMessage);
    }

    @Override
    public void onSuccess(String s, String url, String method) {
        // The checks run in this order, so the "/order/" test only sees urls that matched neither
        // the list path nor the mine path, and the delete-method test only runs after every path
        // check has failed.
        if(activityListUrl.equals(url)){
            //读取HD列表
            if("get".equalsIgnoreCase(method)){
                HDDataBean.HDListRes res = JsonUtils.fromJson(s, HDDataBean.HDListRes.class);
                callBack.readDataBack(res.data);
            }else{
                HDDataBean.HDAddResult res = JsonUtils.fromJson(s, HDDataBean.HDAddResult.class);
                if (res == null) {
                    callBack.requestError("发起出错");
                    return;
                }
                callBack.addSuccess(res);
            }
        }else if(myActivityUrl.equals(url)){
            HDDataBean.HDListRes res = JsonUtils.fromJson(s, HDDataBean.HDListRes.class);
            callBack.readDataBack(res.data);
        }else if(url.contains("/order/")){
            if(url.equals(lastOrderUrl)){
                HDDataBean.HDDetailRes res = JsonUtils.fromJson(s, HDDataBean.HDDetailRes.class);
                callBack.readRankBack(res);
            }
        }else if(signInfoUrl.equals(url)){
            HDDataBean.HDJoinRes res = JsonUtils.fromJson(s, HDDataBean.HDJoinRes.class);
            if(res.data!=null){
                callBack.joinSuccess(res.data.id);
            }else{
                callBack.requestError(res.msg);
            }
        }else if(url.startsWith(signInfoUrlFormat)){
            callBack.deleteSuccess();
        }else if(orgStructUrl.equals(url)){
            HDTeamBean.TeamModelRes res = JsonUtils.fromJson(s, HDTeamBean.TeamModelRes.class);
            callBack.readStructBack(res.data);
        }else if("delete".equalsIgnoreCase(method)){
            callBack.deleteSuccess();
        }else{
            HDDataBean.HDDetailRes res = JsonUtils.fromJson(s, HDDataBean.HDDetailRes.class);
            callBack.readDetailBack(res);
        }
    }

    @Override
    public void onEmptyResponse(BaseResponse res, String s, String s1) {

    }

    public void addActivity(HDDataBean.ActionUpload paras, File file) {
        // Flattens the activity info and the sign settings into form fields prefixed
        // "activityInfo." and "signSetting.", so both objects travel in one multipart POST.
        List<NameValuePair> postParams = BeanParamsUtils.toParams(paras.activityInfo, "activityInfo.");

        postParams.addAll( BeanParamsUtils.toParams(paras.signSetting, "signSetting.") );

        Map<String, File> files = new HashMap<>();
        // The picture is attached only when it exists and is non-empty; otherwise the map stays
        // empty and the POST carries only fields.
        if(file!=null&&file.exists()&&file.length()>0){
            files.put("picFile1", file);
        }

        httpService.startRequestHttpThread(activityListUrl, postParams, null, files, false);
    }

    public void deleteActivity(String activityId) {
        httpService.startDeleteRequestHttpThread(String.format(activityInfoUrlFormat, activityId), null, null, false);
    }

    /**
     * Each optional field is left out entirely when empty, instead of being sent blank. The
     * teacher value is sent under "passwd", and schoolId is added only when the session holds a
     * school.
     */
    public void joinActivity(String activityId, String name, String phone, String teacher, String partyId) {
        List<NameValuePair> postParams = new ArrayList<>();
        //活动 id
        postParams.add(new BasicNameValuePair("activityId", activityId));
        //参与者姓名
        if(StringUtils.isNotEmpty(name)){
            postParams.add(new BasicNameValuePair("name", name));
        }
        if(StringUtils.isNotEmpty(phone)){
            postParams.add(new BasicNameValuePair("phoneNum", phone));
        }
        if(StringUtils.isNotEmpty(teacher)){
            postParams.add(new BasicNameValuePair("passwd", teacher));
        }
        if(StringUtils.isNotEmpty(partyId)){
            postParams.add(new BasicNameValuePair("orgStructId", partyId));
        }
        if(AppSession.getInstance().getSchool()!=null){
            postParams.add(new BasicNameValuePair("schoolId", String.valueOf(AppSession.getInstance().getSchool().getId())));
        }

        httpService.startRequestHttpThread(signInfoUrl, postParams, null, false);
    }

    public void deleteSign(long signInfoId){
        httpService.startDeleteRequestHttpThread(
                String.format(signInfoUrlFormat, signInfoId), null, null, false);
    }

    public void getMyActivities(String roleType, int page) {
        List<NameValuePair> requestUrlParams = new ArrayList<>();
        // A roleType of "3" filters on creatorRoleType equal to 3 and sorts by exeStartTime
        // descending. Any other value, null included, filters on creatorRoleType below 3 and sorts
        // by creatorRoleType descending.
        if("3".equals(roleType)) {
            requestUrlParams.add(new BasicNameValuePair("creatorRoleType", roleType));
            requestUrlParams.add(new BasicNameValuePair("orderByColumn", "exeStartTime"));
            requestUrlParams.add(new BasicNameValuePair("isAsc", "desc"));
        }else{
            requestUrlParams.add(new BasicNameValuePair("creatorRoleTypeLessThan", "3"));
            requestUrlParams.add(new BasicNameValuePair("orderByColumn", "creatorRoleType"));
            requestUrlParams.add(new BasicNameValuePair("isAsc", "desc"));
        }

        // page is sent unchanged as pageNum, with 20 items per page.
        requestUrlParams.add(new BasicNameValuePair("pageNum", String.valueOf(page)));
        requestUrlParams.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        requestUrlParams.add(new BasicNameValuePair("reasonable", String.valueOf(false)));
        httpService.startRequestHttpGetThread(activityListUrl, requestUrlParams, null, false);
    }

    public void getActivity(String activityId) {
        httpService.startRequestHttpGetThread(String.format(activityInfoUrlFormat, activityId), null, null, false);
    }

    /**
     * Requests up to 100 entries per page from myActivityUrl, ordered by the combined column
     * string "exe_status asc,gmt_create" with desc applied. The reply is handled by the
     * myActivityUrl branch and arrives through readDataBack.
     */
    public void getSignList(String activityId, int pageIndex){
        List<NameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("userId", activityId));
        urlParams.add(new BasicNameValuePair("pageNum", String.valueOf(pageIndex)));
        urlParams.add(new BasicNameValuePair("pageSize", String.valueOf(100)));
        urlParams.add(new BasicNameValuePair("reasonable", String.valueOf(false)));
        urlParams.add(new BasicNameValuePair("orderByColumn", "exe_status asc,gmt_create"));
        urlParams.add(new BasicNameValuePair("isAsc", "desc"));
        httpService.startRequestHttpGetThread(myActivityUrl, urlParams, null, false);
    }

    public void getOrderList(String activityId, int pageIndex) {
        List<NameValuePair> urlParams = new ArrayList<>();

        urlParams.add(new BasicNameValuePair("pageNum", String.valueOf(pageIndex)));
        urlParams.add(new BasicNameValuePair("pageSize", String.valueOf(20)));
        // The path is recorded before the request starts, so onSuccess can match the reply against
        // it.
        lastOrderUrl = String.format(activityOrderUrlFormat,activityId);
        httpService.startRequestHttpGetThread(lastOrderUrl, urlParams, null, false);
    }

    public void getOrgStruct(long organizationTemplateId) {
        List<NameValuePair> urlParams = new ArrayList<>();
        urlParams.add(new BasicNameValuePair("orgTemplateId", String.valueOf(organizationTemplateId)));
        httpService.startRequestHttpGetThread(orgStructUrl, urlParams, null, false);
    }

    /**
     * 活动部分数据排名信息
     * */
    public void getRank(String hdId) {
        // Asks for only the first page of three entries, with orgOrderType 1 and orgOrderSubType
        // 0, which makes this a short top-of-ranking request.
        List<NameValuePair> urlParams = new ArrayList<>();

        urlParams.add(new BasicNameValuePair("activityId", hdId));
        urlParams.add(new BasicNameValuePair("pageNum", String.valueOf(1)));
        urlParams.add(new BasicNameValuePair("pageSize", String.valueOf(3)));
        urlParams.add(new BasicNameValuePair("reasonable", String.valueOf(false)));

        urlParams.add(new BasicNameValuePair("orgOrderType", String.valueOf(1)));
        urlParams.add(new BasicNameValuePair("orgOrderSubType", String.valueOf(0)));

        // Shares lastOrderUrl with getOrderList, and both replies arrive through readRankBack, so
        // the caller cannot tell from the callback which request produced a result.
        lastOrderUrl = String.format(activityOrderUrlFormat,hdId);
        httpService.startRequestHttpGetThread(lastOrderUrl, urlParams, null, false);
    }

    /**
     * 搜索活动
     * @param name 活动名称
     * @param time 活动时间
     */
    public void searchActivity(String name, String time) {
        List<NameValuePair> urlParams = new ArrayList<>();
        if (StringUtils.isNotEmpty(name)) {
            urlParams.add(new BasicNameValuePair("name", name));
        }
        // A day expands to a whole-day range: a time value T sends exeStartTime "T 00:00:00" and
        // exeEndTime "T 23:59:59". An empty name and an empty time are both omitted.
        if (StringUtils.isNotEmpty(time)) {
            urlParams.add(new BasicNameValuePair("exeStartTime", time + " 00:00:00"));
            urlParams.add(new BasicNameValuePair("exeEndTime", time + " 23:59:59"));
        }
        httpService.startRequestHttpGetThread(activityListUrl, urlParams, null, false);
    }

    public void updateActivity(HDDataBean.ActionUpload paras, File file) {
        List<NameValuePair> postParams = BeanParamsUtils.toParams(paras.activityInfo, "activityInfo.");
        // The id is added explicitly next to the flattened fields, so the update identifies the
        // activity.
        postParams.add(new BasicNameValuePair("activityInfo.id", String.valueOf(paras.activityInfo.getId())));
        postParams.addAll( BeanParamsUtils.toParams(paras.signSetting, "signSetting.") );

        Map<String, File> files = new HashMap<>();
        if(file!=null&&file.exists()&&file.length()>0){
            files.put("picFile1", file);
        }

        // Sends the update as a PUT on the list path. Its reply therefore takes the non-GET branch
        // in onSuccess and reaches addSuccess.
        httpService.startPutRequestHttpThread(activityListUrl, postParams, null, false, 0, files);
    }

    public interface CallBack {
        void readStructBack(List<HDTeamBean> items);

        void readRankBack(HDDataBean.HDDetailRes res);

        void readDetailBack(HDDataBean.HDDetailRes res);

        /**
         * add需要回应给调用者
         */
        void addSuccess(HDDataBean.HDAddResult res);
        /**
         * join需要回应给调用者
         */
        void joinSuccess(long id);

        void deleteSuccess();

        /**
         * 读取数据回调
         *
         * @param pullToRefreshActionItems
         */
        void readDataBack(List<HDDataBean.HDListItem> pullToRefreshActionItems);

        /**
         * 程序出错
         */
        void requestError(String msg);
    }
}
