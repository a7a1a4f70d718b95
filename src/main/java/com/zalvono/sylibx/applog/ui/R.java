package com.zalvono.sylibx.applog.ui;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static final int applogMainColor = 2130968647;
        public static final int applogToolbarBackground = 2130968648;
        public static final int applogToolbarNavigationButtonBackIcon = 2130968649;
        public static final int applogToolbarNavigationButtonCloseIcon = 2130968650;
        public static final int applogToolbarNavigationTint = 2130968651;
        public static final int applogToolbarTextSize = 2130968652;
    }

    public static final class color {
        private color() {
        }

        public static final int applogColorAccent = 2131099730;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int applog_horizontal_padding = 2131165279;
        public static final int applog_item_mini_height = 2131165280;
        public static final int applog_setting_item_title_text_size = 2131165281;
        public static final int applog_setting_item_value_text_size = 2131165282;
        public static final int applog_setting_section_mini_height = 2131165283;
        public static final int applog_setting_section_text_size = 2131165284;
        public static final int applog_vertical_padding = 2131165285;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int applog_divider = 2131230847;
        public static final int applog_nav_back = 2131230848;
        public static final int applog_navi_close = 2131230849;
        public static final int applog_right_arrow = 2131230850;
        public static final int applog_text_btn_color = 2131230851;
    }

    public static final class id {
        private id() {
        }

        public static final int btn_share = 2131361996;
        public static final int btn_view_log = 2131362001;
        public static final int checkBox = 2131362038;
        public static final int divider_line = 2131362178;
        public static final int file_name = 2131362269;
        public static final int footer = 2131362292;
        public static final int fragment_container = 2131362294;
        public static final int imageView = 2131362358;
        public static final int item_title = 2131362403;
        public static final int item_value = 2131362405;
        public static final int layout_root = 2131362467;
        public static final int menu_deselect_all = 2131362574;
        public static final int menu_select_all = 2131362600;
        public static final int progressBar = 2131362791;
        public static final int progressContainer = 2131362794;
        public static final int progressText = 2131362795;
        public static final int recyclerView = 2131362815;
        public static final int section_name = 2131362916;
        public static final int switch_enable = 2131363025;
        public static final int textView = 2131363053;
        public static final int toolbar = 2131363090;
        public static final int toolbar_container = 2131363091;
        public static final int toolbar_title = 2131363095;
    }

    public static final class layout {
        private layout() {
        }

        public static final int applog_activity_main = 2131558448;
        public static final int applog_fragment_loglist = 2131558449;
        public static final int applog_fragment_settings = 2131558450;
        public static final int applog_fragment_viewlog = 2131558451;
        public static final int applog_item_text_line = 2131558452;
        public static final int applog_layout_divider = 2131558453;
        public static final int applog_layout_toolbar = 2131558454;
        public static final int applog_logs_file_item = 2131558455;
        public static final int applog_setting_item_custom_item = 2131558456;
        public static final int applog_setting_item_logs = 2131558457;
        public static final int applog_setting_item_main_switch_option = 2131558458;
        public static final int applog_setting_item_section_header = 2131558459;
        public static final int applog_setting_item_section_item = 2131558460;
    }

    public static final class menu {
        private menu() {
        }

        public static final int applog_menu_log_list = 2131689475;
    }

    public static final class string {
        private string() {
        }

        public static final int applog_deselect_all = 2132017321;
        public static final int applog_enable_log = 2132017322;
        public static final int applog_log_setting = 2132017323;
        public static final int applog_select_all = 2132017324;
        public static final int applog_str_address = 2132017325;
        public static final int applog_str_connection = 2132017326;
        public static final int applog_str_logs = 2132017327;
        public static final int applog_str_share = 2132017328;
        public static final int applog_str_type = 2132017329;
        public static final int applog_str_view = 2132017330;
        public static final int applog_view_logs = 2132017331;
    }

    public static final class style {
        private style() {
        }

        public static final int AppLogContentTextAppearance = 2132082703;
        public static final int AppLogDividerStyle = 2132082704;
        public static final int AppLogFooterStyle = 2132082705;
        public static final int AppLogItemTitleTextAppearance = 2132082706;
        public static final int AppLogItemValueTextAppearance = 2132082707;
        public static final int AppLogSectionTextStyle = 2132082708;
        public static final int AppLogTextButtonStyle = 2132082709;
        public static final int AppLogTheme = 2132082710;
        public static final int AppLogToolbarImageIconTintStyle = 2132082711;
        public static final int AppLogToolbarNavigationTintedStyle = 2132082712;
        public static final int AppLogToolbarStyle = 2132082713;
        public static final int AppLogToolbarTheme = 2132082714;
        public static final int AppLogToolbarTitleStyle = 2132082715;
        public static final int AppLog_Base_Theme = 2132082702;
    }

    public static final class xml {
        private xml() {
        }

        public static final int applog_provider_paths = 2132213762;
    }
}
