/*
 * Base for screens that make HTTP requests. It creates the HTTP service, receives its results
 * through OnHttpResultToMapEvent, and reposts them on the Handler so subclass callbacks run on the
 * Handler's thread. Results come either as a raw string or as a BaseResponse object. Both are
 * packed into a Bundle, unpacked in handleMessage and sorted in handleResponse into the success,
 * no-body, labelled or failure callbacks. An error code can start a token refresh, whose reply is
 * intercepted before dispatch, or force a return to the login screen. initHttpService must run
 * before any request.
 */
package com.raldefen.yinghuo.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.LoginRequestBean;
import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.LoginModel;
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

import app.dao.DataObjectDao;
import com.raldefen.yinghuo.utils.FormatUtils;

public abstract class NetWorkActivity extends BaseActivity implements OnHttpResultToMapEvent {

    /**
     * Assigned by initHttpService and null until then, so checkNetwork, cancelRequests and
     * refreshToken depend on that call.
     */
    public HttpServiceInterface httpService;
    /**
     * Message codes that tell handleMessage whether the request succeeded or failed.
     */
    private final int successWhat = 1;
    private final int failureWhat = 2;
    public ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * Created without a Looper argument, so it uses the looper of the thread that constructs the
     * activity, and subclass callbacks run there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            String url = bundle.getString("url");
            int label = bundle.getInt("label");
            String jsonStr = null;
            BaseResponse serializable = null;
            // The string overload stores the body as a String under json and the object overload
            // stores a BaseResponse, so the stored type decides which path follows.
            if (bundle.get("json") instanceof String) {
                jsonStr = bundle.getString("json");
            } else {
                serializable = (BaseResponse) bundle.getSerializable("json");
            }
            String method = bundle.getString("method");

