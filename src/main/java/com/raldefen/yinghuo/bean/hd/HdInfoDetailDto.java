/*
 * Holds the full detail of one activity as carried in HdInfoDetailDtoRes. It covers timing
 * strings, the sign-up window, head-count limits, three located points (start, end and enter),
 * media names and paths, and the creating user's data. Private fields are reached only through
 * getter and setter pairs, which store and return values with no conversion or check. A second
 * group of public fields, such as fee, refund, sign values, advert image urls, signType,
 * difficulty and passwords, has no accessors and is read directly.
 */
package com.raldefen.yinghuo.bean.hd;

public class HdInfoDetailDto {
    private int userId;
    private int dataTag;
    /**
     * Times are kept as raw strings, and nothing here parses or checks them, so their format is
     * whatever the source sent.
     */
    private String startTime;
    private int distance;
    private String enterStartTime;
    private String endTime;
    private int duration;

    private int actionId;
    private int actionType;
    private int actionStatus;
    private int actionSubject;
    private String actionName;
    /**
     * entryFee is a String, while expenses below is an int.
     */
    public String entryFee;

    private int groupId;
    private int levels;
    private int overFlag;
    private int actionOpen;

    private int actionMode;
    /**
     * signPerson, minPerson and maxPerson are independent ints. No code here keeps minPerson at or
     * below maxPerson, and unset values read as 0.
     */
    private int signPerson;
    private int minPerson;
    private int maxPerson;
    private String signEndTime;
    private String signStartTime;

    private String comments;
    private String startAddress;

    /**
     * Coordinates are doubles that default to 0.0 when absent, so an unset point cannot be told
     * apart from one at latitude 0, longitude 0.
     */
    private double startLatitude;
    private double startLongitude;

    /**
     * Unlike the double coordinates beside it, this is a String.
     */
    private String startLongitudeScope;

    /**
     * End point: the same address, latitude and longitude triple as the start point.
     */
    private String endAddress;
    private double endLatitude;

    private double endLongitude;

    /**
     * Enter point, the third located point, built the same way.
     */
    private String enterAddress;

    private double enterLatitude;

    private double enterLongitude;

    private int winType;

    private int startType;

    /**
     * Names and paths come in two pairs: picName with picPath, and fileName with filePath.
     */
    private String picName;
    private String fileName;

    private String picPath;

    private String filePath;

    /**
     * sportId is public with no accessor, while sportName is private and read through
     * getSportName.
     */
    public int sportId;

    private String userName;

    private String recordTime;

    private String address;
    private String nickName;

    private String sportName;
    public String refundType;
    /**
     * Public and also wrapped by getExpenses and setExpenses, so direct access and the accessors
     * reach the same value.
     */
    public int expenses;

    /**
     * 开始报名时间
     */
    public String startSignValue;
   /**
    * Each of the start, end and enter sign values has a companion advert image url of its own.
    */
   public String startAdvertimgUrl;
    /**
     * 结束报名时间
     */
    public String endSignValue;
  public String endAdvertimgUrl;
    /**
     * 开始签到范围
     */
    public String enterSignValue;
    public String enterAdvertimgUrl;
    /**
     * 0不限制，1个人，2组队
     */
    public int signType;
    public int difficulty;
    /**
     * joinPwd and passwd are separate public strings with no accessors.
     */
    public String joinPwd;
    public String passwd;
    private String shareAddress;

    /**
     * Private with an accessor pair; it defaults to 0 until set.
     */
    private int gpsPrecision;

    public int getActionId() {
        return actionId;
    }

    public int getActionMode() {
        return actionMode;
    }

    public String getActionName() {
        return actionName;
    }

    public int getActionOpen() {
        return actionOpen;
    }

    public int getActionStatus() {
        return actionStatus;
    }

    public int getActionSubject() {
        return actionSubject;
    }

    public int getActionType() {
        return actionType;
    }

    public String getAddress() {
        return address;
    }

    public String getComments() {
        return comments;
    }

