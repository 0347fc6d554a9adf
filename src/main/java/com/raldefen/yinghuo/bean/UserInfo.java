package com.raldefen.yinghuo.bean;

public class UserInfo extends BaseDataObject{
	
	public static final String TABLE_CREATE = "create table UserInfo("
			+"id long PRIMARY KEY,"
			+"userId integer,"
			+"appId integer,"
			+"userName varchar(30),"
			+"nickName varchar(32),"
			+"gender integer,"
			+"pwd varchar(32),"
			+"grade integer,"
			+"classId integer,"
			+"userType varchar(10),"
			+"roleType integer,"
			+"status integer,"
			+"recordTime varchar(20),"
			+"headUrl varchar(100),"
			+"birthday varchar(20),"
			+"remark varchar(100),"
			+"unionId varchar(32),"
			+"accountCode varchar(12),"
			+"weight integer, " 
			+"height integer," 
			+"integralNum integer" + ")";
	
	public int height;
	public int weight;
	
	public int userId;
	public int gender;
	public String userName = "";
	public String nickName = "";
	public String pwd = "";
	public int grade;
	public int classId;
	public String userType = "";
	public int roleType;
	public int status;
	public int appId;
	public String headUrl = "";
	public String remark = "";
	public String birthday;
	public int integralNum;
	public String accountCode;
	public String unionId;
	public String getHeaderUrl(){
		return headUrl;
	}
	@CustomAnno(canOverwrite = false)
	public short birthYear;
	@CustomAnno(canOverwrite = false)
	public short birthMon;
	@CustomAnno(canOverwrite = false)
	public short birthDay;
	
	public String getRoleDes(){
		String s[] = {"学生","教师","管理"};
		if(roleType == 0){
			return "游客";
		}
		else if(3 >= roleType){
			return s[roleType - 1];
		}
		else{
			return "游客";
		}
	}
}
