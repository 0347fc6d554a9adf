package com.raldefen.yinghuo.bean.common;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.BaseResponse;

import java.io.Serializable;
import java.util.List;

public class SchoolBean extends BaseDataObject{
	public long schoolId;
	public long schoolTeacherId;
	public int provinceId;
	public int cityId;
	public int areaId;
	public String name;
	public String joinCode;
	public String addrDetail;
	public String addrRegion;
	public String headUrl;
	public String comments;
	public String validateStatus;
	//额外的字段
	public ExtraParam params;
	
	public static class ExtraParam implements Serializable{
		public String joinPasswd;
	}
	
	public static class SchoolJoinRes extends BaseResponse {
		public SchoolTeacher data;
	}
	
	public static class SchoolRes extends BaseResponse {
		public List<SchoolBean> rows;
		public List<SchoolTeacherData> data;
	}
	
	public static class SchoolTeacherData{
		public SchoolBean school;
		public SchoolTeacher teacher;
	}
	
	public static class SchoolTeacher extends BaseDataObject{
		public long schoolId;
		public int teacherType;
		public String validateStatus;
	}
}
