package com.raldefen.yinghuo.bean.common;

import android.bluetooth.BluetoothDevice;

/**
 * 封装搜索出来的蓝牙设备信息
 *
 */
public class BluetoothDeviceC {
	public int dataType=0;
	public BluetoothDevice device;
	public int rssi;
	public String devId;
	public String userId;
	public String devType;
	public String devModel;
	public String devMark = "";
	public String deviceName = "";
	public String macAddress = "";
	public String uuid;
	public String serviceId = "";
	public String extData = "";
	public byte[] scanRecordStr;

	public BluetoothDeviceC(){
		super();
	}

	public BluetoothDeviceC(BluetoothDevice device, int rssi) {
		this.device = device;
		this.rssi = rssi;
	}
	public BluetoothDeviceC(BluetoothDevice device, int rssi,byte[] scanRecordStr) {
		this.device = device;
		this.rssi = rssi;
		this.scanRecordStr = scanRecordStr;
	}
	
}
