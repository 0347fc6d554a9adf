package com.zenrelio.bleTools.exception;

/**
 * 蓝牙操作异常（经回调传出，不抛出）
 */
public class BleException extends Exception {

    public static final int ERROR_CODE_OTHER = 100;// 其他错误
    public static final int ERROR_CODE_GATT = 101;// GATT返回失败状态
    public static final int ERROR_CODE_NOT_FOUND = 102;// 找不到服务或特征
    public static final int ERROR_CODE_NOT_CONNECTED = 103;// 设备未连接

    private final int code;

    public BleException(int code, String description) {
        super(description);
        this.code = code;
    }

    @Override
    public String toString() {
        return "BleException{code=" + code + ", description=" + getMessage() + "}";
    }
}
