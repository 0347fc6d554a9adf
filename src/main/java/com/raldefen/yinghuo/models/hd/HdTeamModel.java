/*
 * Wraps the server's org-template and org-struct endpoints. Each request method builds a path, or
 * a query list for struct loads, and hands it with any bean to the inherited httpService.
 * onSuccess later matches each reply by path prefix and HTTP method and sends it to one CallBack
 * method. Failures go to requestError. The one CallBack from the constructor serves every request,
 * and addSuccess, updateSuccess and deleteSuccess fire for templates and structs alike, so the
 * receiver has to remember which request it sent.
 */
package com.raldefen.yinghuo.models.hd;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.hd.HDTeamBean;
import com.raldefen.yinghuo.bean.hd.TeamModel;
import com.raldefen.yinghuo.models.BaseHttpModel;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class HdTeamModel extends BaseHttpModel {
    /**
     * One method per outcome; the add, update and delete notices carry no hint of whether a
     * template or a struct was changed.
     */
    public  interface CallBack{
        public void readDataBack(List<TeamModel> list);
        public void readDetailBack(HDDataBean.HDDetailRes res);
        public void requestError(String errMsg);
        public void deleteSuccess();
        public void addSuccess(long id);
        void updateSuccess();

        void readStructBack(List<HDTeamBean> list);
    }
    private CallBack callBack;
    public HdTeamModel(final CallBack callBack){
        super(1);
        this.callBack = callBack;
    }

    @Override
    public void onEmptyResponse(BaseResponse res,String url, String method) {
    }

    @Override
    public void onRequestFailed(String errorMessage,String path,String method) {
        if(callBack!=null){
            callBack.requestError(errorMessage);
        }
    }

    /**
     * Serves as both the template request path and the prefix onSuccess matches on; deleteTemplate
     * appends "/"+ids, e.g. "/user/orgTemplate/byUser/5", which still starts with it.
     */
    public String templatePath="/user/orgTemplate/byUser";
    @Override
    public void onSuccess(String responeJson,String url, String method) {
        // The template and struct prefixes differ right after "/user/", so neither matches the
        // other's replies and the order of these checks does not matter.
        if(url.startsWith(templatePath)){
            // Parsed before the method is checked, so delete replies are also read as TeamModelRes
            // even though their content is not used.
            TeamModel.TeamModelRes res = JsonUtils.fromJson(responeJson,TeamModel.TeamModelRes.class);
            if("get".equalsIgnoreCase(method)){
                this.callBack.readDataBack(res.rows);
            }
            else if("put".equalsIgnoreCase(method)){
                this.callBack.updateSuccess();
            }
            else if("post".equalsIgnoreCase(method)){
                this.callBack.addSuccess(res.data.getId());
            }
            else{
                this.callBack.deleteSuccess();
            }
        }
        else if(url.startsWith(structPath)){
            if("get".equalsIgnoreCase(method)){
                HDTeamBean.TeamModelRes res = JsonUtils.fromJson(responeJson, HDTeamBean.TeamModelRes.class);
                // Struct lists come in data, while template lists come in rows.
                this.callBack.readStructBack(res.data);
            }
            else if("post".equalsIgnoreCase(method)){
                HDTeamBean.TeamModelAddRes res = JsonUtils.fromJson(responeJson, HDTeamBean.TeamModelAddRes.class);
                this.callBack.addSuccess(res.data.getId());
            }
            else if("put".equalsIgnoreCase(method)){
                HDTeamBean.TeamModelAddRes res = JsonUtils.fromJson(responeJson, HDTeamBean.TeamModelAddRes.class);
                this.callBack.updateSuccess();
            }
            else{
                this.callBack.deleteSuccess();
            }
        }
    }
    public void addTemplate(TeamModel teamModel){
        this.httpService.startRequestHttpThread(templatePath,teamModel,null,false);
    }
    /**
     * Used only for deletes; ids "7" gives "/user/orgStruct/byUser/7", which the structPath prefix
     * check still routes to the struct branch.
     */
    private String structPathFormat="/user/orgStruct/byUser/%s";
    public void addStruct(HDTeamBean teamModel){
        this.httpService.startRequestHttpThread(structPath,teamModel,null,false);
    }
    public void deleteTemplate(String ids){
        this.httpService.startDeleteRequestHttpThread(templatePath+"/"+ids,null,null,false);
    }
    public void deleteStruct(String ids){
        this.httpService.startDeleteRequestHttpThread(String.format(structPathFormat,ids),null,null,false);
    }
    public void loadTemplates(){
        this.httpService.startRequestHttpGetThread(templatePath,null,null,false);
    }
    private String structPath="/user/orgStruct/byUser";
    /**
     * orgTemplateId goes as a name/value query list on the shared struct path; loadChildStructs
     * adds parentId to the same path, so both replies reach readStructBack.
     */
    public void loadStructs(String templateId){
        List<NameValuePair> paramList=new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("orgTemplateId",templateId));
        this.httpService.startRequestHttpGetThread(structPath,paramList,null,false);
    }
    public void loadChildStructs(String templateId,String parentId){
        List<NameValuePair> paramList=new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("orgTemplateId",templateId));
        paramList.add(new BasicNameValuePair("parentId",parentId));
        this.httpService.startRequestHttpGetThread(structPath,paramList,null,false);
    }
    public void updateTemplate(TeamModel teamModel){
        // The trailing 0 selects the overload that takes an httpSysId; the reply is routed by
        // whatever method name the service reports with it.
        this.httpService.startRequestHttpThread(templatePath,teamModel,null,false,0);
    }
    public void updateStruct(HDTeamBean teamModel){
        this.httpService.startRequestHttpThread(structPath,teamModel,null,false,0);
    }
}
