package com.galmeto.kkbasicres;

public final class R {

    public static final class string {
        public static final int basic_app_name = 2131624085;
        public static final int basic_avatar_name = 2131624086;
        public static final int basic_im_chat = 2131624088;
        public static final int basic_loading = 2131624089;
        public static final int basic_next_step = 2131624092;
        public static final int basic_submit = 2131624095;
        public static final int basic_login = 2131624090;
        public static final int basic_regist = 2131624093;
        public static final int basic_money = 2131624091;
        public static final int basic_yuan = 2131624097;
        public static final int basic_charge_immediately = 2131624087;
        public static final int basic_request_failed = 2131624094;
        public static final int basic_value = 2131624096;

    }

    public static final class layout {
        public static final int basic_title_bar_1 = 2131427359;

    }

    public static final class id {
        public static final int kk_title_text = 2131297625;
        public static final int kk_title_bar_separate_line = 2131297622;
        public static final int left_bt = 2131297700;
        public static final int title_bar = 2131299339;
        public static final int right_bt = 2131298786;
        public static final int right_bt_text = 2131298787;

    }

    public static final class drawable {
        public static final int basic_right_arrow_icon_1 = 2131230821;
        public static final int basic_circle_select = 2131230811;
        public static final int basic_circle_not_select = 2131230810;
        public static final int basic_circle_check_selector = 2131230809;
        public static final int basic_left_arrow_black_icon = 2131230814;
        public static final int basic_left_arrow_white_icon = 2131230818;
        public static final int basic_left_arrow_black_icon_p = 2131230815;
        public static final int basic_left_arrow_white_icon_p = 2131230819;
        public static final int basic_rank_arrow_icon = 2131230820;
        public static final int basic_btn_a1_disable = 2131230804;
        public static final int basic_btn_a_selector = 2131230808;
        public static final int basic_btn_a1_pressed = 2131230806;
        public static final int basic_btn_a1_normal = 2131230805;
        public static final int basic_btn_a1_selector = 2131230807;
        public static final int basic_kbao_fail = 2131230812;
        public static final int basic_kbao_successful = 2131230813;
        public static final int basic_left_arrow_selector_1 = 2131230816;
        public static final int basic_left_arrow_selector_2 = 2131230817;
        public static final int basic_solid_c5c5c5_radius_2_btn = 2131230822;
        public static final int basic_solid_cc6900_radius_2_btn = 2131230823;
        public static final int basic_solid_ffb300_radius_2_btn = 2131230824;
    }

    public static final class color {
        public static final int basic_333333 = 2131099678;
        public static final int basic_c5c5c5 = 2131099684;
        public static final int basic_666666 = 2131099680;
        public static final int basic_999999 = 2131099681;
        public static final int basic_f0f0f0 = 2131099687;
        public static final int basic_transparent = 2131099690;
        public static final int basic_white = 2131099691;
        public static final int basic_cccccc = 2131099685;
        public static final int basic_474747 = 2131099679;
        public static final int basic_eeeeee = 2131099686;
        public static final int basic_btn_a_pressed = 2131099682;
        public static final int basic_btn_a_selector = 2131099683;
        public static final int basic_ffb300 = 2131099688;
        public static final int basic_ffd630 = 2131099689;

    }

}
