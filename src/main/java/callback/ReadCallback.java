/*
 * Subclasses receive either the bytes of one characteristic read or its failure.
 */
package callback;

import com.zenrelio.bleTools.exception.BleException;

/**
 * 读特征回调（在主线程调用）
 */
public abstract class ReadCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
