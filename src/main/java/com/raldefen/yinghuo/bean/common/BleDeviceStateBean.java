package com.raldefen.yinghuo.bean.common;

//设备状态信息
public class BleDeviceStateBean extends BleTypeBean{
	//电量
	public int electricity;
	//设置工作温度
	public int settemperature;
	//温度
	public int temperature;
	//测量强度
	public int strength;
	//工作模式
	public int mode;
	//剩余时间
	public int realTime;
	//总时间
	public int allTime;
	//时间戳
	public int timeStamp;
	//设备工作状态标志
	public int state;
}
