/*
 * Base class for network models. It owns an HTTP service and registers itself as that service's
 * result listener. Each result becomes a handler message, so parsing and the abstract callbacks
 * run on the thread whose Looper the handler was bound to. Results arrive either as raw JSON or as
 * an already-parsed BaseResponse; both travel under the bundle key "json", and handleMessage tells
 * them apart by type. handleResponse then decides success or failure, reacts to token error codes,
 * and routes to the plain or labelled callbacks; token refresh replies are intercepted earlier to
 * store the new token.
 */
package com.raldefen.yinghuo.models;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.raldefen.yinghuo.activity.common.LoginActivity;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.LoginRequestBean;
import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.info.App;
import app.dao.DataObjectDao;
import com.raldefen.yinghuo.models.http.HttpServiceFactory;
import com.raldefen.yinghuo.models.http.HttpServiceInterface;
import com.raldefen.yinghuo.models.http.HttpServiceProvider;
import com.raldefen.yinghuo.models.http.OnHttpResultToMapEvent;
import com.raldefen.yinghuo.utils.BeanParamsUtils;
import com.raldefen.yinghuo.utils.SpUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.LogUtil;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.raldefen.yinghuo.utils.FormatUtils;

/**
 * presenter的基类
 */

public abstract class BaseHttpModel implements OnHttpResultToMapEvent{

    public HttpServiceInterface httpService;
    private final int successWhat = 1;
    private final int errorWhat = 2;
    public ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * model, so subclasses must be constructed on a thread that has one.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case successWhat:
                    Bundle requestBundle = msg.getData();
                    if (requestBundle == null)
                        return;
                    String url = requestBundle.getString("url");
                    int label = requestBundle.getInt("label");

                    String json = null;
                    BaseResponse baseResponse = null;
                    // A String means raw JSON from the string overload and is parsed below;
                    // anything else is the BaseResponse put in by the parsed overload.
                    if (requestBundle.get("json") instanceof String){
                        json = requestBundle.getString("json");
                    }else {
                        baseResponse = (BaseResponse) requestBundle.getSerializable("json");
                    }

