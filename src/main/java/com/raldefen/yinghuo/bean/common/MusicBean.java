package com.raldefen.yinghuo.bean.common;

import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.bean.CustomAnno;

import java.util.List;

public class MusicBean extends BaseDataObject {
	
	public static final String CREATE_MUSIC_TABLE = "CREATE TABLE IF NOT EXISTS MusicBean("
			+ "id INTEGER PRIMARY KEY,"
			+ "curSelect INTEGER, "
			+ "resUrl1 varchar(120),"
			+ "resUrl2 varchar(120),"
			+ "resTime INTEGER,"
			+ "resRepeatTimes INTEGER,"
			+ "downloadTimes INTEGER," 
			+ "resName varchar(50),"
			+ "resExtName varchar(15), "
			+ "resFun varchar(15), " 
			+ "resType varchar(15), "
			+ "resUrl varchar(120), " 
			+ "resPicUrl varchar(120),"
			+ "localPath varchar(120),"
			+ "resFunName varchar(20), "
			+ "downloadStatus INTEGER, " 
			+ "resSize INTEGER," 
			+ "status INTEGER, "
			+ "recordTime varchar(20))";
	
	public MusicBean() {
		super();
	}
	
	public MusicBean(String resName,String localPath,int downloadStatus,int curSelect, int id) {
		this.resName = resName;
		this.localPath = localPath;
		this.downloadStatus = downloadStatus;
		this.curSelect = curSelect;
		this.id = id;
	}
	
	public MusicBean(String resName,String localPath,int downloadStatus,int curSelect, int id, String status) {
		this.resName = resName;
		this.resFun = "SLEEP_BGM";
		this.localPath = localPath;
		this.downloadStatus = downloadStatus;
		this.curSelect = curSelect;
		this.status = status;
		this.id = id;
	}
	
	@CustomAnno(canOverwrite=false)
	public boolean isPlay = false;
	@CustomAnno(canOverwrite=false)
	public boolean isPause = false;
	public String resType;
	
	public int resSize;
	
	public int downloadTimes;
	
	@CustomAnno(canOverwrite=false)
	public int flag;
	
	public String resFun;
	public String status;
	
	//文件在本地的路径
	public String localPath;
	
	public int curSelect;
	public String resName;
	public String resExtName;
	public String resFunName;
	public String resPicUrl;//音乐相应的图片的url
	public int downloadStatus;//记录该音乐是否已经存在本地，且完好
	public int resTime;
	public int resRepeatTimes;
	public String resUrl;
	public String resUrl1;
	public String resUrl2;
	
	public static class MusicRes extends BaseResponse{
		public List<MusicBean> resources;
	}
}
