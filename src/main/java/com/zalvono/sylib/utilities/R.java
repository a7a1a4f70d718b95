package com.zalvono.sylib.utilities;

@SuppressWarnings("unused")
public final class R {

    private R() {

    }

    public static final class color {
        private color() {

        }

        public static final int avatarColor1 = 2131099734;
        public static final int avatarColor2 = 2131099742;
        public static final int avatarColor3 = 2131099743;
        public static final int avatarColor4 = 2131099744;
        public static final int avatarColor5 = 2131099745;
        public static final int avatarColor6 = 2131099746;
        public static final int avatarColor7 = 2131099747;
        public static final int avatarColor8 = 2131099748;
        public static final int avatarColor9 = 2131099749;
        public static final int avatarColor10 = 2131099735;
        public static final int avatarColor11 = 2131099736;
        public static final int avatarColor12 = 2131099737;
        public static final int avatarColor13 = 2131099738;
        public static final int avatarColor14 = 2131099739;
        public static final int avatarColor15 = 2131099740;
        public static final int avatarColor16 = 2131099741;

        public static final int avatarColorUnable = 2131099750;

    }
    public static final class string {
        private string() {

        }

        public static final int str_back = 2132018543;
        public static final int str_cancel = 2132018548;
        public static final int str_close = 2132018557;
        public static final int str_delete = 2132018572;
        public static final int str_ok = 2132018640;
        public static final int str_no_items = 2132018635;
        public static final int str_open_setting = 2132018644;
        public static final int str_remove = 2132018648;
        public static final int util_str_vivo_turn_on_notification = 2132018767;

    }
}
