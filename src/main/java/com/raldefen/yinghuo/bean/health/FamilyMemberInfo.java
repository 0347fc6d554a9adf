package com.raldefen.yinghuo.bean.health;

import com.raldefen.yinghuo.bean.BaseDataObject;

/**
 * 家庭成员
 */
public class FamilyMemberInfo extends BaseDataObject {

    private static final long serialVersionUID = -4352386020457711548L;

    public String headUrl;

    /**
     * 性别取值，与 UserInfo.gender 一致：0-男 1-女
     */
    public static class Gender {
        public static final String MALE = "0";
        public static final String FEMALE = "1";
    }

    /**
     * 成员绑定的设备，本地表 FamilyMemberBindInfo
     */
    public static class FamilyMemberBindInfo extends BaseDataObject {

        private static final long serialVersionUID = 5168790402137813285L;

        public long memberId;
        //绑定值，跳绳为设备MAC
        public String bindValue;
        public String deviceLabel;
        public String deviceId;
        public String nickName;
        //绑定类型，21-跳绳
        public int bindType;
        public String extType;
        public String btName;
        public String dataType;
    }
}
