/*
 * Flat list entry for an activity, plus string constants for activity status and clock-in type.
 */
package com.raldefen.yinghuo.bean.hd;

public class HDListBean {
    public int type ;
    public String actionName;
    public String startTime;
    public String endTime;
    public int currentNum;
    public String actionStatus;
    public String picUrl;
    public int id ;
    public int actionSubject;


    public static class DirectHDStatus{
        public static final String EDITING = "EDITING";
        public static final String PUBLISHED = "PUBLISHED";
        public static final String IN = "IN";
        public static final String FINISHED = "FINISHED";
        public static final String CANCELED = "CANCELED";

        /**
         * Maps the five status strings to 0 through 4 in declaration order. Any other string
         * returns 3, the same as FINISHED. A null status throws NullPointerException, because a
         * switch on a String dereferences it.
         */
        public static int statusToInt(String status) {
            switch(status) {
                case EDITING:
                    return 0;
                case PUBLISHED:
                    return 1;
                case IN:
                    return 2;
                case FINISHED:
                    return 3;
                case CANCELED:
                    return 4;
                default:
                    return 3;
            }
        }
    }

    public static class DirectClockType{
        public static final String GPS = "GPS";
        public static final String QR= "QR_CODE";
        public static final String AR = "AR";
        public static final String BT = "BT";
    }
}
