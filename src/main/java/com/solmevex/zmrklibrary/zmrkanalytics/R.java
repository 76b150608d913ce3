package com.solmevex.zmrklibrary.zmrkanalytics;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class drawable {
        public static final int ic_action_search=0x7f020066;
        public static final int ic_launcher=0x7f020067;
    }
    public static final class id {
        public static final int button1=0x7f0b002e;
        public static final int menu_settings=0x7f0b00ec;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class menu {
        public static final int activity_main=0x7f0e0000;
    }
    public static final class string {
        public static final int app_name=0x7f090021;
        public static final int hello_world=0x7f090022;
        public static final int menu_settings=0x7f090023;
        public static final int title_activity_main=0x7f090024;
    }
    public static final class style {
        public static final int AppTheme=0x7f0a0007;
    }
}
