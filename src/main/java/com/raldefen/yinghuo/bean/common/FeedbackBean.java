package com.raldefen.yinghuo.bean.common;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.BaseResponse;

import java.util.List;

public class FeedbackBean extends BaseDataObject{

	public String msgType;
	public String sendName;
	public String handledByName;
	public String content;
	public String handledContent;
	public String ghandledTime;
	public String gmtCreate;
	public String gmtModified;
	public long userId;
	public int reportId;
	public int handledStatus;
	public int handledReadStatus;
	
	public static class FeedbackRes extends BaseResponse{
		public int num;
		public List<FeedbackBean> data;
	}
}
