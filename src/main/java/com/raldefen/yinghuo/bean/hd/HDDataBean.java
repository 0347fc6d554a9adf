/*
 * Groups activity request and response payloads as public static nested classes: ranking lists and
 * live scoreboards, detail and upload bodies, payment signing, check-in points, OAuth requests,
 * identity status and cash-account bills. The outer class holds no state. Each nested class is a
 * field holder; the only logic is the display-name and rank-icon helpers on HdRankItem and the
 * runId ordering on HDLiveRecord. Responses extend either BaseResponse or BaseResponseObj, the
 * latter declared here with refusal fields and a userId.
 */
package com.raldefen.yinghuo.bean.hd;

import com.raldefen.yinghuo.R;
import com.raldefen.yinghuo.bean.BaseDataObject;
import com.raldefen.yinghuo.bean.BaseResponse;
import com.raldefen.yinghuo.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class HDDataBean {

    public static class CashoutReqItem{
        public int bindId;
        public String outChannel;
        public int outNum;
    }

    public static class TeamInfo{
        public int id;
        //报名状态 0已报名 1已提交
        public String signStatus;
        //签到次数
        public int signNum;
        //核实 1核实成功 0待审核 2核实失败
        public String suspicion;
        public String actionStatus;
        //队长 1是队长 0不是
        public String teamFlag;
        public String actionId;
        public String teamCode;
        public String teamName;
    }

    /**
     * 获取成绩列表
     */
    public static class SportRankRes extends BaseResponse{
        public List<HdRankItem> data;
    }

    public static class HDPaySign{
        public String platform;
        public String commodityCode;
        public String from;
        public Integer actionId;
        public String userId;
        public String spbill_create_ip;
        public String payFor;
        public String payType;
        public String out_trade_no;
    }

    /**
     * Base for BindPhoneStatus, IdentifyStatus, BillListResponse, CashAccoutDetailResponse and
     * SettlelistResponse. Because it implements Serializable, each of those subclasses is
     * Serializable as well.
     */
    public static class BaseResponseObj  implements Serializable{
        public String refuse;
        public String refuseDesc;
        public int userId;
        public String reqResult;
    }

    public static class BindPhoneStatus extends BaseResponseObj{
        public String bindPhone;
    }

    public static class HdLiveRes extends BaseResponse{
        public HdLiveData data;
    }

    /**
     * Holds both orders, a list of HdRankItem entries, and order, a single HdRankItem kept beside
     * them, plus the organizer shown with the board.
     */
    public static class HdLiveData{
        public int signNum;
        public int totalCount;
        public String start;
        public String end;
        public List<HdRankItem> orders;
        public boolean noMore;
        public HdRankItem order;
        public HdOrganizer organizerInfo;
    }

    /**
     * 赛事的组织者
     */
    public static class HdOrganizer {

        public String headUrl;
        public String nickName;
        public String userId;

    }

    /**
     * Shared row type for SportRankRes, HdLiveData and HDDetail rankings.
     */
    public static class HdRankItem {
        public int times;
        public String headUrl;
        public String userId;
        public String nickName;
        public int orderValue;
        public int num;
        public int orderNum;
        public String name;
        public int duration;
        public int totalCount;
        public int totalValue;
        public int rankFlag;
        public float distance;
        public String fullName;
        public String className;
        public float sumDuration;
        public int grade;
        public float calorie;
        public long orgStructId;
        public String orgInfo;
        public String sex;

        /**
         * Picks the first usable label. A non-empty orgInfo wins, then a non-empty name. Only when
         * name is empty does it fall back to nickName, which is returned as is even if null or
         * empty. For example, orgInfo empty, name "" and nickName set returns nickName.
         */
        public String getDisplayName(){
            if(StringUtils.isNotEmpty(orgInfo)){
                return orgInfo;
            }
            if(StringUtils.isEmpty(name)){
                return nickName;
            }
            return name;
        }

        public int getRankImageRes() {
            // Only orderNum 1 to 3 has a medal drawable. pos - 1 turns 1 into index 0, so orderNum
            // 3 gives imgs[2], rank3. A value of 0, below 0 or above 3 returns 0 instead of
            // indexing out of range.
            int pos = orderNum;
            if (pos > 0 && pos < 4) {
                int[] imgs = new int[]{R.drawable.rank1, R.drawable.rank2, R.drawable.rank3};
                return imgs[pos - 1];
            } else {
                return 0;
            }
        }
    }

    public static class HdRecordRes extends BaseDataObject {
        public List<HDLiveRecord> data;
    }

    /**
     * 历史记录
     */
    public static class HDLiveRecord  implements Comparable<HDLiveRecord>{
        public long id;
        public String name;
        public int num;
        public int duration;
        public String userName;
        public float distance;
        public String headUrl;
        public String nickName;
        public int calorie;
        public int actType;
        public int runId;
        public String endTime;

        @Override
        public int compareTo(HDLiveRecord o) {
            // Sorts by runId descending: runId 9 against 4 returns -1, so 9 comes first, and equal
            // ids give 0. Comparing with < and > rather than subtracting cannot overflow, whatever
            // the two ids are.
            if(this.runId > o.runId){
                return -1;
            }else if(this.runId < o.runId){
                return  1;
            }else{
                return 0;
            }
        }
    }

    public static class HDListItem {
        public ActivityInfo activityInfo;
    }

    public static class HDListRes extends BaseResponse {
        public List<HDListItem> data;
    }

    /**
     * Detail payload: the activity itself, signCount, the current user's signInfo, the ranking
     * orders with a single order beside them, organizer data and the sign-up settings.
     */
    public static class HDDetail {
        public ActivityInfo activityInfo;

        public int signCount;

        public HDJoinData signInfo;

        public HdRankItem order;

        public List<HdRankItem> orders;

        public TeamModel orgTemplate;

        public HdOrganizer organizerInfo;

        public ActivityInfo.ActivitySetting signSetting;
    }

    /**
     * orgStructId is a String here, while HdRankItem.orgStructId is a long.
     */
    public static class HDJoinData {
        public long id;
        public String orgStructId;
        public String orgInfo;
    }

    public static class HDJoinRes extends BaseResponse {
        public HDJoinData data;
    }

    public static class HDDetailRes extends BaseResponse {
        public HDDetail data;
    }

    /**
     * 报名 赛事提交实体
     */
    public static class HDExtData {
        //联系人电话
        public String consultTel;
        //是否必填 部门和活动口令
        public String depMust;
        /**
         * Starts as "1" on every instance built by either constructor, since the field initializer
         * runs before each constructor body.
         */
        public String v = "1";
        public String nameMust;
        public String telMust;
        public String signBeforeEnd;
        public String joinPwd;
        public String idCardMust;
        //组队赛
        public int maxTeamNum;
        //组队赛
        public int maxTeamUser;

        /**
         * Parameter order differs from field order: nameMust comes second and telMust fourth.
         * depMust, maxTeamNum and maxTeamUser keep their defaults (null, 0, 0), and v stays "1".
         * This is a different type from ActivityInfo.HDExtData.
         */
        public HDExtData(String consultTel, String nameMust, String signBeforeEnd, String telMust, String joinPwd, String idCardMust) {
            this.consultTel = consultTel;
            this.nameMust = nameMust;
            this.signBeforeEnd = signBeforeEnd;
            this.telMust = telMust;
            this.joinPwd = joinPwd;
            this.idCardMust = idCardMust;
        }

        public HDExtData() {
        }
    }

    /**
     * exeFields and signSetting use ActivityInfo's nested types, and HDAddResult returns this same
     * shape as its data.
     */
    public static class ActionUpload {
        public ActivityInfo activityInfo;

        public List<ActivityInfo.HDExtData> exeFields;
        public ActivityInfo.ActivitySetting signSetting;
    }

    public static class HDAddResult extends BaseResponse {
        public HDDataBean.ActionUpload data;
    }

    public static class AddrPoint {

        public double longitude;
        public double latitude;
        public String address;
        public String fileName;

        /**
         * Takes longitude before latitude. The body assigns each one by name, so the order of the
         * assignments does not matter.
         */
        public AddrPoint(double longitude, double latitude, String address, String fileName) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
            this.fileName = fileName;
        }

        public AddrPoint() {
        }

    }

    /**
     * Same four fields as AddrPoint, in the same order.
     */
    public static class HDCheckPoint {
        public double longitude;
        public double latitude;
        public String address;
        public String fileName;

        public HDCheckPoint() {
        }

        public HDCheckPoint(double longitude, double latitude, int position, String address, String fileName) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.address = address;
            this.fileName = fileName;
        }
    }

    public static class DuoRuiOAuthCodeDtoReq {

        public String country;
        public String clientVer;
        public String mac;
        public String clientType;
        public String scope;
        public String channel;
        public String appid;
        public String code;
        public String imei;
        public String lang;
        public String sysModel;
        public String sysVer;

    }

    public static class DuoRuiOAuthBindReq {
        public String code;
    }

    /**
     * 认证状态
     */
    public static class IdentifyStatus extends BaseResponseObj {
        //认证状态0未认证 1待审核 2认证通过 3认证未通过
        public String status;
        public String creatTime;
        public String realName;
        public String idCard;
        public String phoneNum;
        public String cardFront;
        public String cardBack;
        public String refusalDetail;
    }

    public static class AccountBillItem {
        public String tradeType;
        public int id;
        public String tradeTypeName;
        public int tradeNum;
        public String status;
        public String statusName;
        public int serviceFee;
        public String tradeDetail;
        public String createTime;
    }

    /**
     * Each response type below pairs the refusal fields from BaseResponseObj with its own payload
     * field.
     */
    public static class BillListResponse extends BaseResponseObj {
        public List<AccountBillItem> bills;
    }

    public static class CashAccoutDetailResponse extends BaseResponseObj {
        public CashAccout cashAccount;
    }

    public static class SettlelistResponse extends BaseResponseObj{
        public List<SettleItem> settlement;
    }

    public static class SettleItem{
        public String status;
        public String statusName;
        public int id;
        public int tradeNum;
        public String tradeDetail;
        public String createTime;
    }

    public static class CashAccout {
        public int allNum;
        public int realId;
        public String realFlag;
        public String accountStatus;
        public int settlementNum;
        public String updateTime;
        public int useNum;
        public String realName;
        public int freezeNum;
        public int userId;
    }

}
