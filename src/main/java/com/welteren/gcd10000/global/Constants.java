/*
 * Groups the app's fixed integer and string codes into nested holder classes by topic: login
 * method, result flags, device connection state, channel index, screen layout, ERP reply codes and
 * channel type letters.
 */
package com.welteren.gcd10000.global;

/**
 *<p>常量</p>
 */
public class Constants {

    /**
     * 登录方式
     */
    public static class LoginType {
        public static final int PHONE = 1;
        public static final int EMAIL = 2;
    }

    public static class Result {
        public static final int RESULT_OK = 1;
        public static final String YES = "yes";
        public static final String NO = "no";
    }

    /**
     * FList reports OFFLINE (2) for an unknown device and uses it in setAllOffLine.
     */
    public static class DeviceState {
        public static final int ONLINING = 0;
        public static final int ONLINE = 1;
        public static final int OFFLINE = 2;
    }
    
    public static class Channel {
        /**
         * Channel indices are zero-based, so FOURTH is 3.
         */
        public static final int FIRST = 0;
        public static final int SECOND = 1;
        public static final int THIRD = 2;
        public static final int FOURTH = 3;
    }
    
    public static class ScreenType {
        /**
         * Each value equals the number of video panes the layout shows.
         */
        public static final int SINGLE = 1;
        public static final int FOUR = 4;
        public static final int NINE = 9;
        public static final int SIXTEEN = 16;
    }
    
    public static class ErpData {
        /**
         * ERP replies are compared as strings, so the codes are text, and the failure codes are
         * negative numbers.
         */
        public static final String SUCCESS = "1";
        public static final String FAILURE = "0";
        public static final String SERVER_EXP = "-2";
        public static final String DATA_EXP = "-1";
    }
    
    public static class ChannelType {
        /**
         * Single-letter codes that identify the channel type.
         */
        public static final String ONE = "P";
        public static final String FOUR = "N";
        public static final String ONE_3D = "Q";
    }
}
