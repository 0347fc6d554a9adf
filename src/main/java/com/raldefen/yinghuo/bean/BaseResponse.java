package com.raldefen.yinghuo.bean;

import com.raldefen.yinghuo.utils.StringUtils;

import java.io.Serializable;

public class BaseResponse implements Serializable{
	
	public static class ResultCode{
		public static String SUCCESS = "SUCCESS";
		public static String FAIL = "FAIL";
	}

	public String returnCode;
	public String resultCode;
	public int code;

	public String errCode;
	public String errCodeDes;
	public String msg;

	public String reqResult;
	public long id;

	public String getMsg() {
		return StringUtils.isNotEmpty(errCodeDes)?errCodeDes:msg;
	}
}
