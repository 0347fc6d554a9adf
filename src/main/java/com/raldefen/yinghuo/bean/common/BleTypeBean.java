package com.raldefen.yinghuo.bean.common;

/**该类主要供蓝牙使用*/
public class BleTypeBean {

	public String deviceName = "";
	public String macAddress;
	public String devId;
	public String devType;
	public String devModel;
	public String devMark;
	public String userId;
	public boolean isBind;
	public int dataType=0;
	public int state;
	public int power;
	public String syncValue;
	public int timeStamp;
	public String serviceId;
	public int isManual;
	public String extType;
	public String extData;
}
