package com.elravo.sdk.modules.ngwebviewgeneral;

public final class R {

    public static final class drawable {
        public static final int default_scroll_handle_bottom = 2131100259;
        public static final int default_scroll_handle_left = 2131100260;
        public static final int default_scroll_handle_right = 2131100261;
        public static final int default_scroll_handle_top = 2131100262;
        public static final int ng_wv_c = 2131100269;
        public static final int ng_wv_c_p = 2131100270;
        public static final int ng_wv_c_s = 2131100263;
        public static final int ng_wv_p_b = 2131100271;
        public static final int ng_wv_p_b_p = 2131100272;
        public static final int ng_wv_p_b_s = 2131100264;
        public static final int ng_wv_p_q = 2131100273;
        public static final int ng_wv_p_q_p = 2131100274;
        public static final int ng_wv_p_q_s = 2131100265;
        public static final int ng_wv_qst_close = 2131100275;
        public static final int ng_wv_r = 2131100276;
        public static final int ng_wv_r_p = 2131100277;
        public static final int ng_wv_r_s = 2131100266;
        public static final int ngwebview_close_button = 2131100268;
        public static final int unisdk_webview_close = 2131099668;
        public static final int unisdk_webview_reload = 2131100278;
        public static final int unisdk_webview_reload_btn_selector = 2131100267;
        public static final int unisdk_webview_reload_touch = 2131100279;

        private drawable() {
        }
    }

    public static final class attr {
        public static final int sb_handlerColor = 2130837851;
        public static final int sb_horizontal = 2130837852;
        public static final int sb_indicatorColor = 2130837853;
        public static final int sb_indicatorTextColor = 2130837854;

        private attr() {
        }
    }

    public static final class color {
        public static final int loading_blackgroud_black = 2130968806;
        public static final int loading_text_white = 2130968807;
        public static final int unisdk_webview_black = 2130968808;
        public static final int unisdk_webview_white = 2130968809;

        private color() {
        }
    }

    public static final class id {
        public static final int black_border_top = 2131165659;
        public static final int content_view = 2131165640;
        public static final int flVideoContainer = 2131165660;
        public static final int ngwebview_close = 2131165661;
        public static final int pdfView = 2131165662;
        public static final int qst_close_btn = 2131165663;
        public static final int qst_loading_close = 2131165664;
        public static final int qst_loading_view = 2131165665;
        public static final int qstn_close = 2131165666;
        public static final int r_back = 2131165646;
        public static final int r_close = 2131165647;
        public static final int r_forward = 2131165648;
        public static final int r_refresh = 2131165649;
        public static final int t_back = 2131165652;
        public static final int t_close = 2131165653;
        public static final int t_forward = 2131165654;
        public static final int t_refresh = 2131165655;
        public static final int top_navigation_bar = 2131165656;
        public static final int unisdk_webview_icon_iv = 2131165667;
        public static final int unisdk_webview_reload_btn = 2131165668;
        public static final int webview_Container = 2131165669;
        public static final int wv_root_view = 2131165670;
        public static final int black_border_right = 2131165658;
        public static final int right_navigation_bar = 2131165650;

        private id() {
        }
    }

    public static final class layout {
        public static final int ng_wv_main_act = 2131230863;
        public static final int ng_wv_qst_loading = 2131230864;
        public static final int unisdk_webview_error = 2131230865;
        public static final int unisdk_webview_loading = 2131230866;
        public static final int unisdk_webview_pdf = 2131230867;

        private layout() {
        }
    }

    public static final class string {
        public static final int ng_wv_alipay_not_installed = 2131296618;
        public static final int ng_wv_app_not_installed = 2131296619;
        public static final int ng_wv_wechat_not_installed = 2131296620;

        private string() {
        }
    }

    public static final class styleable {
        public static final int ScrollBar_sb_handlerColor = 0;
        public static final int ScrollBar_sb_horizontal = 1;
        public static final int ScrollBar_sb_indicatorColor = 2;
        public static final int ScrollBar_sb_indicatorTextColor = 3;
        public static final int[] ScrollBar = {
                R.attr.sb_handlerColor, R.attr.sb_horizontal, R.attr.sb_indicatorColor, R.attr.sb_indicatorTextColor
        };

        private styleable() {
        }
    }

    public static final class xml {
        public static final int ngwebview_file_paths = 2131558404;

        private xml() {
        }
    }

    private R() {
    }
}
