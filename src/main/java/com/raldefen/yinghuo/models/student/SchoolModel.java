/*
 * Handles schools and region lookups. It saves a school with an optional avatar, searches schools
 * page by page, joins, quits or deletes a teacher's school membership, lists joined schools and
 * loads province, city and area lists. Each request method fills a fixed path template. onSuccess
 * picks a CallBack method by path, and for joinPath by HTTP method too. A reply that matches no
 * known path falls through to quitSuccess. That is how quit replies are recognised, since quit
 * paths carry an id. Failures on the save path go to addFail and all others to requestError.
 */
package com.raldefen.yinghuo.models.student;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.common.RegionAddressBean;
import com.raldefen.yinghuo.bean.common.SchoolBean;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.BeanParamsUtils;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchoolModel extends BaseHttpModel {
    private String onAppPath="/school/info/onApp";
    private String searchPath="/school/info/search";
    private String readPath="/school/info/read";
    private String joinPath="/school/teacher/join";
    private String quitPath="/school/teacher/quit/%s";
    private String deletePath="/school/teacher/delete/%s";
    private String provincePath="/region/province/all";
    private String cityPath="/region/city/all";
    private String areaPath="/region/area/all";
    private CallBack callBack;

    public SchoolModel(CallBack callBack) {
        super(1);
        this.callBack = callBack;
    }

    @Override
    public void onRequestFailed(String errorMessage, String path, String method) {
        // Save failures get their own callback, so the caller can tell a failed add or edit from
        // other errors.
        if (onAppPath.equals(path)){
            if (callBack!=null){
                callBack.addFail(errorMessage);
            }
        }else {
            if (callBack!=null){
                callBack.requestError(errorMessage);
            }
        }

    }

    @Override
    public void onEmptyResponse(BaseResponse baseResponse, String path, String method) {

    }

    @Override
    public void onSuccess(String json, String path, String method) {
        if (readPath.equals(path)){
            SchoolBean.SchoolRes schoolRes= JsonUtils.fromJson(json,SchoolBean.SchoolRes.class);
            callBack.readRes(schoolRes);
        }else if (searchPath.equals(path)){
            SchoolBean.SchoolRes schoolRes=JsonUtils.fromJson(json,SchoolBean.SchoolRes.class);
            callBack.readRes(schoolRes);
        }else if (onAppPath.equals(path)){
            SchoolBean.SchoolRes schoolRes=JsonUtils.fromJson(json,SchoolBean.SchoolRes.class);
            callBack.addSuccess(schoolRes);
        }else if (joinPath.equals(path)){
            // joinPath serves two requests. POST is a join from joinSchool; GET is the joined list
            // from fetchJoinedSchools, shown through readRes.
            if ("post".equalsIgnoreCase(method)){
                SchoolBean.SchoolJoinRes joinRes=JsonUtils.fromJson(json,SchoolBean.SchoolJoinRes.class);
                callBack.joinSuccess(joinRes);
            }else {
                SchoolBean.SchoolRes schoolRes=JsonUtils.fromJson(json,SchoolBean.SchoolRes.class);
                callBack.readRes(schoolRes);
            }
        }else if (path.startsWith(deletePath.substring(0, deletePath.lastIndexOf("/") + 1))){
            callBack.deleteSuccess();
        }else if (provincePath.equals(path)){
            RegionAddressBean.RegionRes addressRes=JsonUtils.fromJson(json,RegionAddressBean.RegionRes.class);
            // The type argument tells the level apart: 1 province, 2 city, 3 area.
            callBack.readAddressRes(addressRes,1);
        }else if (cityPath.equals(path)){
            RegionAddressBean.RegionRes addressRes=JsonUtils.fromJson(json,RegionAddressBean.RegionRes.class);
            callBack.readAddressRes(addressRes,2);
        }else if (areaPath.equals(path)){
            RegionAddressBean.RegionRes addressRes=JsonUtils.fromJson(json,RegionAddressBean.RegionRes.class);
            callBack.readAddressRes(addressRes,3);
        }else {
            // A catch-all: any reply not matched above is reported as a quit.
            callBack.quitSuccess();
        }

    }

    public interface CallBack {
        void requestError(String msg);
        void addFail(String msg);
        void readRes(SchoolBean.SchoolRes schoolRes);
        void addSuccess(SchoolBean.SchoolRes schoolRes);
        void joinSuccess(SchoolBean.SchoolJoinRes joinRes);
        void quitSuccess();
        void deleteSuccess();
        void readAddressRes(RegionAddressBean.RegionRes rows, int type);
    }

    public void saveSchool(SchoolBean schoolBean, File mImageUrl) {
        List<NameValuePair> extraHeads=new ArrayList<>();
        // Every field of the bean is sent with an "appSchool." prefix.
        List<NameValuePair> baseParam=BeanParamsUtils.toParams(schoolBean,"appSchool.");
        Map<String,File> files=new HashMap<>();
        // The avatar is attached only when the file exists and is not empty; otherwise files stays
        // empty.
        if (mImageUrl!=null&&mImageUrl.exists()&&mImageUrl.length()>0){
            files.put("avatarFile",mImageUrl);
        }
        // An id greater than 0 means an existing school, updated by PUT with its id added.
        // Otherwise the school is created through the other request call. Both replies come back
        // under onAppPath.
        if (schoolBean.getId()>0){
            baseParam.add(new BasicNameValuePair("appSchool.id",String.valueOf(schoolBean.getId())));
            httpService.startPutRequestHttpThread(onAppPath,baseParam,extraHeads,false,0,files);
        }else {
            httpService.startRequestHttpThread(onAppPath,baseParam,extraHeads,files,false);
        }
    }

    public void deleteSchool(SchoolBean bean) {
        List<NameValuePair> extraHeads=new ArrayList<>();
        extraHeads.add(new BasicNameValuePair("Authorization", App.accessToken));
        // The long id fills %s, so id 12 gives "/school/teacher/delete/12".
        String path=String.format(deletePath,bean.getId());
        httpService.startDeleteRequestHttpThread(path,null,extraHeads,false);
    }

    public void searchSchool(String schoolKey) {
        List<NameValuePair> extraHeads=new ArrayList<>();
        extraHeads.add(new BasicNameValuePair("Authorization", App.accessToken));
        List<NameValuePair> baseParam=new ArrayList<>();
        // Whether the key goes out as an area id or a name is decided by searchKey.
        baseParam.add(searchKey(schoolKey));
        baseParam.add(new BasicNameValuePair("pageSize",String.valueOf(20)));
        baseParam.add(new BasicNameValuePair("pageNum",String.valueOf(1)));
        baseParam.add(new BasicNameValuePair("reasonable", String.valueOf(false)));
        httpService.startRequestHttpGetThread(searchPath,baseParam,extraHeads,false);
    }

    public void joinSchool(SchoolBean schoolBean) {
        List<NameValuePair> extraHeads=new ArrayList<>();
        extraHeads.add(new BasicNameValuePair("Authorization", App.accessToken));
        // A fresh bean carries only the school id and the join password, taken from joinCode.
        SchoolBean schoolBean1=new SchoolBean();
        schoolBean1.schoolId=schoolBean.getId();
        schoolBean1.params=new SchoolBean.ExtraParam();
        schoolBean1.params.joinPasswd=schoolBean.joinCode;
        httpService.startRequestHttpThread(joinPath,schoolBean1,extraHeads,false);
    }

    public void quitSchool(long id) {
        List<NameValuePair> extraHeads=new ArrayList<>();
        extraHeads.add(new BasicNameValuePair("Authorization", App.accessToken));
        // The quit reply matches no known path and so reaches quitSuccess.
        String path=String.format(quitPath,id);
        httpService.startDeleteRequestHttpThread(path,null,extraHeads,false);
    }

    public void fetchAreas(int currentId) {
        List<NameValuePair> getParams=new ArrayList<>();
        // Areas are listed for one city id, and cities for one province id, without headers.
        getParams.add(new BasicNameValuePair("cityId",String.valueOf(currentId)));
        httpService.startRequestHttpGetThread(areaPath,getParams,null,false);
    }

    public void fetchCities(int currentId) {
        List<NameValuePair> getParams=new ArrayList<>();
        getParams.add(new BasicNameValuePair("provinceId",String.valueOf(currentId)));
        httpService.startRequestHttpGetThread(cityPath,getParams,null,false);
    }

    public void fetchProvinces() {
        List<NameValuePair> extraHeads=new ArrayList<>();
        // Provinces need no parameters, and the header list stays empty.
        httpService.startRequestHttpGetThread(provincePath,null,extraHeads,false);
    }

    // 纯数字按地区 id 搜索，否则按学校名称
    private static NameValuePair searchKey(String schoolKey) {
        // For example, "12" is sent as areaId=12 and "First Middle" as name. An empty key does not
        // match \d+ and is sent as an empty name.
        return new BasicNameValuePair(schoolKey.matches("\\d+") ? "areaId" : "name", schoolKey);
    }

    public void searchSchoolPage(String schoolKey,int pager) {
        List<NameValuePair> extraHeads=new ArrayList<>();
        extraHeads.add(new BasicNameValuePair("Authorization", App.accessToken));
        List<NameValuePair> baseParam=new ArrayList<>();

        baseParam.add(new BasicNameValuePair("pageSize",String.valueOf(20)));
        // pager is used as the page number as it stands; searchSchool always asks for page 1.
        baseParam.add(new BasicNameValuePair("pageNum",String.valueOf(pager)));
        baseParam.add(searchKey(schoolKey));
        baseParam.add(new BasicNameValuePair("reasonable", String.valueOf(false)));
        httpService.startRequestHttpGetThread(searchPath,baseParam,extraHeads,false);
    }

    public void fetchJoinedSchools() {
        List<NameValuePair> extraHeads=new ArrayList<>();
        // The reply comes back under joinPath as a GET and goes to readRes.
        httpService.startRequestHttpGetThread(joinPath,extraHeads,null,false);
    }
}
