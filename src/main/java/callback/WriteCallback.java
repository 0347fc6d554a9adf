/*
 * Abstract listener for a characteristic write: success carries the packet position and the bytes
 * just sent, failure the exception.
 */
package callback;

import com.zenrelio.bleTools.exception.BleException;

/**
 * 写特征回调（在主线程调用）；数据超过一包时分包写入，current/total 为包序号与总包数
 */
public abstract class WriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