            try {
                switch (msg.what) {
                    case successWhat:
                        BaseResponse baseResponse;
                        if (jsonStr != null) {//返回值类型为String
                            // A string body is parsed only to read its status fields; the subclass
                            // still receives the raw string.
                            baseResponse = FormatUtils.fromJson2(jsonStr, BaseResponse.class);
                        } else {//serializable为BaseResponse 类型
                            baseResponse = serializable;
                        }
                        handleResponse(baseResponse, jsonStr, url, method, label);
                        break;
                    case failureWhat:
                        onFailure(jsonStr, url, method);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // An exception in a callback is logged. For a success message the subclass then
                // gets onFailure with a generic error text, and a second exception there is only
                // logged.
                LogUtil.logByLevel("NetWorkActivity>>>", String.valueOf(e));
                if (msg.what == successWhat) {
                    try {
                        onFailure("未知错误", url, method);
                    } catch (Exception ignored) {
                        LogUtil.logByLevel("NetWorkActivity>>>", String.valueOf(ignored));
                    }
                }
            }
        }
    };


    /**
     * 网络请求成功回调
     *
     * @param result 返回结果
     * @param url    请求的url
     * @param method 接口名称 如登录请求就是login
     */
    public abstract void onSuccess(String result, String url, String method);

    /**
     * 带有标识的请求成功回调
     *
     * @param result 返回结果
     * @param url    请求的url
     * @param method 接口名称 如登录请求就是login
     * @param label  请求标识，一般为请求码
     */
    public void onLabeledSuccess(String result, String url, String method, int label) {
        // The default drops the label; subclasses that issue several labelled requests override
        // this to tell them apart.
        onSuccess(result, url, method);
    }

    /**
     * 网络请求失败回调
     *
     * @param result 返回结果
     * @param url    请求的url
     * @param method 接口名称 如登录请求就是login
     */
    public abstract void onFailure(String result, String url, String method);

    /**
     * 请求成功但没有字符串结果时的回调
     *
     * @param response 返回的对象
     * @param url      请求的url
     * @param method   接口名称
     */
    public abstract void onResponseWithoutJson(BaseResponse response, String url, String method);

    /**
     * By default, labelled replies without a string body are ignored.
     */
    public void onLabeledResponse(BaseResponse response, String url, String method, int label) {
    }

    /**
     * A null parse result counts as failure. Success is any of code 200, resultCode SUCCESS or
     * reqResult "0". Label 0 selects the plain callbacks and any other label the labelled ones. A
     * non-empty body selects the string callbacks and an empty one the object callbacks. For
     * example, a string reply with code 200 and label 3 goes to onLabeledSuccess.
     */
    private void handleResponse(BaseResponse baseResponse, String jsonStr, String url,
                                String method, int label) {

        if (baseResponse == null) {
            onFailure("未知错误", url, method);
            return;
        }

        if (baseResponse.code == 200 || BaseResponse.ResultCode.SUCCESS.equals(baseResponse.resultCode) || "0".equals(baseResponse.reqResult)) {
            if (StringUtils.isNotEmpty(jsonStr)) {
                if(label == 0){
                    onSuccess(jsonStr, url, method);
                }else {
                    onLabeledSuccess(jsonStr, url, method, label);
                }
            } else {
                if(label == 0){
                    onResponseWithoutJson(baseResponse, url, method);
                }else {
                    onLabeledResponse(baseResponse, url, method, label);
                }
            }
        } else {
            Context context;
            // With an errCode present, the server message is toasted first. APP40030 starts a
            // token refresh and then falls through to onFailure. APP40031 clears user data, opens
            // LoginActivity with invalid=true, logs out and returns without calling onFailure.
            if (StringUtils.isNotEmpty(baseResponse.errCode)) {
                if (StringUtils.isNotEmpty(baseResponse.getMsg())) {
                    Toast.makeText(App.getAppContext(), baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
                }
                if (baseResponse.errCode.equals("APP40030")) {
                    refreshToken();
                } else if(baseResponse.errCode.equals("APP40031")) {
                    App.getInstance().clearUserData();
                    context = App.getAppContext();
                    // 跳转到登录页
                    Intent intent = new Intent(context, LoginActivity.class);
                    // NEW_TASK is required because the start comes from the application context
                    // rather than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                    intent.putExtra("invalid", true);
                    context.startActivity(intent);
                    App.getInstance().logout();
                    return;
                }
            }
            //业务处理错误
            if (BaseResponse.ResultCode.SUCCESS.equals(baseResponse.returnCode)) {
                // With returnCode SUCCESS, the server message is passed on, or a fixed
                // business-error text when it is empty.
                if (StringUtils.isNotEmpty(baseResponse.getMsg())) {
                    onFailure(baseResponse.getMsg(), url, method);
                } else {
                    onFailure("服务端业务处理出错", url, method);
                }
            } else {
                // Otherwise getMsg is tried first, then the msg field, then a fixed text.
                if (StringUtils.isNotEmpty(baseResponse.getMsg())) {
                    onFailure(baseResponse.getMsg(), url, method);
                } else if (StringUtils.isNotEmpty(baseResponse.msg)) {
                    onFailure(baseResponse.msg, url, method);
                } else {
                    onFailure("访问错误", url, method);
                }
            }
        }
    }

    /**
     * Clears the cached access token first, then sends the stored refresh token, with the user's
     * type when user info exists. The reply returns through the string callback, which handles it
     * before normal dispatch.
     */
    public void refreshToken() {
        //统一refresh token
        App.accessToken = null;
        LoginRequestBean loginRequestBean = LoginModel.buildLoginRequest();
        if (App.getInstance().getUserInfo() != null) {
            loginRequestBean.userType = App.getInstance().getUserInfo().userType;
        }
        loginRequestBean.refreshToken = App.getInstance().accessBean.refreshToken;
        httpService.startRequestHttpThread("/oauth/refreshToken", loginRequestBean, null, false);
    }

    @Override
    public void httpResultToMapEvent(boolean isSuccess, BaseResponse baseResponse, String url, int label, String method) {
        // Object replies are stored as a Serializable under the same json key used for string
        // bodies.
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putSerializable("json", baseResponse);
        bundle.putString("method", method);
        bundle.putInt("label", label);
        msg.setData(bundle);
        if (isSuccess) {
            msg.what = successWhat;
        } else {
            msg.what = failureWhat;
        }
        handler.sendMessage(msg);
    }

    public boolean checkNetwork() {
        return httpService.detectionNetWork();
    }

    @Override
    public void initData() {
        initHttpService(App.getAppContext(), 1);
    }

    public void cancelRequests() {
        httpService.stopRequest(App.getAppContext());
    }

    public void initCacheHttpService(Context context) {
        initHttpService(context, 0);
    }

    public void initHttpService(Context context, int type) {
        // Type 0, used by initCacheHttpService, selects HttpServiceProvider.getService. Any other
        // value, such as the 1 in initData, selects HttpServiceFactory.createService.
        if (type == 0) {
            httpService = HttpServiceProvider.getService(context);
        } else {
            httpService = HttpServiceFactory.createService(context);
        }
        // Either way this activity becomes the result listener of the new service.
        httpService.setOnHttpResultToMapEvent(this);
    }

    @Override
    public void httpResultToMapEvent(boolean isSuccess, String result, String url, int label, String method) {
        // 刷新token的返回内容包含令牌，不写入日志
        LogUtil.logByLevel("BaseNetPresenter>>>", "/oauth/refreshToken".equals(url) ? url : url + "--" + result);
        // A successful refresh reply is consumed here. The new token is built from tokenType plus
        // token and copied into a fresh AccessBean keyed by the user id. That bean replaces every
        // stored AccessBean row and is also kept in App and SpUtils. A failed or unparsable
        // refresh falls through and reaches the subclass like any other reply.
        if ("/oauth/refreshToken".equals(url)) {
            LoginResponseBean responseBean = FormatUtils.fromJson2(result, LoginResponseBean.class);
            if (responseBean != null && BaseResponse.ResultCode.SUCCESS.equals(responseBean.resultCode)) {
                App.accessToken = responseBean.data.tokenType + responseBean.data.token;
                LoginResponseBean.AccessBean accessBean = new LoginResponseBean.AccessBean();
                BeanParamsUtils.copyProperties(accessBean, responseBean.data);
                accessBean.accessToken = responseBean.data.token;
                accessBean.setId(FormatUtils.parseLongOrZero(App.getUserId()));
                DataObjectDao.getInstance().deleteAll(LoginResponseBean.AccessBean.class);
                DataObjectDao.getInstance().add(accessBean);
                App.getInstance().accessBean = accessBean;
                SpUtils.put(App.getAppContext(), "login", "accessToken", App.accessToken);
                return;
            }
        }
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("json", result);
        bundle.putString("method", method);
        bundle.putInt("label", label);
        msg.setData(bundle);
        if (isSuccess) {
            msg.what = successWhat;
        } else {
            msg.what = failureWhat;
        }
        handler.sendMessage(msg);
    }

    /**
     * Empty hooks, so subclasses only have to implement the network callbacks.
     */
    @Override
    public void handleClick(View view) {
    }

    @Override
    public void initParams() {
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void initViews() {
    }

}
