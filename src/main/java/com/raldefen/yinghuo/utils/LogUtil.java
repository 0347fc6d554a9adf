/*
 * Static Logcat helper that prints only after init has turned logging on for a debuggable app.
 * Messages go either through logByLevel, which picks one fixed priority for every call, or through
 * the error and debug methods, which prefix the tag with "dl--->". Long texts are cut into
 * 2000-character pieces, and each piece's tag gets a running index.
 */
package com.raldefen.yinghuo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class LogUtil {

    private static final String defaultTag = "dl";

    /**
     * Stays false until init runs, so every method prints nothing before that call.
     */
    private static boolean enabled = false;

    private static int logLevel = 2; //1、debug  2、info   3、warn  4、error

    public static void init(Context context) {
        enabled = isDebuggable(context);
    }

    public static boolean isDebuggable(Context context) {
        boolean debuggable = false;
        try {
            // The flag comes from the installed app's info, and any exception is swallowed so the
            // result stays false.
            debuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
        }
        return debuggable;
    }

    //------------------------------------- public ---------------------------//

    public static void log(String log){
        logByLevel(defaultTag, log);
    }

    public static void logWithClass(Class cls, String log){
        logByLevel(cls != null ? cls.getSimpleName() : "nlog", log);
    }

    public static void logByLevel(String tag, String log){
        if (!enabled){
            return;
        }

        // Null or empty messages are dropped before the level switch.
        if (StringUtils.isEmpty(log)){
            return;
        }

        switch (logLevel){
            case 1:
                Log.d(tag, log);
                break;
            case 2:
                Log.i(tag, log);
                break;
            case 3:
                Log.w(tag, log);
                break;
            case 4:
                Log.e(tag, log);
                break;
            // Any level outside 1 to 4 logs at verbose priority.
            default:
                Log.v(tag, log);
                break;
        }
    }

    public static void error(String tag, String log){
        if (enabled) {
            Log.e("dl--->" + tag, log);
        }
    }

    private static int segmentSize = 2000; // 片段大小

    public static void logLongErrorSegments(String tag, String logInfo) {
        // A null logInfo throws here, because this method does not check it before error is
        // called.
        int length = logInfo.length();

        int end = segmentSize; // 每次截取的结束位置

        int i = 0; // 片段序号

        // A 4500-character text prints pieces 0–2000, 2000–4000 and 4000–4500 as tag0, tag1 and
        // tag2. Text past 100 pieces (200000 characters) is not printed.
        for (int start = 0; i < 100; i++) {
            if (length > end) {
                error(tag + i, logInfo.substring(start, end));// 打印当前片段
                start = end;
                end += segmentSize;
            } else {
                error(tag + i, logInfo.substring(start, length)); // 打印最后一个片段
                break;
            }
        }
    }


    public static void errorWithClass(Class cls, String log){
        if (enabled) {
            Log.e("dl--->" + cls.getSimpleName(), log);
        }
    }

    public static void debug(String tag, String log){
        if (enabled) {
            Log.d("dl--->" + tag, log);
        }
    }

    public static void debugWithClass(Class cls, String log){
        if (enabled) {
            Log.d("dl--->" + cls.getSimpleName(), log);
        }
    }


    public static void logLongError(String tag, String msg) {
        if (!enabled) return;
        // Messages under 2000 characters go out once at debug priority under the plain tag, and
        // longer ones are split and sent at error priority.
        if(msg.length()<2000){
            debug(tag, msg);
        }else{
            // 按 2000 字符分段输出，最多 100 段
            int len = msg.length(), start = 0, end = 2000;

            for (int i = 0; i < 100; i++) {
                if (len > end) {
                    error(tag + i, msg.substring(start, end));
                    start = end;
                    end = end + 2000;
                } else {
                    error(tag + i, msg.substring(start, len));
                    break;
                }
            }

        }
    }

}
