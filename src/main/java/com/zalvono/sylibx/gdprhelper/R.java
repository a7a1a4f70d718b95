package com.zalvono.sylibx.gdprhelper;

@SuppressWarnings("unused")
public final class R {

    private R() {

    }

    public static final class string {
        private string() {

        }

        public static final int eula_url_china = 2132017890;
        public static final int str_back = 2132018543;
        public static final int str_cancel = 2132018548;
        public static final int lib_gdpr_disable_effect_next_launch = 2132018044;
        public static final int lib_gdpr_eula_link = 2132018045;
        public static final int lib_gdpr_must_accept_to_use_app = 2132018046;
        public static final int lib_gdpr_privacy_link = 2132018047;
        public static final int lib_gdpr_tos_btn_accept = 2132018048;
        public static final int lib_gdpr_tos_btn_cn_udc_accept = 2132018049;
        public static final int lib_gdpr_tos_btn_not_agree_for_now = 2132018050;
        public static final int lib_gdpr_tos_btn_skip = 2132018051;
        public static final int lib_gdpr_tos_content = 2132018052;
        public static final int lib_gdpr_tos_content_cn = 2132018053;
        public static final int lib_gdpr_tos_link = 2132018054;
        public static final int lib_gdpr_tos_scroll_down_btn = 2132018055;
        public static final int lib_gdpr_tos_title = 2132018056;
        public static final int str_close = 2132018557;
        public static final int str_delete = 2132018572;
        public static final int str_done = 2132018581;
        public static final int str_no = 2132018634;
        public static final int str_no_items = 2132018635;
        public static final int str_ok = 2132018640;
        public static final int str_open_setting = 2132018644;
        public static final int str_remove = 2132018648;
        public static final int str_yes = 2132018696;

        public static final int lib_gdpr_tv_tos_content = 2132018057;
        public static final int eula_url_global = 2132017891;
        public static final int lib_gdpr_tv_tos_content_cn = 2132018058;
        public static final int privacy_url_global = 2132018364;
        public static final int privacy_url_china = 2132018363;
        public static final int lib_gdpr_udc_option_cn_desc = 2132018059;
        public static final int lib_gdpr_udc_option_desc = 2132018060;
        public static final int lib_gdpr_udc_option_title = 2132018061;
        public static final int lib_gdpr_udc_page_title = 2132018062;

    }

    public static final class attr {
        private attr() {

        }

        public static final int gdprAcceptBackgroundColor = 2130969225;
        public static final int gdprAcceptTextColor = 2130969226;
        public static final int gdprAnalyticsPrefsToolbarBackground = 2130969227;
        public static final int gdprAnalyticsPrefsToolbarElevation = 2130969228;
        public static final int gdprAnalyticsPrefsToolbarNavigationIcon = 2130969229;
        public static final int gdprAnalyticsPrefsToolbarNavigationTint = 2130969230;
        public static final int gdprAnalyticsPrefsToolbarStyle = 2130969231;
        public static final int gdprContentTextAppearance = 2130969232;
        public static final int gdprDialogBackgroundColor = 2130969233;
        public static final int gdprLinkTextAppearance = 2130969234;
        public static final int gdprSkipTextColor = 2130969235;
        public static final int gdprTitleTextAppearance = 2130969236;
        public static final int gdprTvIndicatorColor = 2130969237;
    }

    public static final class bool {
        private bool() {

        }

        public static final int gdpr_light_status_bar = 2131034123;
        public static final int large_screen = 2131034125;


    }

    public static final class color {
        private color() {

        }

        public static final int colorPrimary = 2131099829;
        public static final int gdprColorBtnRipple = 2131099911;
        public static final int gdprColorSkipBtnPressed = 2131099912;
        public static final int gdprPrefsPageBgColor = 2131099913;
        public static final int gdprPrefsPageBgColorDark = 2131099914;
        public static final int gdprPrefsPageBgColorLight = 2131099915;
        public static final int gdprPrefsToolbarBg = 2131099916;
        public static final int gdprPrefsToolbarBgDark = 2131099917;
        public static final int gdprPrefsToolbarBgLight = 2131099918;
        public static final int gdprPrefsToolbarNaviTintColor = 2131099919;
        public static final int gdprPrefsToolbarNaviTintColorDark = 2131099920;
        public static final int gdprPrefsToolbarNaviTintColorLight = 2131099921;

    }

