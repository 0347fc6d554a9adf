package com.zenrelio.bleTools.data;

/**
 * 连接状态（BleConnectCallback.onConnectStateChanged 的第一个参数）
 */
public enum ConnectState {
    CONNECTSTATE_CONNECTING,// 正在连接
    CONNECTSTATE_CONNECTED,// 已连接
    CONNECTSTATE_DISCONNECT,// 已断开
    CONNECTSTATE_NOTIFY// 已订阅通知
}
