package com.raldefen.yinghuo.bean.common;

import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.UserInfo;

public class LoginDto extends BaseResponse{

	public String accessToken;
	public UserInfo data;
	public int userSysType;
	//判断是否是第一次登陆
	public String isFirst;
	public String lastClient;
	private String integralNum = "";

	public static class UserDataRes extends BaseResponse{
		public String data;
	}
}
