package com.raldefen.yinghuo.bean.common;

import com.raldefen.yinghuo.bean.BaseResponse;

// 包含：跳绳
public class SkipDataBean extends SportCommonBean {

	public static class PaoBuReturnItem extends BaseResponse {

		private static final long serialVersionUID = -2805284943658356093L;
		private String addtionalInfo;
		public String fileRoot;
		private String integralNum;
		private String lineRoadFile;
		private String lineRoadPath;
		private int runId;

		public PaoBuReturnItem() {
		}

		public String getAddtionalInfo() {
			return this.addtionalInfo;
		}

		public String getIntegralNum() {
			return this.integralNum;
		}

		public String getLineRoadFile() {
			return this.lineRoadFile;
		}

		public String getLineRoadPath() {
			return this.lineRoadPath;
		}

		public int getRunId() {
			return this.runId;
		}

		public void setAddtionalInfo(String addtionalInfo) {
			this.addtionalInfo = addtionalInfo;
		}

		public void setIntegralNum(String integralNum) {
			this.integralNum = integralNum;
		}

		public void setLineRoadFile(String lineRoadFile) {
			this.lineRoadFile = lineRoadFile;
		}

		public void setLineRoadPath(String lineRoadPath) {
			this.lineRoadPath = lineRoadPath;
		}

		public void setRunId(int runId) {
			this.runId = runId;
		}
	}
	
	public static final String TABLE_CREATE = "create table SkipDataBean("
			+"id INTEGER PRIMARY KEY autoincrement,"
			+"memberId long,"
			+"userId long,"
			+"actionType integer,"
			+"actId integer,"
			+"duration integer,"
			+"calorie integer,"
			+"distance integer,"
			+"uploadStatus integer,"
			+"mainKey varchar(64),"
			+"del varchar(3),"
			+"rankFlag varchar(5),"
			+"devModel varchar(8),"
			+"devFactory varchar(8),"
			+"startTime varchar(20),"
			+"endTime varchar(20),"
			+"gmtModified varchar(20),"
			+"jumpType integer,"
			+"timeSec integer,"
			+"grade integer,"
			+"status integer,"
			+"maxContinuous integer," 
			+"stumbleNum integer," 
			+"rate float,"
			+"recordTime varchar(20)" + ")";

	public int status;

}
