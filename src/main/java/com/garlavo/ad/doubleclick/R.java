package com.garlavo.ad.doubleclick;

public final class R {
    public static final class string {
        public static final int app_name=0x7f090081;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0043;
        public static final int activity_vertical_margin=0x7f0b007c;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020147;
    }
    public static final class style {
        public static final int AppTheme=0x7f0c0118;
    }
}
