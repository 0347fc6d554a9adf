package listener;

/**
 * 广播状态回调：0 开始成功，-1 开始失败，1 已停止，-2 无可停止的广播或停止出错
 */
public interface AdvertiseStatusListener {
    void onResult(int status);
}