    public static final class dimen {
        private dimen() {

        }

        public static final int gdpr_analytics_prefs_toolbar_elevation = 2131165390;
        public static final int gdpr_button_font_size = 2131165391;
        public static final int gdpr_button_margin = 2131165392;
        public static final int gdpr_large_dialog_height = 2131165393;
        public static final int gdpr_large_dialog_width = 2131165394;
        public static final int gdpr_skip_button_font_size = 2131165395;
    }

    public static final class id {
        private id() {

        }

        public static final int barrier = 2131361958;
        public static final int btn_ok = 2131361995;
        public static final int container = 2131362087;
        public static final int description = 2131362152;
        public static final int gdpr_agree = 2131362302;
        public static final int gdpr_introview = 2131362303;
        public static final int gdpr_skip = 2131362304;
        public static final int intro_content = 2131362381;
        public static final int intro_title = 2131362390;
        public static final int toolbar = 2131363090;
    }

    public static final class layout {
        private layout() {

        }

        public static final int gdpr_prefs_activity_layout = 2131558582;
        public static final int dialog_gdpr_dialog_tv = 2131558500;
        public static final int dialog_gdpr_layout = 2131558501;
        public static final int dialog_gdpr_layout_for_tv = 2131558502;

    }

    public static final class style {
        private style() {

        }

        public static final int Theme_GDPR_Dialog = 2132083454;
        public static final int Theme_GDPR_AlertDialog_Udc = 2132083453;

        public static final int Base_GDPR_TextAppearance_Title = 2132082741;
        public static final int Base_GDPR_TextAppearance_Link = 2132082740;
        public static final int Base_GDPR_TextAppearance_Content = 2132082739;
        public static final int Base_GDPRTheme_DialogWhenLarge = 2132082744;
        public static final int Base_GDPRPhoneTheme_DialogWhenLarge = 2132082742;
        public static final int Base_GDPRTabletTheme_DialogWhenLarge = 2132082743;
        public static final int Button_GDPR_Agree_Radius = 2132083039;
        public static final int Base_Button_GDPR_Agree = 2132082729;
        public static final int Button_GDPR_Skip = 2132083040;

        public static final int Base_Theme_GDPR_Dialog = 2132082827;
        public static final int Base_Theme_GDPR_AlertDialog_Udc = 2132082826;
        public static final int GDPR_AlertDialog_ButtonStyle = 2132083058;
        public static final int Base_GDPR_AnalyticsPrefs_Theme = 2132082733;
        public static final int Base_GDPR_AnalyticsPrefs_Theme_Dark = 2132082734;
        public static final int Base_GDPR_AnalyticsPrefs_Theme_Light = 2132082735;
        public static final int Base_GDPR_AnalyticsPrefs_ToolbarStyle = 2132082736;
        public static final int Base_GDPR_AnalyticsPrefs_ToolbarStyle_Dark = 2132082737;
        public static final int Base_GDPR_AnalyticsPrefs_ToolbarStyle_Light = 2132082738;
        public static final int GDPR_AnalyticsPrefs_Theme = 2132083059;
        public static final int GDPR_AnalyticsPrefs_Theme_Dark = 2132083060;
        public static final int GDPR_AnalyticsPrefs_Theme_Light = 2132083061;
        public static final int Internal_GDPR_AnalyticsPrefs_ToolbarStyle = 2132083071;
        public static final int Internal_GDPR_AnalyticsPrefs_ToolbarNavigationButtonTheme = 2132083070;

    }

    public static final class drawable {
        private drawable() {

        }

        public static final int gdpr_bt_radio_on_tv = 2131231048;
        public static final int wizard_gdpr = 2131231403;
        public static final int gdpr_btn_accept_bg_radius_5dp = 2131231049;
        public static final int gdpr_skip_btn_bg = 2131231050;

    }

    public static final class xml {
        private xml() {

        }

        public static final int gdpr_prefs_analytics_setting = 2132214618;
    }
}
