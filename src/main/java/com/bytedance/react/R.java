package com.bytedance.react;

public final class R {

    public static final class drawable {
        public static final int titlebar_back_btn = 2131231383;
        public static final int titlebar_black_down_arrow_style = 2131231384;
        public static final int titlebar_white_down_arrow_style = 2131231385;
        public static final int webview_left_back_style = 2131231398;
        public static final int while_webview_left_back_style = 2131231406;
        public static final int white_title_bar_close = 2131231407;
        public static final int icon_rn_loading_slogan = 2131231142;
        public static final int bg_rn_custom_toast = 2131230848;
        public static final int backgroud_titlebar = 2131230818;
        public static final int icon_toast_failed = 2131231153;
        public static final int icon_toast_success = 2131231154;
        public static final int icon_titlebar_back_normal = 2131231143;
        public static final int icon_titlebar_back_press = 2131231144;
        public static final int icon_titlebar_black_down_normal = 2131231145;
        public static final int icon_titlebar_black_down_press = 2131231146;
        public static final int icon_titlebar_close_normal = 2131231147;
        public static final int icon_titlebar_close_press = 2131231148;
        public static final int icon_titlebar_close_white_normal = 2131231149;
        public static final int icon_titlebar_close_white_press = 2131231150;
        public static final int icon_titlebar_down_while_normal = 2131231151;
        public static final int icon_titlebar_down_while_press = 2131231152;
        public static final int rn_webview_black_titlebar_back_btn = 2131231347;
        public static final int rn_webview_black_titlebar_close_btn = 2131231348;
        public static final int title_back = 2131231380;
        public static final int title_back_normal = 2131231381;
        public static final int title_back_pressed = 2131231382;
        public static final int webview_left_back_style_normal = 2131231399;
        public static final int webview_left_back_style_press = 2131231400;
        public static final int webview_progress_bar = 2131231401;
        public static final int webview_title_bar_close = 2131231402;
        public static final int webview_titlebar_close_normal = 2131231403;
        public static final int webview_titlebar_close_press = 2131231404;
        public static final int white_webview_left_back_style_normal = 2131231408;
        public static final int white_webview_left_back_style_press = 2131231409;
    }

    public static final class layout {
        public static final int activity_default_webview = 2131492896;
        public static final int activity_rn = 2131492912;
        public static final int item_rn_webview = 2131493107;
        public static final int item_rn_webview_wrapper = 2131493108;
        public static final int item_react_wrapper = 2131493105;
        public static final int item_rn_custom_toast = 2131493106;
        public static final int rn_loading_layout = 2131493225;
        public static final int item_title_bar = 2131493109;
        public static final int item_webview = 2131493112;
        public static final int title_back_btn = 2131493260;
    }

    public static final class id {
        public static final int back = 2131361903;
        public static final int back_btn = 2131361904;

        public static final int close = 2131361991;
        public static final int close_all_webpage = 2131361992;

        public static final int content = 2131362015;
        public static final int icon = 2131362165;
        public static final int progressbar = 2131362557;
        public static final int root_view = 2131362635;
        public static final int rn_load_view = 2131362621;
        public static final int root = 2131362631;
        public static final int text = 2131362794;
        public static final int title = 2131362805;
        public static final int title_bar = 2131362811;
        public static final int webview = 2131363042;
    }

    public static final class string {
        public static final int app_name = 2131886149;
        public static final int default_webview_title = 2131886322;
        public static final int title_back = 2131886739;
        public static final int rn_webview_geo_dlg_allow = 2131886625;
        public static final int rn_webview_sdk_geo_dlg_disallow = 2131886626;
        public static final int rn_webview_sdk_geo_dlg_message = 2131886627;
        public static final int rn_webview_sdk_geo_dlg_title = 2131886628;
    }
}