    public int getDataTag() {
        return dataTag;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public double getEndLatitude() {
        return endLatitude;
    }

    public double getEndLongitude() {
        return endLongitude;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getEnterAddress() {
        return enterAddress;
    }

    public double getEnterLatitude() {
        return enterLatitude;
    }

    public double getEnterLongitude() {
        return enterLongitude;
    }

    public String getEnterStartTime() {
        return enterStartTime;
    }

    /**
     * Returns the public expenses field. A value written directly or through setExpenses is seen
     * by both paths.
     */
    public int getExpenses() {
        return expenses;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * Returns the stored int unchanged.
     */
    public int getGpsPrecision() {
        return gpsPrecision;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getLevels() {
        return levels;
    }

    public int getMaxPerson() {
        return maxPerson;
    }

    public int getMinPerson() {
        return minPerson;
    }

    public String getNickName() {
        return nickName;
    }

    public int getOverFlag() {
        return overFlag;
    }

    public String getPicName() {
        return picName;
    }

    public String getPicPath() {
        return picPath;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public String getShareAddress() {
        return shareAddress;
    }

    public String getSignEndTime() {
        return signEndTime;
    }

    public int getSignPerson() {
        return signPerson;
    }

    public String getSignStartTime() {
        return signStartTime;
    }

    public String getSportName() {
        return sportName;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public double getStartLatitude() {
        return startLatitude;
    }

    public double getStartLongitude() {
        return startLongitude;
    }

    public String getStartLongitudeScope() {
        return startLongitudeScope;
    }

    /**
     * Returns the raw string as stored, with no date parsing.
     */
    public String getStartTime() {
        return startTime;
    }

    public int getStartType() {
        return startType;
    }

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getWinType() {
        return winType;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public void setActionOpen(int actionOpen) {
        this.actionOpen = actionOpen;
    }

    public void setActionStatus(int actionStatus) {
        this.actionStatus = actionStatus;
    }

    public void setActionSubject(int actionSubject) {
        this.actionSubject = actionSubject;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDataTag(int dataTag) {
        this.dataTag = dataTag;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setEndLatitude(double endLatitude) {
        this.endLatitude = endLatitude;
    }

    public void setEndLongitude(double endLongitude) {
        this.endLongitude = endLongitude;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setEnterAddress(String enterAddress) {
        this.enterAddress = enterAddress;
    }

    public void setEnterLatitude(double enterLatitude) {
        this.enterLatitude = enterLatitude;
    }

    public void setEnterLongitude(double enterLongitude) {
        this.enterLongitude = enterLongitude;
    }

    public void setEnterStartTime(String enterStartTime) {
        this.enterStartTime = enterStartTime;
    }

    public void setExpenses(int expenses) {
        this.expenses = expenses;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGpsPrecision(int gpsPrecision) {
        this.gpsPrecision = gpsPrecision;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setLevels(int levels) {
        this.levels = levels;
    }

    /**
     * Stored as given, even when the value is below minPerson.
     */
    public void setMaxPerson(int maxPerson) {
        this.maxPerson = maxPerson;
    }

    /**
     * Stored as given, with no comparison against maxPerson.
     */
    public void setMinPerson(int minPerson) {
        this.minPerson = minPerson;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOverFlag(int overFlag) {
        this.overFlag = overFlag;
    }

    public void setPicName(String picName) {
        this.picName = picName;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public void setShareAddress(String shareAddress) {
        this.shareAddress = shareAddress;
    }

    public void setSignEndTime(String signEndTime) {
        this.signEndTime = signEndTime;
    }

    public void setSignPerson(int signPerson) {
        this.signPerson = signPerson;
    }

    public void setSignStartTime(String signStartTime) {
        this.signStartTime = signStartTime;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    /**
     * No range check: values outside -90 to 90 are kept as given.
     */
    public void setStartLatitude(double startLatitude) {
        this.startLatitude = startLatitude;
    }

    /**
     * No range check: values outside -180 to 180 are kept as given.
     */
    public void setStartLongitude(double startLongitude) {
        this.startLongitude = startLongitude;
    }

    public void setStartLongitudeScope(String startLongitudeScope) {
        this.startLongitudeScope = startLongitudeScope;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWinType(int winType) {
        this.winType = winType;
    }
}
