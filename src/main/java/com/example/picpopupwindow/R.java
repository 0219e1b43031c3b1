package com.example.picpopupwindow;

public final class R {
    public static final class anim {
        public static final int push_bottom_in=0x7f040007;
        public static final int push_bottom_in2=0x7f040008;
        public static final int push_bottom_out=0x7f040009;
    }
    public static final class dimen {
        public static final int padding_large=0x7f050002;
        public static final int padding_medium=0x7f050001;
        public static final int padding_small=0x7f050000;
    }
    public static final class drawable {
        public static final int btn_style_alert_dialog_background=0x7f020005;
        public static final int btn_style_alert_dialog_button=0x7f020006;
        public static final int btn_style_alert_dialog_button_normal=0x7f020007;
        public static final int btn_style_alert_dialog_button_pressed=0x7f020008;
        public static final int btn_style_alert_dialog_cancel=0x7f020009;
        public static final int btn_style_alert_dialog_cancel_normal=0x7f02000a;
        public static final int btn_style_alert_dialog_special=0x7f02000b;
        public static final int btn_style_alert_dialog_special_normal=0x7f02000c;
        public static final int btn_style_alert_dialog_special_pressed=0x7f02000d;
        public static final int ic_action_search=0x7f020026;
        public static final int ic_launcher=0x7f020028;
        public static final int styles=0x7f020056;
    }
    public static final class id {
        public static final int btn=0x7f080014;
        public static final int btn_cancel=0x7f080017;
        public static final int listview=0x7f080016;
        public static final int menu_settings=0x7f08012a;
        public static final int pop_layout=0x7f080015;
        public static final int text=0x7f080101;
    }
    public static final class layout {
        public static final int activity_main=0x7f030001;
        public static final int alert_adp=0x7f030004;
        public static final int alert_dialog=0x7f030005;
    }
    public static final class menu {
        public static final int activity_main=0x7f0a0000;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
        public static final int menu_settings=0x7f060002;
        public static final int quxiao=0x7f060004;
        public static final int title_activity_main=0x7f060003;
    }
    public static final class style {
        public static final int AnimBottom=0x7f070001;
        public static final int AppTheme=0x7f070000;
        public static final int PopupAnimation=0x7f070002;
    }
}
