package com.raldefen.yinghuo.bean;

import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.List;

public class BindBean {
	
	public static class RequestCode {
		public String appCode;
		public String phoneNum;
	}
	
	public static class BindCodeResponse extends BaseResponse{
		
		private static final long serialVersionUID = -4998178779871497181L;
		public String canUse;
		public String codeImg;
		public String smsId;
	}
	
	public static class RequestBindPhone {
		public String appCode;
		public String code;
		public String pwd;
		public String smsId;
		public String phoneNum;
		public int bindId;
	}
	
	public static class Binding{
		
		public String bindDate;
		public int bindId;
		public String bindType;
		public String bindUserName;
		public String headUrl;
		public String nickName;
		public String sex;
		public String unionId;
		public String userId;
		public String userType;
		
	}
	
	public static class BindingResult extends BaseResponse{
		private static final long serialVersionUID = 5696491839043558077L;
		public Binding bindInfo;
		public List<Binding> binds;
	}
	
	//修改密码请求
	public static class UpdatePwdRequest {
		public String newPwd;
		public String oldPwd;
		public String userName;
		public String userType;
	}
	
	public static class FindUpdatePwdReq {
		public String accountType;
		public String appCode = "2";
		public String code;
		public String newPasswd;
		public String smsId;
		public String userName;
		public String userType;
	}
	
	public static class SetWXRes extends BaseResponse{
		public String headUrl;
		public String nickName;
		public int totalCount;
	}
	
	public static class BindWXAccount extends BaseResponse{
		public String accountType;
		public String bindTime;
		public String headUrl;
		public int id;
		public String nickName;
		public String unionId;
	}
	
	public static class RedPocketRecord extends BaseResponse {
		public int allCashNum;
		public BindWXAccount account;
		public BindWXAccount receiveAcount;
		public int cycleCashNum;
		public List<RedpocketItem> hbs;
	}
	
	public static class RedpocketItem{
		public int cashNum;
		public String failedDesc;
		public String gmtCreate;
		public String hbStatus;
		public int hbType;
		public int id;
		public String prodDate;
		public String sendTime;
		public int serviceUserId;
		public int tradeId;
		public int userId;
	}
	
	public static class RedpocketDateItem{
		public String date;
		public int total;
		
		public RedpocketDateItem(String date,int total){
			this.date = date;
			this.total = total;
		}
		
		public void addNum(int n){
			this.total += n;
		}
	}
	
	public static class PurchaseRecordRes extends BaseResponse{
		public List<PurchasedService> purchasedService;
	}
	
	public static class PurchasedService implements Comparable<PurchasedService>{
		public int id;
		public String serviceStatus;
		public int payStatus;
		public int payNum;
		public String payTime;
		public String startDate;
		public String endDate;
		public int classId;
		public String serviceName;
		public String className;
		
		public boolean dataComplete;
		
		@Override
		public int compareTo(PurchasedService other) {
			boolean thisEmpty = StringUtils.isEmpty(payTime);
			boolean otherEmpty = StringUtils.isEmpty(other.payTime);
			if(thisEmpty || otherEmpty){
				if(thisEmpty == otherEmpty){
					return 0;
				}
				return thisEmpty ? 1 : -1;
			}
			else{
				return DateUtils.parseDateTime(other.payTime).compareTo(DateUtils.parseDateTime(payTime));
			}
		}
	}

}
