package com.raldefen.yinghuo.bean.common;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.CustomAnno;
import com.raldefen.yinghuo.bean.student.StudentClassTask;
import com.raldefen.yinghuo.utils.DateUtils;
import com.raldefen.yinghuo.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SportCommonBean extends BaseDataObject implements Comparable<SportCommonBean>{
	
	private static final long serialVersionUID = -1767439225722917793L;

	public static class EmsDetail{
		public long id;
		public int part;
	}
	
	public static class RecordDetailBean {
		public SportCommonBean activityRecordRope;
		public ArrayList<StudentClassTask.RecordBpm> bpms;
		public SportCommonBean actionRecord;
	}

	public String devModel;
	public String devFactory;
	public long memberId;
	public long userId;
	public int actionType;
	public int actId;
	public int duration;
	public float calorie;
	public int distance;
	public int uploadStatus;
	public String mainKey;
	public String del;
	public char rankFlag;
	public String startTime;
	public String endTime;
	public String gmtModified;
	
	public int grade;
	
	public int jumpType;

	public int maxContinuous;
	//绊绳的累计个数
	public int stumbleNum;

	public float maxBpm;
	public int timeSec;

	public long taskId;
	public long taskScheduleId;
	
	@CustomAnno(canOverwrite=false)
	public long actionId;
	
	public long activityId;

	public long signId;

	public int isComplete;// 完成情况
	
	public float rate;

	@CustomAnno(canOverwrite=false)
	public int realNum;
	@CustomAnno(canOverwrite=false)
	public int num;
	@CustomAnno(canOverwrite=false)
	public int otherValue1;
	@CustomAnno(canOverwrite=false)
	public int otherValue2;
	@CustomAnno(canOverwrite=false)
	public int otherValue3;
	@CustomAnno(canOverwrite=false)
	public int gender;
	@CustomAnno(canOverwrite=false)
	public int otherValue4;
	@CustomAnno(canOverwrite=false)
	public int isCheat;
	@CustomAnno(canOverwrite=false)
	private boolean showDayFlag;// 在记录中显示日期时使用
	@CustomAnno(canOverwrite=false)
	public boolean selected = false;
	@CustomAnno(canOverwrite=false)
	public ArrayList<StudentClassTask.RecordBpm> bpms;
	@CustomAnno(canOverwrite=false)
	public String nickName;
	@CustomAnno(canOverwrite=false)
	public String gmtCreate;
	public boolean isShowDayFlag() {
		return showDayFlag;
	}

	public void setShowDayFlag(boolean showDayFlag) {
		this.showDayFlag = showDayFlag;
	}
	
	public static class RecordDetailRes extends BaseResponse{
		public SportCommonBean data;
		public SportCommonBean mgq;
	}
	
	public static class RecordDetailActivityRes extends BaseResponse {
		public RecordDetailBean data;
	}

	public static class BrushRecordRes extends BaseResponse{
		public List<SportCommonBean> rows;
		public List<SportCommonBean> data;
		public List<SportCommonBean> datas;
	}
	
	public static class SportRes extends BaseResponse{
		public List<SportCommonBean> records;
		public SportCommonBean record;
		public EmsDetail emsDetail;
	}
	
	@Override
	public int compareTo(SportCommonBean another) {
		if(StringUtils.isEmpty(this.startTime) || StringUtils.isEmpty(another.startTime)){
			if(StringUtils.isEmpty(this.startTime) && StringUtils.isEmpty(another.startTime)){
				return  0;
			}
			return StringUtils.isEmpty(this.startTime) ? 1 : -1;
		}
		else{
			Date a,b;
			try {
				b = DateUtils.parseDateTime(another.startTime);
				a = DateUtils.parseDateTime(this.startTime);
				return b.compareTo(a);
			} catch (Exception e) {
				return 0;
			}
		}
	}

	public static final String TABLE_COMMON_SPORT = "create table SportCommonBean("
			+ "_id integer PRIMARY KEY autoincrement,"
			+ "id long,"
			+ "memberId long,"
			+ "userId long,"
			+ "actionType integer,"
			+ "actId integer,"
			+ "duration integer,"
			+ "calorie float,"
			+ "distance integer,"
			+ "uploadStatus integer,"
			+ "mainKey varchar(64),"
			+ "del varchar(3),"
			+ "rankFlag varchar(5),"
			+ "devModel varchar(8),"
			+ "devFactory varchar(8),"
			+ "startTime varchar(20),"
			+ "endTime varchar(20)," 
			+ "gmtModified varchar(20),"
			+ "jumpType integer,"
			+ "timeSec integer," 
			+ "grade integer,"
			+ "taskId long, "
			+ "taskScheduleId long,"
			+ "activityId long, " 
			+ "signId long," 
			+ "isComplete integer,"
			//最大心率
			+ "maxBpm FLOAT,"
			+ "maxContinuous integer,"
			//绊绳的累计个数
			+ "stumbleNum integer,"
			+ "rate float,"
			+"recordTime varchar(20)" + ")";
}
