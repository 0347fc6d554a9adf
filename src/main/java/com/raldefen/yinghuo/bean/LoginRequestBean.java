package com.raldefen.yinghuo.bean;

public class LoginRequestBean {
	
	public static class QQInfo{
		public String accessToken;
		public String nickName;
		public String openid;
		public String picName;
		public String picPath;
		public String picUrl;
		public String sex;
		public String unionid;
	}

	//app编码
	public String appCode = "1";
	//用户名
	public String userName;
	//密码
	public String password;
	//手机的mac地址
	public String deviceMAC;
	public String sysModel;
	//系统版本
	public String sysVer;
	//客户端名
	public String deviceName;
	//客户端的版本
	public String clientVer;
	
	public String clientType = "1";
	public String channel ;
	public String userType="0";
	public String refreshToken;
	public String plantformCode;
	public QQInfo qqInfo;
	public QQInfo sinaweiboInfo;
	public String code;
	public String appid;
}
