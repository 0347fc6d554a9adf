package com.raldefen.yinghuo.bean;

import java.util.List;

public class LoginResponseBean extends BaseResponse {
	
	public static class VersionRes extends BaseResponse{
		public List<VersionItem> rows;
	}
	
	public static class VersionItem{
		public String address;
		public String name;
		public String updateContent;
		public String updateTime;
		public int verNum;
	}
	
	private static final long serialVersionUID = -7670015088349884539L;
	
	public static class TokenData {
		public String refreshToken;
		public int userId;
		public String token;
		public String tokenType;
		public int expiresIn;
	}
	
	public static class AccessBean extends BaseDataObject {

		public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS AccessBean("
				+ "id INTEGER PRIMARY KEY autoincrement,"
				+ "accessToken  varchar," + "expiresIn INTEGER,"
				+ "refreshToken varchar," + "scope varchar," + "userId LONG,"
				+ "recordTime varchar(20)" + ",tokenType varchar(10)" + ")";
		private static final long serialVersionUID = -6010225308303547554L;
		public String accessToken;
		public int expiresIn;
		public String refreshToken;
		public String scope;
		public long userId;
		public String tokenType;
	}

	public String scope;
	public TokenData data;
}
