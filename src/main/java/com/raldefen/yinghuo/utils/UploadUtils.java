/*
 * Uploads one file through HttpUtils and reports progress to a listener held by one shared
 * instance. uploadFile reads the listener once at the start and reports failure straight away for
 * a missing file. Otherwise it calls initUpload with the size, builds the multipart request with
 * the file under fieldName, and hands its success and failure callbacks to HttpUtils. UploadRes
 * only holds the fields of a parsed upload response.
 */
package com.raldefen.yinghuo.utils;

import com.raldefen.yinghuo.info.App;
import com.raldefen.yinghuo.models.http.HttpUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 单个文件的上传：经 HttpUtils 以 multipart/form-data POST 到完整 url，文件放在 fieldName 字段，
 * params 作为文本字段。结果在主线程回调 OnUploadProcessListener：成功时 message 为响应正文，失败时为 "0"。
 */
public class UploadUtils {

    public static final int UPLOAD_SUCCESS_CODE = 200;
    public static final int UPLOAD_FAIL_CODE = 0;

    private static UploadUtils instance;
    private OnUploadProcessListener onUploadProcessListener;

    private UploadUtils() {
    }

    /**
     * Created on first use under the class lock, so concurrent first calls get the same instance;
     * its listener is therefore shared by every caller.
     */
    public static synchronized UploadUtils getInstance() {
        if (instance == null) {
            instance = new UploadUtils();
        }
        return instance;
    }

    public void setOnUploadProcessListener(OnUploadProcessListener listener) {
        this.onUploadProcessListener = listener;
    }

    public void uploadFile(File file, String fieldName, String url, Map<String, String> params) {
        // Read once so this upload reports to the listener that was set before the call, even if a
        // new one is set while the request runs.
        final OnUploadProcessListener listener = onUploadProcessListener;
        if (file == null || !file.exists()) {
            if (listener != null) {
                listener.onUploadDone(UPLOAD_FAIL_CODE, "0");
            }
            return;
        }
        // The length is cast to int to match the listener's int parameters.
        final int fileSize = (int) file.length();
        if (listener != null) {
            listener.initUpload(fileSize);
        }
        Map<String, File> files = new HashMap<>();
        files.put(fieldName, file);
        // A null params map is replaced by an empty map, so HttpUtils always receives a map.
        HttpUtils.getInstance(App.getAppContext()).request(url, HttpUtils.REQUEST_MULTIPART_POST,
                params == null ? new HashMap<String, String>() : params, null, files,
                new HttpUtils.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        if (listener != null) {
                            // There is no step-by-step progress: onUploadProcess is called once
                            // with the full size, just before onUploadDone.
                            listener.onUploadProcess(fileSize);
                            listener.onUploadDone(UPLOAD_SUCCESS_CODE, result);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        LogUtil.log("upload failed: " + errorMsg);
                        if (listener != null) {
                            listener.onUploadDone(UPLOAD_FAIL_CODE, "0");
                        }
                    }
                });
    }

    public interface OnUploadProcessListener {
        /**
         * 开始上传，fileSize 为文件字节数
         */
        void initUpload(int fileSize);

        /**
         * 已上传的字节数
         */
        void onUploadProcess(int uploadSize);

        /**
         * 上传结束；message 成功时为响应正文，失败时为 "0"
         */
        void onUploadDone(int responseCode, String message);
    }

    /**
     * 活动图片上传（/activity/uploadCheckImg2.do）的响应
     */
    public static class UploadRes {
        public String uploadRandom;
        public String fileName;
    }
}
