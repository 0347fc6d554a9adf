/*
 * Holds session state shared across pages. A lazily created single instance carries the selected
 * school, the selected class and an open key-value map for passing values between screens. Login,
 * database-busy and numeric state flags live in static fields that can be read without the
 * instance. setClassInfo keeps the class selection and its id together, and clear resets that
 * selection without touching the extras or the static flags.
 */
package com.raldefen.yinghuo.info;

import com.raldefen.yinghuo.bean.common.SchoolBean;
import com.raldefen.yinghuo.bean.hd.HDDataBean;
import com.raldefen.yinghuo.bean.student.StudentClassInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 一次会话缓存
 * 页面间传递变量，尽量使用文字、数字等可自动释放类型变量，谨慎传递列表、对象等不能被自动释放类型变量，会导致内存溢出。
 */
public class AppSession {
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private static AppSession instance;

    /**
     * 扩展内容
     */
    private Map<String, Object> extras = new HashMap<>();

    private SchoolBean school;
    public static int loginType=0;
    public static int syncState=0;
    public static int loadState=0;

    private long classId;

    private StudentClassInfo classInfo;

    private static boolean loggedIn = false;

    // 批量写库时置位，其他批量写入轮询等待
    private static volatile boolean dbBusy = false;

    public HDDataBean.HDDetail hdDetail;

    public boolean needsRefresh;

    public String sessionKey;

    public int pageIndex;

    public int pageCount;


    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppSession getInstance() {
        if (instance == null)
            instance = new AppSession();
        return instance;
    }

    public static boolean isLoggedIn() {
        return loggedIn;
    }

    public static void setLoggedIn(boolean loggedIn) {
        AppSession.loggedIn = loggedIn;
    }

    public static boolean isDbBusy() {
        return dbBusy;
    }

    public static void setDbBusy(boolean dbBusy) {
        AppSession.dbBusy = dbBusy;
    }

    /**
     * Resets only the school and class selection; the extras, the public page fields and all
     * static flags keep their values.
     */
    public void clear() {
        school = null;
        classInfo = null;
        classId = 0;
    }

    public Object getExtra(String key) {
        if (extras == null)
            return null;
        return extras.get(key);
    }

    /**
     * Returns the live map, so a caller that changes it also changes what getExtra sees.
     */
    public Map<String, Object> getExtras() {
        return this.extras;
    }

    public SchoolBean getSchool() {
        return school;
    }

    public long getClassId() {
        return classId;
    }

    public StudentClassInfo getClassInfo() {
        return classInfo;
    }

    public void removeExtra(String key) {
        if (extras.containsKey(key))
            extras.remove(key);
    }

    public void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    public void setClassId(long classId) {
        this.classId = classId;
    }

    /**
     * A null argument is ignored, so replacing the map through this setter never leaves extras
     * null.
     */
    public void setExtras(Map<String, Object> extras) {
        if (extras == null)
            return;
        this.extras = extras;
    }

    public void setSchool(SchoolBean school) {
        this.school = school;
    }


    /**
     * Takes classId from the info so the two stay in step; passing null clears the info but leaves
     * the previous classId in place.
     */
    public void setClassInfo(StudentClassInfo classInfo) {
        this.classInfo = classInfo;
        if (classInfo != null)
            setClassId(classInfo.getId());
    }
}
