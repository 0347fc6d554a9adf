/*
 * Manages the app's local SQLite database through one shared helper instance and cached read and
 * write connections held in static fields. Each accessor creates the helper and reopens its
 * connection on demand. A fresh install gets the whole version-20 schema from onCreate, while
 * older installs are brought forward step by step in onUpgrade. The static transaction helpers all
 * act on the cached write connection and expect the order beginTransaction,
 * setTransactionSuccessful, then endTransaction. A file copy utility and a set of motion/plan view
 * definitions sit alongside.
 */
package com.raldefen.yinghuo.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldefen.yinghuo.bean.common.MusicBean;
import com.raldefen.yinghuo.info.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DBOpenHelper extends SQLiteOpenHelper {
    private static final String dbName = "yinghuo.db";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade with the stored old version, so
     * each bump needs a matching "oldVersion < N" block there and the same change in createTables.
     */
    private static final int dbVersion = 20;

    /**
     * Cached connections shared by every caller; the accessors below reopen them whenever they are
     * null or have been closed.
     */
    private static SQLiteDatabase readDb;

    private static SQLiteDatabase writeDb;

    /**
     * Created by whichever accessor runs first. Later calls to getInstance with another Context
     * keep the first instance and its context.
     */
    private static DBOpenHelper instance;

    private Context context;
    /**
     * Only ever set to 0 here: by endTransaction, or by resetTransactionDepth while no transaction
     * is open.
     */
    private static int transactionDepth = 0;
    /**
     * True from beginTransaction until endTransaction. It keeps resetTransactionDepth from
     * clearing the depth in the middle of a transaction.
     */
    private static boolean inTransaction = false;

    public static void resetTransactionDepth(){
        if (!inTransaction) {
            transactionDepth = 0;
        }
    }

    /**
     * Same steps as obtainWritableDb: build the helper from the application context if needed,
     * then reopen the write connection if it is missing or closed.
     */
    public static SQLiteDatabase fetchWritableDb(){
        if(instance == null)
            instance = new DBOpenHelper(App.getAppContext());
        if (writeDb == null || !writeDb.isOpen()) {
            writeDb = instance.getWritableDatabase();
        }

        return writeDb;
    }


    /**
     * Closes the helper's connections but keeps the cached fields; the accessors see isOpen()
     * false and reopen them on the next call.
     */
    public static void closeHelper(){
        if(instance!=null)
            instance.close();
    }


    /**
     * Copies src to target in 1 KB chunks, replacing any existing target. It returns quietly when
     * src does not exist, and I/O errors are only printed, so callers get no signal of failure.
     */
    public static void copyFile(String src, String target) {
        File inFile = new File(src);
        File outFile = new File(target);

        FileInputStream in = null;
        FileOutputStream out = null;

        if (!inFile.exists()) {
            return;
        }

        // The old target is removed first, so a copy that fails part way leaves a partial file
        // rather than the previous one.
        if (outFile.exists()) {
            outFile.delete();
        }

        try {
            in = new FileInputStream(inFile);
            out = new FileOutputStream(outFile);

            byte[] buffer = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the len
            // bytes actually read.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether or not the copy threw. out is flushed first so
            // buffered bytes reach the file.
            try {
                if (in != null) in.close();
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the write connection if needed, then starts a transaction on it. Work done through
     * that same connection until endTransaction is committed or rolled back as one unit.
     */
    public static void beginTransaction(){
        if(writeDb == null || !writeDb.isOpen()) {
            writeDb = obtainWritableDb();
            if (writeDb == null)
                return;
        }
        // Flagged before the database call so resetTransactionDepth cannot clear the depth once
        // the transaction is under way.
        inTransaction = true;
        writeDb.beginTransaction();
    }

    /**
     * Marks the current transaction for commit; without this call, endTransaction rolls back
     * everything since beginTransaction.
     */
    public static void setTransactionSuccessful(){
        if(writeDb == null)
            return;
        writeDb.setTransactionSuccessful();
    }
    /**
     * Ends the transaction, committing if it was marked successful and rolling back otherwise. It
     * also clears the flag and depth, so another beginTransaction can follow.
     */
    public static void endTransaction(){
        if(writeDb == null)
            return;
        inTransaction = false;
        writeDb.endTransaction();
        transactionDepth = 0;
    }
    /**
     * Builds the helper with the given context on first use and opens the readable connection at
     * once, so the database file is created or upgraded on this call.
     */
    public static synchronized DBOpenHelper getInstance(Context context){
        if(instance == null){
            instance = new DBOpenHelper(context);
        }
        obtainReadableDb();
        return instance;
    }

    /**
     * Lazily creates the helper and (re)opens the cached read connection; it returns the same
     * object until it is closed.
     */
    public static SQLiteDatabase obtainReadableDb(){
        if(instance == null)
            instance = new DBOpenHelper(App.getAppContext());
        if(readDb == null || !readDb.isOpen()){
            readDb = instance.getReadableDatabase();
        }
        return readDb;
    }


    /**
     * Alias for the cached write connection.
     */
    public static SQLiteDatabase getDatabase(){
        return obtainWritableDb();
    }

    public static SQLiteDatabase obtainWritableDb(){
        if(instance==null) {
            instance = new DBOpenHelper(App.getAppContext());
        }
        if(writeDb == null || !writeDb.isOpen()){
            writeDb = instance.getWritableDatabase();
        }

        return writeDb;
    }

    /**
     * Passing dbName and dbVersion lets SQLiteOpenHelper pick onCreate or onUpgrade when a
     * connection is first opened; no cursor factory is used.
     */
    public DBOpenHelper(Context context){
        super(context, dbName, null, dbVersion);
        this.context = context;
    }
    /**
     * 删除数据库文件
     */
    public  boolean deleteDatabaseFile(Context context){
        // Context.deleteDatabase returns true only if the file existed and was removed; related
        // journal files go with it.
        boolean result = context.deleteDatabase(dbName);
        return result;
    }

    /**
     * False when no write connection has been opened yet; otherwise true if any thread, this one
     * included, holds the database lock.
     */
    public boolean isDbLocked(){
        return writeDb==null?false:(writeDb.isDbLockedByOtherThreads() || writeDb.isDbLockedByCurrentThread());
    }

    //日常跳绳
    private static final String createFixTimeBeanSql = "CREATE TABLE IF NOT EXISTS fix_time_bean(id INTEGER PRIMARY KEY, "
            + " fix_spend INTEGER, recordTime varchar(20))";


    /**
     * Builds the complete current schema. Every column added in onUpgrade is already present here,
     * such as AccessBean.userId and SportCommonBean's taskId through maxBpm. Any new column must
     * be added in both places.
     */
    public void createTables(SQLiteDatabase db) {
        // Plain CREATE TABLE without IF NOT EXISTS is fine here only because this runs from
        // onCreate on an empty database; it would throw if the table existed.
        db.execSQL("create table FamilyMemberBindInfo(id integer PRIMARY KEY autoincrement,"
                + "memberId long,bindValue varchar(20),deviceLabel varchar(12),deviceId varchar(12),nickName varchar(20),bindType integer,"
                + "extType varchar(10),recordTime varchar(20),btName varchar(20),dataType varchar(6))");//成员绑定信息表
        db.execSQL("CREATE TABLE IF NOT EXISTS AccessBean(id INTEGER PRIMARY KEY autoincrement,"
                + "accessToken  varchar,expiresIn INTEGER,refreshToken varchar,scope varchar,userId LONG,"
                + "recordTime varchar(20),tokenType varchar(10))");
        db.execSQL("create table SportCommonBean(_id integer PRIMARY KEY autoincrement,"
                + "id long,memberId long,userId long,actionType integer,actId integer,duration integer,calorie float,distance integer,"
                + "uploadStatus integer,mainKey varchar(64),del varchar(3),rankFlag varchar(5),devModel varchar(8),devFactory varchar(8),"
                + "startTime varchar(20),endTime varchar(20),gmtModified varchar(20),jumpType integer,timeSec integer,grade integer,"
                + "taskId long, taskScheduleId long,activityId long, signId long,isComplete integer,maxBpm FLOAT,"
                + "maxContinuous integer,stumbleNum integer,rate float,recordTime varchar(20))");
        // Music resources use their own id as the key rather than autoincrement, so rows are
        // inserted with ids from the data.
        db.execSQL("CREATE TABLE IF NOT EXISTS MusicBean(id INTEGER PRIMARY KEY,"
                + "curSelect INTEGER, resUrl1 varchar(120),resUrl2 varchar(120),resTime INTEGER,resRepeatTimes INTEGER,downloadTimes INTEGER,"
                + "resName varchar(50),resExtName varchar(15), resFun varchar(15), resType varchar(15), resUrl varchar(120), resPicUrl varchar(120),"
                + "localPath varchar(120),resFunName varchar(20), downloadStatus INTEGER, resSize INTEGER,status INTEGER, recordTime varchar(20))");
        db.execSQL("create table SkipDataBean(id INTEGER PRIMARY KEY autoincrement,"
                + "memberId long,userId long,actionType integer,actId integer,duration integer,calorie integer,distance integer,"
                + "uploadStatus integer,mainKey varchar(64),del varchar(3),rankFlag varchar(5),devModel varchar(8),devFactory varchar(8),"
                + "startTime varchar(20),endTime varchar(20),gmtModified varchar(20),jumpType integer,timeSec integer,grade integer,"
                + "status integer,maxContinuous integer,stumbleNum integer,rate float,recordTime varchar(20))");
        db.execSQL("create table UserInfo(id long PRIMARY KEY,"
                + "userId integer,appId integer,userName varchar(30),nickName varchar(32),gender integer,pwd varchar(32),grade integer,"
                + "classId integer,userType varchar(10),roleType integer,status integer,recordTime varchar(20),headUrl varchar(100),"
                + "birthday varchar(20),remark varchar(100),unionId varchar(32),accountCode varchar(12),weight integer, height integer,integralNum integer)");
        //课堂
        db.execSQL("CREATE TABLE IF NOT EXISTS StudentClassMember(id INTEGER PRIMARY KEY,"
                + "classId LONG, schoolId LONG, userId LONG, name varchar(200), gender INTEGER, studentNumber varchar(64),"
                + "headUrl varchar(255),memberType INTEGER, gmtCreate varchar(20), ropeMacAddr varchar(20),recordTime varchar(20))");
        //计划
        db.execSQL("CREATE TABLE IF NOT EXISTS StudentClassTask(id INTEGER PRIMARY KEY,"
                + "classId LONG, userId LONG,taskScheduleId LONG, name varchar(200), startDate varchar(20), endDate varchar(20),"
                + "taskType INTEGER, taskSubType INTEGER,taskValue INTEGER, sun INTEGER, mon INTEGER, tue INTEGER, wed INTEGER,"
                + " thu INTEGER, fri INTEGER, sat INTEGER, gmtCreate varchar(20),recordTime varchar(20))");
    }

    /**
     * Runs only when the database file is new; existing installs go through onUpgrade instead.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    /**
     * The checks are not exclusive, so every step newer than the stored version runs in order. For
     * example, from version 17 the 18, 19 and 20 blocks all run, while version 15 runs all five.
     * SQLiteOpenHelper wraps this in a transaction, so if any statement throws, the whole upgrade
     * is rolled back and the stored version stays unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // ALTER TABLE ADD COLUMN throws if the column already exists, so each such step depends
         // on the version check to run only once.
         if(oldVersion < 16){
            //添加userId列
            db.execSQL("ALTER TABLE AccessBean add column userId LONG");
        }
        // IF NOT EXISTS makes this step harmless if the table is already there.
        if(oldVersion < 17){
            //计划
            db.execSQL("CREATE TABLE IF NOT EXISTS StudentClassTask(id INTEGER PRIMARY KEY,"
                    + "classId LONG, userId LONG,taskScheduleId LONG, name varchar(200), startDate varchar(20), endDate varchar(20),"
                    + "taskType INTEGER, taskSubType INTEGER,taskValue INTEGER, sun INTEGER, mon INTEGER, tue INTEGER, wed INTEGER,"
                    + " thu INTEGER, fri INTEGER, sat INTEGER, gmtCreate varchar(20),recordTime varchar(20))");
        }
        if(oldVersion < 18){
            //运动数据结构变更
            db.execSQL("ALTER TABLE SportCommonBean add column taskId long");//运动任务id
            db.execSQL("ALTER TABLE SportCommonBean add column taskScheduleId long");//任务安排id
            db.execSQL("ALTER TABLE SportCommonBean add column activityId long");//活动id
            db.execSQL("ALTER TABLE SportCommonBean add column signId long");//班牌打卡id
            db.execSQL("ALTER TABLE SportCommonBean add column isComplete integer");//是否完成要求 1-是 0-否
        }
        if(oldVersion < 19){
            //运动数据结构变更
            db.execSQL("ALTER TABLE SportCommonBean add column maxBpm FLOAT");//最大心率
        }
        // Version 20 adds SkipDataBean.actionType and also creates the music and class-member
        // tables for installs that never had them.
        if(oldVersion < 20){
            //跳绳数据的动作类型列与字段actionType同名
            db.execSQL("ALTER TABLE SkipDataBean add column actionType integer");
            //旧版本升级时补建音乐与班级成员表
            db.execSQL(MusicBean.CREATE_MUSIC_TABLE);
            db.execSQL("CREATE TABLE IF NOT EXISTS StudentClassMember(id INTEGER PRIMARY KEY,"
                    + "classId LONG, schoolId LONG, userId LONG, name varchar(200), gender INTEGER, studentNumber varchar(64),"
                    + "headUrl varchar(255),memberType INTEGER, gmtCreate varchar(20), ropeMacAddr varchar(20),recordTime varchar(20))");
        }
    }

    /**
     * Defines read-only views over the motion tables. v_sys_motion_resource is created first
     * because the four plan views below join it on motion_id.
     */
    private void createViews(SQLiteDatabase db){

        //使用视图可以简化很多数据库操作，避免多次查询和关联操作;
        //弊端是消耗一点性能，但动作库等几乎不更新，所以可以忽略消耗的性能。

        String sql = "";
        //1、动作资源视图
        sql =   "CREATE VIEW IF NOT EXISTS v_sys_motion_resource"
                + " AS SELECT motion_id,"
                //定义动作图片路径
                + "MAX(CASE flag WHEN 0 THEN resource_path || resource_name || '##' || resource_size END) AS pic_url,"
                //定义动作视频路径
                + "MAX(CASE flag WHEN 1 THEN resource_path || resource_name || '##' || resource_size  END) AS video_url,"
                //定义动作音效路径
                + "MAX(CASE flag WHEN 2 THEN resource_path || resource_name || '##' || resource_size  END) AS sound_url,"

                //定义动作视频路径（P）
                + "MAX(CASE flag WHEN 3 THEN resource_path || resource_name || '##' || resource_size  END) AS pvideo_url,"
                //定义动作音效路径（P）
                + "MAX(CASE flag WHEN 4 THEN resource_path || resource_name || '##' || resource_size  END) AS psound_url"
                + " FROM sys_motion_resource"
                + " GROUP BY motion_id";

        // The view pivots one row per (motion_id, flag) into one row per motion. For each flag,
        // MAX keeps the single non-null value, a string of path, name, "##" and size. A motion
        // with only flag 0 and flag 1 rows gets pic_url and video_url filled and the other three
        // columns NULL.
        db.execSQL(sql);

        //2、成员计划动作详情
        sql = "CREATE VIEW IF NOT EXISTS v_user_plan_motion_details AS SELECT motion.plan_id,"
                + "motion.unit_id,"
                + "motion.unit_sort,"
                + "motion.motion_num,"
                + "motion.motion_duration,"
                + "library.motion_name,"
                + "motion.train_way,"
                + "library.parts,"
                + "apparatus.apparatus_name AS apparatus,"
                + "library.measure,"
                + "library.difficulty,"
                + "library.breathe,"
                + "library.essentials,"
                + "library.exe_flag,"
                + "library.exe_detail,"
                + "resource.pic_url"
                + " FROM user_indoor_unit_motion AS motion"
                + " INNER JOIN sys_motion_library AS library ON motion.motion_id = library.motion_id"
                + " LEFT JOIN v_sys_motion_resource AS resource ON library.motion_id = resource.motion_id"
                + " LEFT JOIN sys_apparatus AS apparatus ON library.apparatus = apparatus.apparatus"
                + " ORDER BY motion.unit_sort";

        // The INNER JOIN drops plan motions missing from sys_motion_library, while the LEFT JOINs
        // keep motions without resources or apparatus, leaving pic_url or apparatus NULL. Rows are
        // ordered by unit_sort.
        db.execSQL(sql);

        //2.1、系统计划动作详情
        sql = "CREATE VIEW IF NOT EXISTS v_sys_plan_motion_details AS SELECT motion.plan_id,"
                + "motion.unit_id,"
                + "motion.unit_sort,"
                + "motion.motion_num,"
                + "motion.motion_duration,"
                + "library.motion_name,"
                + "motion.train_way,"
                + "library.parts,"
                + "apparatus.apparatus_name AS apparatus,"
                + "library.measure,"
                + "library.difficulty,"
                + "library.breathe,"
                + "library.essentials,"
                + "library.exe_flag,"
                + "library.exe_detail,"
                + "resource.pic_url"
                + " FROM sys_indoor_unit_motion AS motion"
                + " INNER JOIN sys_motion_library AS library ON motion.motion_id = library.motion_id"
                + " LEFT JOIN v_sys_motion_resource AS resource ON library.motion_id = resource.motion_id"
                + " LEFT JOIN sys_apparatus AS apparatus ON library.apparatus = apparatus.apparatus"
                + " ORDER BY motion.unit_sort";
        db.execSQL(sql);

        //3、成员计划动作资源
        sql = "CREATE VIEW IF NOT EXISTS v_user_plan_motion_resource AS SELECT motion.plan_id,"
                + "motion.unit_id,"
                + "motion.unit_sort,"
                + "motion.motion_num,"
                + "motion.motion_duration,"
                + "library.motion_name,"
                + "motion.train_way,"
                + "library.parts,"
                + "apparatus.apparatus_name AS apparatus,"
                + "library.measure,"
                + "library.difficulty,"
                + "library.breathe,"
                + "library.essentials,"
                + "library.exe_flag,"
                + "library.exe_detail,"
                + "resource.*"
                + " FROM user_indoor_unit_motion AS motion"
                + " INNER JOIN sys_motion_library AS library ON motion.motion_id = library.motion_id"
                + " LEFT JOIN v_sys_motion_resource AS resource ON library.motion_id = resource.motion_id"
                + " LEFT JOIN sys_apparatus AS apparatus ON library.apparatus = apparatus.apparatus"
                + " ORDER BY motion.unit_sort";
        // Same joins as the details view, but resource.* returns every resource column (motion_id
        // and all five url columns) instead of pic_url alone.
        db.execSQL(sql);

        //3.1、系统计划动作资源
        sql = "CREATE VIEW IF NOT EXISTS v_sys_plan_motion_resource AS SELECT motion.plan_id,"
                + "motion.unit_id,"
                + "motion.unit_sort,"
                + "motion.motion_num,"
                + "motion.motion_duration,"
                + "library.motion_name,"
                + "motion.train_way,"
                + "library.parts,"
                + "apparatus.apparatus_name AS apparatus,"
                + "library.measure,"
                + "library.difficulty,"
                + "library.breathe,"
                + "library.essentials,"
                + "library.exe_flag,"
                + "library.exe_detail,"
                + "resource.*"
                + " FROM sys_indoor_unit_motion AS motion"
                + " INNER JOIN sys_motion_library AS library ON motion.motion_id = library.motion_id"
                + " LEFT JOIN v_sys_motion_resource AS resource ON library.motion_id = resource.motion_id"
                + " LEFT JOIN sys_apparatus AS apparatus ON library.apparatus = apparatus.apparatus"
                + " ORDER BY motion.unit_sort";
        db.execSQL(sql);

    }
}