                    try {
                        if (json!=null){
                            baseResponse = JsonUtils.fromJson(json,
                                    BaseResponse.class);
                        }
                        dispatchResponse(BaseHttpModel.this,baseResponse,json,url,requestBundle.getString("method"),label);
                    } catch (Exception e) {
                        // Any exception from parsing or from a subclass callback is logged and
                        // reported as a generic failure; a second exception from that report is
                        // only logged.
                        LogUtil.logByLevel("BaseNetPresenter>>>", String.valueOf(e));
                        try {
                            onRequestFailed("未知错误", url, requestBundle.getString("method"));
                        } catch (Exception e2) {
                            LogUtil.logByLevel("BaseNetPresenter>>>", String.valueOf(e2));
                        }
                    }
                    break;
                case errorWhat:
                    Bundle erroBundle = msg.getData();
                    if (erroBundle == null)
                        return;
                    String jsonER = null;
                    // Only the string form carries a message; an error delivered as a BaseResponse
                    // passes null as the message.
                    if (erroBundle.get("json")instanceof String){
                        jsonER = erroBundle.getString("json");
                    }
                    String urlER = erroBundle.getString("url");
                    try {
                        onRequestFailed(jsonER, urlER,erroBundle.getString("method"));
                    } catch (Exception e) {
                        LogUtil.logByLevel("BaseNetPresenter>>>", String.valueOf(e));
                    }
                    break;
            }
        }
    };

    public BaseHttpModel(){
        init(App.getAppContext());
    }

    /**
     * 取消所有请求
     */
    public void cancelRequests(){
        httpService.stopRequest(App.getAppContext());
    }

    public void init(Context context) {
        initService(context,0);
    }
    /**
     * Type 0 takes the service from HttpServiceProvider and any other value builds one through
     * HttpServiceFactory. Either way this model becomes the listener, so results of that service's
     * requests are reported here.
     */
    public void initService(Context context,int type){
        if (type==0)
            httpService = HttpServiceProvider.getService(context);
        else
            httpService = HttpServiceFactory.createService(context);
        httpService.setOnHttpResultToMapEvent(this);
    }
    public boolean isNetworkAvailable(){
       return httpService.detectionNetWork();
    }

    @Override
    public void httpResultToMapEvent(boolean success,
                                     BaseResponse baseResponse, String url, int label, String method) {
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putSerializable("json", baseResponse);
        bundle.putString("method", method);
        bundle.putInt("label", label);
        message.setData(bundle);
        if (success)
            message.what = successWhat;
        else {
            message.what = errorWhat;
        }

        handler.sendMessage(message);
    }
    /**
     * A response counts as failed only when all three success markers miss: code is not 200,
     * resultCode is not SUCCESS and reqResult is not "0". For example, code 500 with reqResult "0"
     * still takes the success branch.
     */
    private void handleResponse(BaseResponse baseResponse,String json,String url,String method,int label){
        if (baseResponse == null) {
            onRequestFailed("未知错误", url,method);
            return;
        } else if (baseResponse.code != 200 && !BaseResponse.ResultCode.SUCCESS.equals(baseResponse.resultCode)
                && !"0".equals(baseResponse.reqResult)) {

            // The server message is shown as a toast before the code is checked. The first code
            // triggers a token refresh and then still falls through to onRequestFailed below.
            if (StringUtils.isNotEmpty(baseResponse.errCode)){
                if(StringUtils.isNotEmpty(baseResponse.getMsg()))
                    Toast.makeText(App.getAppContext(),baseResponse.getMsg(),Toast.LENGTH_SHORT).show();
                if (baseResponse.errCode.equals("APP40030")){//安全限制，重新登录刷新token
                    refreshToken();
                }else if (baseResponse.errCode.equals("APP40031")){//token过期，失效
                    // The second code ends the session: user data is cleared, the login screen
                    // opens with invalid set to true, and the return skips the failure callback.
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                    // application context.
                    App.getInstance().clearUserCache();
                    Intent intent = new Intent(App.getAppContext(), LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("invalid", true);
                    App.getAppContext().startActivity(intent);
                    App.getInstance().logout();
                    return;
                }
            }

            // Sets the order for failure text. When returnCode says success, the text from getMsg
            // or a fixed business-error text is used. Otherwise the code tries getMsg, then the
            // raw msg field, then a generic access-error text.
            if (BaseResponse.ResultCode.SUCCESS.equals(baseResponse.returnCode)) {
                if(StringUtils.isNotEmpty(baseResponse.getMsg()))
                    onRequestFailed(baseResponse.getMsg(), url,method);
                else
                    onRequestFailed("服务端业务处理出错", url,method);
            } else if(StringUtils.isNotEmpty(baseResponse.getMsg())){
                onRequestFailed(baseResponse.getMsg(), url,method);
            }else if(StringUtils.isNotEmpty(baseResponse.msg)){
                onRequestFailed(baseResponse.msg, url,method);
            }
            else {
                onRequestFailed("访问错误", url,method);
            }
        } else {
            // 处理成功的情况
            if (StringUtils.isNotEmpty(json)) {
                if (label==0)
                    onSuccess(json, url,method);
                else
                    onLabeledSuccess(json,url,method,label);
            } else {
                if (label==0)
                    onEmptyResponse(baseResponse, url,method);
                else
                    onLabeledResponse(baseResponse,url,method,label);
            }
        }
    }
    /**
     * 成功获取服务器数据之后的处理方法
     * 返回的数据非空已进行过基础验证
     */
    public abstract void onSuccess(String result, String tag,String method);


  /**
   * 根据请求结果不同进行相应的处理
   */
    public abstract void onRequestFailed(String errorMessage, String path,String method);

    /**
     * 成功获取服务器数据之后的处理方法
     * 返回的数据为空
     */
    public abstract void onEmptyResponse(BaseResponse result, String tag,String method);

    /**
     * 自定义请求成功之后的处理方法
     */
    public void onLabeledResponse(BaseResponse baseResponse,String tag,String method,int label){}

    /**
     * 自定义请求成功之后的处理方法
     */
    public void onLabeledSuccess(String result,String tag,String method,int label){
         // By default a labelled success is handled like a plain one, and the label is dropped.
         onSuccess(result,tag,method);
    }

    /**
     * Lets a subclass choose the service type; LoginModel passes 1.
     */
    public BaseHttpModel(int type){
        initService(App.getAppContext(),type);
    }

    @Override
    public void httpResultToMapEvent(boolean success, String json, String url, int label,String method) {
        LogUtil.logByLevel("BaseNetPresenter>>>", url);

        // A successful refresh stores the token as tokenType followed by token, both in
        // App.accessToken and in preferences. It also replaces every stored AccessBean with one
        // new bean keyed by the user id. A LoginModel stops here, while other models still
        // dispatch the reply. A failed or unparseable refresh falls through to normal dispatch.
        if ("/oauth/refreshToken".equals(url)){
            LoginResponseBean loginResponseBean = JsonUtils.fromJson(json, LoginResponseBean.class);
            if(loginResponseBean!=null&&BaseResponse.ResultCode.SUCCESS.equals(loginResponseBean.resultCode)){
                App.accessToken=loginResponseBean.data.tokenType+loginResponseBean.data.token;
                LoginResponseBean.AccessBean accessBean = new LoginResponseBean.AccessBean();
                BeanParamsUtils.copyProperties(accessBean, loginResponseBean.data);
                accessBean.accessToken = loginResponseBean.data.token;
                accessBean.setId(FormatUtils.parseIntOrZero(App.getUserId()));
                DataObjectDao.getInstance().deleteAll(LoginResponseBean.AccessBean.class);//更新access
                DataObjectDao.getInstance().add(accessBean);
                App.getInstance().accessBean = accessBean;
                SpUtils.put(App.getAppContext(), "login", "accessToken", App.accessToken);
                if (this instanceof LoginModel)
                    return;
            }
        }

        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("json", json);
        bundle.putString("method", method);
        bundle.putInt("label", label);
        message.setData(bundle);
        if (success)
            message.what = successWhat;
        else {
            message.what = errorWhat;
        }
        handler.sendMessage(message);
    }
    /**
     * Static bridge that lets the handler's inner class reach a model's private handleResponse.
     */
    public static void dispatchResponse(BaseHttpModel model,BaseResponse baseResponse,String json,String url,String method,int label){
        model.handleResponse(baseResponse,json,url,method,label);
    }

    /**
     * Clears the current token before sending and copies userType when user info is present; the
     * refresh token is read from App's accessBean. The reply returns through the string overload
     * of httpResultToMapEvent, where the refresh path is intercepted.
     */
    public void refreshToken() {

        App.accessToken=null;
        LoginRequestBean request = LoginModel.buildLoginRequest();
        if (App.getInstance().getUserInfo() != null)
            request.userType = App.getInstance().getUserInfo().userType;

        request.refreshToken= App.getInstance().accessBean.refreshToken;
        httpService.startRequestHttpThread("/oauth/refreshToken",request,null,false);
    }

}
