package com.galmeto.statistics;

public final class R {
    public static final class layout {
        public static final int activity_main = 0x7f0b001b;
        public static final int kk_log_item = 0x7f0b0106;
        public static final int kk_log_list = 0x7f0b0107;
    }

    public static final class menu {
        public static final int main = 0x7f0c0000;
    }

    public static final class string {
        public static final int action_settings = 0x7f0e006b;
        public static final int app_name = 0x7f0e007f;
        public static final int hello_world = 0x7f0e00f0;
        public static final int kk_hide = 0x7f0e05c4;
        public static final int kk_open_window_tip = 0x7f0e093a;
        public static final int kk_show = 0x7f0e0e47;
    }

    public static final class id {
        public static final int action_settings = 0x7f090028;
        public static final int button1 = 0x7f09014c;
        public static final int clear = 0x7f0901b5;
        public static final int hide = 0x7f09039c;
        public static final int list = 0x7f0905f6;
        public static final int textView1 = 0x7f090bdd;
        public static final int textview = 0x7f090be2;
    }

    public static final class style {
        public static final int AppBaseTheme = 0x7f0f000b;
        public static final int AppTheme = 0x7f0f000c;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f07004b;
        public static final int activity_vertical_margin = 0x7f07004c;
    }
}
