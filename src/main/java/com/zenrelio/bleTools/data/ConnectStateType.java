package com.zenrelio.bleTools.data;

/**
 * 失败发生在哪一步（BleConnectCallback.onFailure 的第一个参数）
 */
public enum ConnectStateType {
    CONNECTTYPE_CONNECT,// 连接
    CONNECTTYPE_READ,// 读
    CONNECTTYPE_NOTIFY,// 订阅
    CONNECTTYPE_WRITE// 写
}
