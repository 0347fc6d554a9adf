/*
 * Subclasses handle the outcome of enabling notifications, then each changed value as raw bytes.
 */
package callback;

import com.zenrelio.bleTools.exception.BleException;

/**
 * 订阅通知回调（在主线程调用）
 */
public abstract class NotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
