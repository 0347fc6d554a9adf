/*
 * Sends login and account requests and reports their outcome through a LoginCallBack. Each login
 * variant posts form pairs to its own path. requestUserInfo and updateUserInfo share the account
 * info path and are told apart by HTTP method, and onSuccess routes replies by path.
 * buildLoginRequest is static so that token refresh in the base class can reuse the same device
 * fields.
 */
package com.raldefen.yinghuo.models;

import android.os.Build;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.LoginRequestBean;
import com.raldefen.yinghuo.bean.LoginResponseBean;
import com.raldefen.yinghuo.bean.UserInfo;
import com.raldefen.yinghuo.bean.common.LoginDto;
import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.http.BasicNameValuePair;
import com.raldefen.yinghuo.models.http.NameValuePair;
import com.raldefen.yinghuo.utils.AppUtils;
import com.raldefen.yinghuo.utils.JsonUtils;
import com.raldefen.yinghuo.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginModel extends BaseHttpModel {
	private String wechatPath = "/app/login/wechat";//微信登录
	private String qqPath = "/app/login/qq";
	private LoginCallBack callBack;
	private String password;

	public LoginModel(LoginCallBack callBack){
		// Service type 1 makes the base class build its service through HttpServiceFactory.
		super(1);
		this.callBack = callBack;
	}

	/**
	 * Fills in client and device details from Build and the app version name; the MAC field is
	 * sent empty.
	 */
	public static LoginRequestBean buildLoginRequest() {
		LoginRequestBean request = new LoginRequestBean();
		request.appCode = "2";

		request.sysModel = Build.MODEL;
		request.deviceName = Build.DEVICE;
		request.sysVer = Build.VERSION.RELEASE;
		request.clientVer = AppUtils.getVersionName(App.getAppContext());
		request.clientType = "1";

		request.deviceMAC = "";
		request.channel = "yinghuo";
		return request;
	}

	@Override
	public void onRequestFailed(String errorMessage,String path,String method) {
		LogUtil.logByLevel(path,errorMessage);
		callBack.loginError(errorMessage);
	}


	@Override
	public void onSuccess(String result,String tag,String method) {

		// The account info path serves both the GET fetch and the PUT from updateUserInfo, so the
		// method decides which callback fires.
		if(tag.equals("/user/account/info")){
			LoginDto responseBean=  JsonUtils.fromJson(result, LoginDto.class);
			if("get".equalsIgnoreCase(method)) {
				callBack.getUserInfo(responseBean.data);
			}else{
				callBack.updateBack();
			}
		}else if(!tag.equals("")){
			LoginResponseBean loginResponse = JsonUtils.fromJson(result, LoginResponseBean.class);
			if (loginResponse.data != null) {
				callBack.loginServer(loginResponse);
			} else {
				callBack.loginError(loginResponse.msg);
			}
		}
	}
	
	public void requestUserInfo() {
		List<NameValuePair> httpHeaderList = new ArrayList<>();
		// The header carries App.accessToken as stored, which after a refresh is tokenType
		// followed by the token.
		httpHeaderList.add(new BasicNameValuePair("Authorization", App.accessToken));
		httpService.startRequestHttpGetThread("/user/account/info", null, httpHeaderList, false);
	}
	
	public void loginByWechat(String code){
		List<NameValuePair> httpParamsList=new ArrayList<>();
		httpParamsList.add(new BasicNameValuePair("code",code));
		httpParamsList.add(new BasicNameValuePair("appId","1"));
		httpService.startRequestHttpThread(wechatPath,httpParamsList,null, false);
	}

	public void loginByTourist(String phoneCode, String password){
		this.password = password;
		List<NameValuePair> httpParamsList=new ArrayList<>();
		httpParamsList.add(new BasicNameValuePair("phoneCode",phoneCode));
		httpParamsList.add(new BasicNameValuePair("passwd",password));
		httpParamsList.add(new BasicNameValuePair("appId","1"));
		httpService.startRequestHttpThread("/app/login/tourist",httpParamsList,null, false);
	}

	public void loginByPassword(String code, String password){
		List<NameValuePair> httpParamsList=new ArrayList<>();
		httpParamsList.add(new BasicNameValuePair("code",code));
		httpParamsList.add(new BasicNameValuePair("passwd",password));
		httpParamsList.add(new BasicNameValuePair("appId","1"));
		httpService.startRequestHttpThread("/app/login/codePasswd",httpParamsList,null, false);
	}

	public void loginByQq(String accessToken){
		List<NameValuePair> httpParamsList=new ArrayList<>();
		httpParamsList.add(new BasicNameValuePair("accessToken",accessToken));
		httpParamsList.add(new BasicNameValuePair("appId","1"));
		httpService.startRequestHttpThread(qqPath,httpParamsList,null, false);
	}

	public void updateUserInfo(UserInfo userInfo){
		httpService.startPutRequestHttpThread("/user/account/info",userInfo,null, false,0);
	}
	
	public interface LoginCallBack{
		/**
		 * 返回登录结果
		 */
		void loginServer(LoginResponseBean response);
		/**
		 * 返回登录失败结果
		 */
		void loginError(String error);
		/**
		 * 获取服务器用户信息
		 */
		void getUserInfo(UserInfo result);
		/**
		 * 更新资料返回
		 */
		void updateBack();
	}

	/**
	 * Successful replies with an empty body are ignored for this model.
	 */
	@Override
	public void onEmptyResponse(BaseResponse result, String tag, String method) {

	}

	/**
	 * Because this override is empty, results delivered as an already-parsed BaseResponse never
	 * reach the handler; for this model only the raw-JSON overload dispatches.
	 */
	@Override
	public void httpResultToMapEvent(boolean success, BaseResponse baseResponse, String url, int label, String method) {

	}
}
